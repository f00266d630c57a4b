/*
 * Drives the lesson screen Bp under Robolectric, opened with bk_gx {97, 0}, against the database
 * the app builds from its script, and reads the results back through Data. The main looper moves
 * only when idle() advances it, which is how the tests step through the delayed enabling of the
 * next and add buttons. Within one test every screen shares the same database, so the stage test
 * clears what each pass of its loop left behind.
 */
package com.solretor.beginneramharic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BpTest {
    /**
     * Advances the main looper's clock, running every delayed post that falls due within that
     * time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ActivityController<Bp> lessonScreen() {
        Intent intent = new Intent().putExtra("bk_gx", new int[]{97, 0});
        return Robolectric.buildActivity(Bp.class, intent).setup();
    }

    private static Bp lesson() {
        return lessonScreen().get();
    }

    private static String text(Bp bp, int id) {
        return ((TextView) bp.findViewById(id)).getText().toString();
    }

    private static int icon(Bp bp, int id) {
        return shadowOf(((ImageButton) bp.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String opened(Bp bp) {
        // Takes the oldest intent the screen started; a second call gives the next one.
        return shadowOf(bp).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheNextPhraseThenEnablesNextAndAdd() {
        Bp bp = lesson();
        assertEquals("  New Phrase! ", bp.getActionBar().getTitle().toString());
        assertEquals("ሰላም", text(bp, R.id.mld_t));
        assertEquals("Hello", text(bp, R.id.mld_c));
        // Next is still disabled at 400 ms and enabled by 600 ms. Add stays disabled after 600 ms
        // and is enabled by 2100 ms.
        idle(400);
        assertFalse(bp.findViewById(R.id.lwl_but).isEnabled());
        assertEquals(R.drawable.ic_arrow_forward_white_48dp, icon(bp, R.id.lwl_but));
        idle(200);
        assertTrue(bp.findViewById(R.id.lwl_but).isEnabled());
        assertFalse(bp.findViewById(R.id.lwr_but).isEnabled());
        idle(1500);
        assertTrue(bp.findViewById(R.id.lwr_but).isEnabled());
        assertEquals(R.drawable.ic_add_white_48dp, icon(bp, R.id.lwr_but));
    }

    @Test
    public void leavingBeforeTheButtonsAreReadyReadiesThemOnReturn() {
        ActivityController<Bp> screen = lessonScreen();
        Bp bp = screen.get();
        // Pausing 100 ms in, before either button is ready, must not leave them disabled. After
        // resuming, 600 more ms readies next, and after a second pause, 1600 ms readies add.
        idle(100);
        screen.pause().resume();
        idle(600);
        assertTrue(bp.findViewById(R.id.lwl_but).isEnabled());
        screen.pause().resume();
        idle(1600);
        assertTrue(bp.findViewById(R.id.lwr_but).isEnabled());
        bp.findViewById(R.id.lwl_but).performClick();
        // Tapping next then records phrase 1 as shown (35).
        assertEquals(35, Data.number("SELECT status FROM phrases WHERE id = 1"));
    }

    @Test
    public void addStoresALearnedRowAndCountsAPhraseOnce() {
        Bp bp = lesson();
        idle(2100);
        bp.findViewById(R.id.lwr_but).performClick();
        bp.findViewById(R.id.lwr_but).performClick();
        // Two taps give two pending rows for phrase 1. Each is due 691200000 ms (8 days) after it
        // was added and stays pending for 60000 ms (one minute). Their ids 1 and 2 follow an empty
        // table's max id of 0.
        assertEquals(2, Data.number("SELECT COUNT(*) FROM learned WHERE phrase_id = 1 AND pending = 1 AND due - added = 691200000 AND pending_until - added = 60000"));
        assertEquals(2, Data.number("SELECT MAX(id) FROM learned"));
        // The daily count rises only once for the same phrase.
        assertEquals(1, Data.number("SELECT learnt_today FROM progress"));
        assertEquals(Color.BLACK, ((TextView) bp.findViewById(R.id.mld_t)).getCurrentTextColor());
        assertEquals(R.drawable.ic_check_black_48dp, icon(bp, R.id.lwr_but));
    }

    @Test
    public void theStageMovesOnOnlyInsideItsWindow() {
        // Each case is {learned stage-1 phrases before the tap, stage after it}. The stage moves
        // to 2 only when 138 to 148 phrases were learned before, so 137 and 149 both leave it at
        // 1.
        int[][] cases = {{137, 1}, {138, 2}, {148, 2}, {149, 1}};
        for (int[] c : cases) {
            Data.run("DELETE FROM learned");
            // Phrases from 1000 up are the ones learnedPhrases adds, so this keeps the shipped
            // phrases.
            Data.run("DELETE FROM phrases WHERE id >= 1000");
            Data.run("UPDATE progress SET stage = 1");
            Data.learnedPhrases(c[0]);
            Bp bp = lesson();
            idle(2100);
            bp.findViewById(R.id.lwr_but).performClick();
            assertEquals("learned before: " + c[0], c[1], Data.number("SELECT stage FROM progress"));
        }
    }

    @Test
    public void nextMarksThePhraseShownAndShowsAnother() {
        Bp bp = lesson();
        idle(600);
        bp.findViewById(R.id.lwl_but).performClick();
        // Next marks phrase 1 shown, so phrase 2, the lowest id still unshown, appears.
        assertEquals(35, Data.number("SELECT status FROM phrases WHERE id = 1"));
        assertEquals("እንደምን አደርክ?", text(bp, R.id.mld_t));
        assertEquals("Good morning (to a man)", text(bp, R.id.mld_c));
    }

    @Test
    public void atTheGoalNextOpensResultsAfterAnAddElseHome() {
        // With 11 learnt today, the title reports the count and next carries the list icon instead
        // of the arrow.
        Data.run("UPDATE progress SET learnt_today = 11");
        Bp bp = lesson();
        assertEquals("11 words learnt today. ", bp.getActionBar().getTitle().toString());
        idle(600);
        assertEquals(R.drawable.ic_list_white_48dp, icon(bp, R.id.lwl_but));
        idle(1500);
        bp.findViewById(R.id.lwr_but).performClick();
        // After the add, next opens the results screen Yn with {33, 0, 0}. A new lesson opened
        // afterwards starts home by itself, with no tap.
        bp.findViewById(R.id.lwl_but).performClick();
        Intent results = shadowOf(bp).getNextStartedActivity();
        assertEquals(Yn.class.getName(), results.getComponent().getClassName());
        assertArrayEquals(new int[]{33, 0, 0}, results.getIntArrayExtra("yk_gx"));
        assertEquals(Sv.class.getName(), opened(lesson()));
    }

    @Test
    public void menuSharesOrGoesHomeAndBackGoesHome() {
        assertTrue(Data.shareThenHome(lesson()).contains("Beginner Amharic"));
    }
}
