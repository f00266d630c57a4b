package com.solretor.beginneramharic;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

/** Reads and sets the app's database as the screens left it, for the tests. */
class Data {
    static ProgressDatabase open() {
        ProgressDatabase db = new ProgressDatabase(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    static long number(String sql, Object... args) {
        ProgressDatabase db = open();
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        try {
            return DatabaseUtils.longForQuery(db.getReadableDatabase(), sql, strings);
        } finally {
            db.close();
        }
    }

    static void run(String sql, Object... args) {
        ProgressDatabase db = open();
        db.getWritableDatabase().execSQL(sql, args);
        db.close();
    }

    static long today() {
        return day(System.currentTimeMillis());
    }

    static long day(long millis) {
        ProgressDatabase db = open();
        long day = (long) db.toDayNumber(millis / 1000L);
        db.close();
        return day;
    }

    // n stage-1 phrases beside the shipped ones, each learned once.
    static void learnedPhrases(int n) {
        SQLiteDatabase db = open().getWritableDatabase();
        db.execSQL("WITH RECURSIVE n(i) AS (SELECT 1000 UNION ALL SELECT i + 1 FROM n WHERE i < ?) INSERT INTO phrases (id, phrase, meaning, stage, status) SELECT i, 'x', 'y', 1, 35 FROM n", new Object[]{999 + n});
        db.execSQL("INSERT INTO learned (phrase_id, added, pending_until, due, pending) SELECT id, 0, 0, 0, 0 FROM phrases WHERE id >= 1000");
        db.close();
    }
}
