/*
 * Each helper opens its own ProgressDatabase on the Robolectric application, does one read or
 * write and closes it, so values are read exactly as the screens committed them.
 */
package com.solretor.beginneramharic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Reads and sets the app's database as the screens left it, and runs the screens' shared menu, for the tests. */
class Data {
    static ProgressDatabase open() {
        ProgressDatabase db = new ProgressDatabase(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    static long number(String sql, Object... args) {
        ProgressDatabase db = open();
        try {
            // Returns the first column of the first row, with the arguments bound as text through
            // ProgressDatabase.args.
            return DatabaseUtils.longForQuery(db.getReadableDatabase(), sql, ProgressDatabase.args(args));
        } finally {
            db.close();
        }
    }

    static void run(String sql, Object... args) {
        ProgressDatabase db = open();
        // Arguments go to execSQL as objects, so numbers such as Long.MAX_VALUE are bound as
        // numbers rather than text.
        db.getWritableDatabase().execSQL(sql, args);
        db.close();
    }

    static long today() {
        return day(System.currentTimeMillis());
    }

    static long day(long millis) {
        ProgressDatabase db = open();
        // Seconds go in, and the cast drops the .5 of the local-midnight Julian day, so
        // consecutive local days give consecutive integers such as 2440587 and 2440588.
        long day = (long) db.toDayNumber(millis / 1000L);
        db.close();
        return day;
    }

    // n stage-1 phrases beside the shipped ones, each learned once.
    static void learnedPhrases(int n) {
        // The recursive query yields ids 1000 to 999 + n; for example, n = 3 gives 1000, 1001 and
        // 1002, all stage 1 and shown.
        run("WITH RECURSIVE n(i) AS (SELECT 1000 UNION ALL SELECT i + 1 FROM n WHERE i < ?) INSERT INTO phrases (id, phrase, meaning, stage, status) SELECT i, 'x', 'y', 1, 35 FROM n", 999 + n);
        // Each phrase gets one learned row added at 0, due at 0 and not pending, so it counts both
        // as learnt and as a due review.
        run("INSERT INTO learned (phrase_id, added, pending_until, due, pending) SELECT id, 0, 0, 0, 0 FROM phrases WHERE id >= 1000");
    }

    // Share sends text/plain; the home item, up and back open home. Returns the shared text.
    static String shareThenHome(Activity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.bpm_sh));
        // Each getNextStartedActivity call takes the next started intent in order, so the checks
        // below follow the order of the actions.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.bpm_sv));
        assertOpensHome(screen);
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertOpensHome(screen);
        screen.onBackPressed();
        assertOpensHome(screen);
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void assertOpensHome(Activity screen) {
        assertEquals(Sv.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
