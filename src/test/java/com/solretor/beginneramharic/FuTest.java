/*
 * Opens the extra-word screen Fu with bk_gx {mode, index} and checks each mode by its action-bar
 * title and behaviour. Mode 97 shows the next unshown phrase of the stage, 131 is a bonus word
 * whose add stores a row and goes home, and 15 shows the phrase whose id is the index, with its
 * favourite heart. For mode 22 only the title is checked. Setup alone is enough here; no looper
 * idling is needed.
 */
package com.solretor.beginneramharic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuTest {
    private static Fu extra(int mode, int index) {
        Intent intent = new Intent().putExtra("bk_gx", new int[]{mode, index});
        return Robolectric.buildActivity(Fu.class, intent).setup().get();
    }

    private static String text(Fu fu, int id) {
        return ((TextView) fu.findViewById(id)).getText().toString();
    }

    private static int heart(Fu fu) {
        return shadowOf(((ImageButton) fu.findViewById(R.id.hrt_bt)).getDrawable()).getCreatedFromResId();
    }

    private static String opened(Fu fu) {
        return shadowOf(fu).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void phraseModesShowAStagePhraseWithTheirTitles() {
        // Phrase 1 is marked shown first, so mode 97 shows phrase 2, the lowest id still unshown.
        Data.run("UPDATE phrases SET status = 35 WHERE id = 1");
        Fu fu = extra(97, 0);
        assertEquals(" New Phrase! ", fu.getActionBar().getTitle().toString());
        assertEquals("እንደምን አደርክ?", text(fu, R.id.mld_t));
        assertEquals("Good morning (to a man)", text(fu, R.id.mld_c));
        assertEquals(" One more. ", extra(22, 0).getActionBar().getTitle().toString());
    }

    @Test
    public void bonusWordAddStoresARowRaisesTheCountAndGoesHome() {
        // This is a positional insert in the table's column order: phrase 9, row id 5, not
        // pending. The new row must therefore take id 6.
        Data.run("INSERT INTO learned VALUES (9, 0, 0, 0, 5, 0)");
        Data.run("UPDATE progress SET learnt_today = 3");
        Fu fu = extra(131, 0);
        assertEquals(" Bonus Word! ", fu.getActionBar().getTitle().toString());
        fu.findViewById(R.id.lwr_but).performClick();
        // The bonus row is pending and due 43200000 ms (12 hours) after it was added, far sooner
        // than the lesson's 8 days.
        assertEquals(1, Data.number("SELECT COUNT(*) FROM learned WHERE id = 6 AND phrase_id = 1 AND pending = 1 AND due - added = 43200000"));
        assertEquals(4, Data.number("SELECT learnt_today FROM progress"));
        assertEquals(Sv.class.getName(), opened(fu));
    }

    @Test
    public void theHeartTogglesTheFavouriteBothWays() {
        Fu fu = extra(15, 4);
        assertEquals(" ... something extra. ", fu.getActionBar().getTitle().toString());
        assertEquals("አመሰግናለሁ", text(fu, R.id.mld_t));
        assertEquals(R.drawable.ic_favorite_border_white_36dp, heart(fu));
        // Each tap flips favourite between 0 and 7 and swaps the icon. A phrase already at 7
        // starts with the filled heart and goes back to 0.
        fu.findViewById(R.id.hrt_bt).performClick();
        assertEquals(7, Data.number("SELECT favourite FROM phrases WHERE id = 4"));
        assertEquals(R.drawable.ic_favorite_white_36dp, heart(fu));
        fu.findViewById(R.id.hrt_bt).performClick();
        assertEquals(0, Data.number("SELECT favourite FROM phrases WHERE id = 4"));
        assertEquals(R.drawable.ic_favorite_border_white_36dp, heart(fu));

        Data.run("UPDATE phrases SET favourite = 7 WHERE id = 5");
        Fu favourite = extra(15, 5);
        assertEquals(R.drawable.ic_favorite_white_36dp, heart(favourite));
        favourite.findViewById(R.id.hrt_bt).performClick();
        assertEquals(0, Data.number("SELECT favourite FROM phrases WHERE id = 5"));
    }

    @Test
    public void stageEightShowsNothingAndEarlierStagesCheckTheirUnlock() {
        // 139 learned stage-1 phrases are enough for opening the screen to raise the stage from 1
        // to 2, and phrase 1 is still shown. At stage 8 the phrase text is empty.
        Data.learnedPhrases(139);
        Fu fu = extra(97, 0);
        assertEquals(2, Data.number("SELECT stage FROM progress"));
        assertEquals("ሰላም", text(fu, R.id.mld_t));
        Data.run("UPDATE progress SET stage = 8");
        assertEquals("", text(extra(97, 0), R.id.mld_t));
    }

    @Test
    public void menuSharesOrGoesHomeAndBackGoesHome() {
        String shared = Data.shareThenHome(extra(15, 4));
        // Either of two share texts is accepted, since the screen may send one or the other.
        assertTrue(shared, shared.contains("አመሰግናለሁ means Thank you") || shared.contains("Google Play Store"));
    }
}
