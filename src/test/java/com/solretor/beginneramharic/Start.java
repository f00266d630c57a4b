/*
 * Walks one path through the app and prints each screen along the way. The launcher intent opens
 * the opening screen, and the intent it starts after two seconds opens the lesson. Add and next
 * are then tapped, and back opens whatever the lesson starts. Nothing is asserted; the printed
 * titles and texts are the output.
 */
package com.solretor.beginneramharic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as its host: the launcher activity from the manifest, then
 * each screen it moves on to, printing what each one shows. Run by the README's start command,
 * not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity opening = open(intent);
        idle(1000);
        show(opening);
        idle(1000);
        // Each later screen is built from the intent its predecessor started, extras included.
        Activity lesson = open(shadowOf(opening).getNextStartedActivity());
        show(lesson);
        // Two seconds lets the lesson enable its add button before the tap.
        idle(2000);
        lesson.findViewById(R.id.lwr_but).performClick();
        System.out.println("(add tapped)");
        show(lesson);
        lesson.findViewById(R.id.lwl_but).performClick();
        System.out.println("(next tapped)");
        show(lesson);
        lesson.onBackPressed();
        show(open(shadowOf(lesson).getNextStartedActivity()));
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Resolves the screen class named in the intent; asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName()
                + (screen.getActionBar() != null ? " [" + screen.getActionBar().getTitle() + "]" : ""));
        print(screen.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            // Buttons are TextViews too, so their labels print, while image buttons and other
            // views print nothing. Line breaks are replaced so each text stays on one line.
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
