/*
 * Drives the opening screen Op. At setup it shows the day button, about a second later the count
 * of learnt words, and about two seconds in it opens the next screen, whose intent launch()
 * returns. Before choosing, it stores today's day number, flips pending rows whose minute is over,
 * and on a new day resets the daily count and the unlearned shown phrases. The tests write the
 * progress row, phrases and learned rows directly to reach each branch, then read the outcome back
 * through Data.
 */
package com.solretor.beginneramharic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpTest {
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent launch() {
        Activity op = Robolectric.buildActivity(Op.class).setup().get();
        // Two seconds is when the screen moves on, so the next started intent is its choice.
        idle(2000);
        return shadowOf(op).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstLaunchStoresTodayAndOpensTheLesson() {
        Op op = Robolectric.buildActivity(Op.class).setup().get();
        // A first launch counts from day 0 and opens the lesson with {97, 0}. Both stored days
        // become today's number as Data.today() computes it.
        assertEquals("Day 0", ((Button) op.findViewById(R.id.mod_t)).getText().toString());
        idle(1000);
        assertEquals("0 words learnt.", ((TextView) op.findViewById(R.id.mod_c)).getText().toString());
        idle(1000);
        Intent next = shadowOf(op).getNextStartedActivity();
        assertOpens(Bp.class, next);
        assertArrayEquals(new int[]{97, 0}, next.getIntArrayExtra("bk_gx"));
        assertEquals(Data.today(), Data.number("SELECT start_day FROM progress"));
        assertEquals(Data.today(), Data.number("SELECT current_day FROM progress"));
    }

    @Test
    public void pendingWordsOverAMinuteOldAreCountedAsLearnt() {
        long now = System.currentTimeMillis();
        // Columns go by position: phrase, added, pending until, due, row id, pending. Phrase 4's
        // minute ended a minute ago and phrase 5's ends in a minute, so only the first is flipped
        // and counted.
        Data.run("INSERT INTO learned VALUES (4, ?, ?, ?, 1, 1)", now - 120000, now - 60000, now + 691200000);
        Data.run("INSERT INTO learned VALUES (5, ?, ?, ?, 2, 1)", now, now + 60000, now + 691200000);
        Op op = Robolectric.buildActivity(Op.class).setup().get();
        idle(1000);
        assertEquals("1 words learnt.", ((TextView) op.findViewById(R.id.mod_c)).getText().toString());
        assertEquals(1, Data.number("SELECT COUNT(*) FROM learned WHERE pending = 1"));
    }

    @Test
    public void aNewDayResetsTheCountAndShownPhrases() {
        long yesterday = Data.day(System.currentTimeMillis() - 86400000L);
        // Guards the setup: 24 hours back must land on the previous local day number.
        assertEquals(Data.today() - 1, yesterday);
        Data.run("UPDATE progress SET start_day = ?, current_day = ?, learnt_today = 12", yesterday, yesterday);
        Data.run("UPDATE phrases SET status = 35 WHERE id IN (1, 2)");
        // Phrase 2 is learned with due Long.MAX_VALUE, so no review is due. After the reset,
        // phrase 1 returns to 90 and phrase 2, learned before now, stays 35.
        Data.run("INSERT INTO learned VALUES (2, 0, 0, ?, 1, 0)", Long.MAX_VALUE);
        assertOpens(Bp.class, launch());
        assertEquals(Data.today(), Data.number("SELECT current_day FROM progress"));
        assertEquals(0, Data.number("SELECT learnt_today FROM progress"));
        assertEquals(90, Data.number("SELECT status FROM phrases WHERE id = 1"));
        assertEquals(35, Data.number("SELECT status FROM phrases WHERE id = 2"));
    }

    @Test
    public void theSameDayMovesOnByGoalReviewsAndStage() {
        long today = Data.today();
        // Started three days ago and already counted today. With 11 learnt and phrases left, the
        // lesson opens; with every phrase but phrase 1 shown, and again with 12 learnt, the screen
        // goes home.
        Data.run("UPDATE progress SET start_day = ?, current_day = ?, learnt_today = 11", today - 3, today);
        assertOpens(Bp.class, launch());
        Data.run("UPDATE phrases SET status = 35 WHERE id > 1");
        assertOpens(Sv.class, launch());
        Data.run("UPDATE progress SET learnt_today = 12");
        assertOpens(Sv.class, launch());
        Data.run("UPDATE phrases SET status = 90");
        // With all phrases unshown again and one review due at time 0, the choice varies between
        // launches. The loop retries up to 40 times until both the quiz screen Yn, with {77, 999,
        // 0}, and the lesson have appeared.
        Data.run("INSERT INTO learned VALUES (1, 0, 0, 0, 1, 0)");
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 40 && seen.size() < 2; i++) {
            Intent next = launch();
            seen.add(next.getComponent().getClassName());
            if (next.getComponent().getClassName().equals(Yn.class.getName())) {
                assertArrayEquals(new int[]{77, 999, 0}, next.getIntArrayExtra("yk_gx"));
            }
        }
        assertEquals(Set.of(Yn.class.getName(), Bp.class.getName()), seen);
    }

    @Test
    public void theButtonShowsTheDayOrTitleAndATapMovesOnAtOnce() {
        long today = Data.today();
        Data.run("UPDATE progress SET start_day = ?, current_day = ?", today - 3, today);
        // The button shows the day (3 here) or one of two titles, varying per launch. The loop
        // taps the first one that is not the StartFromZero title and expects the lesson at once,
        // before the two seconds pass.
        for (int i = 0; i < 40; i++) {
            Op op = Robolectric.buildActivity(Op.class).setup().get();
            idle(500);
            Button button = op.findViewById(R.id.mod_t);
            String text = button.getText().toString();
            assertTrue(text, Set.of("Day 3", "Beginner\n Amharic", "StartFromZero\n Amharic").contains(text));
            if (!text.startsWith("StartFromZero")) {
                button.performClick();
                assertOpens(Bp.class, shadowOf(op).getNextStartedActivity());
                return;
            }
        }
    }

    @Test
    public void backWarnsOnceStopsTheTimersAndExitsOnASecondPress() {
        Op op = Robolectric.buildActivity(Op.class).setup().get();
        // The first back only warns and also cancels the pending move, so nothing starts after two
        // seconds. The second press finishes the screen.
        op.onBackPressed();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        idle(2000);
        assertNull(shadowOf(op).getNextStartedActivity());
        op.onBackPressed();
        assertTrue(op.isFinishing());
    }
}
