/*
 * Creates progress.db from a bundled SQL script the first time it is opened, and wraps every read
 * and write the screens make on three tables: the single progress row, the phrases with their
 * stage and display status, and the learned rows with their pending flag and due time. open() must
 * run before any other call, because every query goes through the db field it sets. Phrases are
 * marked shown as they appear, and the reset methods put them back each new day unless they were
 * learned. Learned rows are added pending and later flipped by processPendingWords, and the
 * counting methods read these states.
 */
package com.solretor.beginneramharic;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The progress row, the phrases and the learned words. Phrase status 90 is not shown yet, 35
 * shown; a learned row is pending (1) for a minute after it is added, then learnt (0).
 */
public class ProgressDatabase extends SQLiteOpenHelper {
    private final Context context;
    /**
     * Set only by open(). Every query and update below goes through it, so calling any of them
     * before open() fails with a NullPointerException.
     */
    private SQLiteDatabase db;

    public ProgressDatabase(Context context) {
        // The name and version are fixed. Version 1 means onCreate runs only when progress.db does
        // not exist yet, and onUpgrade below is never reached.
        super(context, "progress.db", null, 1);
        this.context = context;
    }

    // Runs res/raw/progress.sql, the schema and the starting rows, one statement at a time.
    @Override
    public void onCreate(SQLiteDatabase database) {
        try (InputStream in = context.getResources().openRawResource(R.raw.progress)) {
            // Each statement must end with a semicolon followed directly by a newline. execSQL
            // runs a single statement, which is why the script is split first, and the blank piece
            // after the last statement is skipped by the check below.
            for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\n")) {
                if (!statement.isBlank()) {
                    database.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable script aborts creation instead of leaving an empty database.
            // onCreate runs inside the helper's transaction, so no partial schema is kept and the
            // next open tries again.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Turns each value into its String.valueOf text, because rawQuery and longForQuery take only
     * string arguments; null becomes the text null. It is package-visible so the test helpers bind
     * arguments the same way.
     */
    static String[] args(Object... values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = String.valueOf(values[i]);
        }
        return strings;
    }

    private long count(String sql, Object... values) {
        // Reads the first column of the first result row as a long.
        return DatabaseUtils.longForQuery(db, sql, args(values));
    }

    public Cursor queryProgress() {
        // The caller owns the returned cursor and must close it. The same holds for queryWord and
        // queryPhrase.
        return db.rawQuery("SELECT * FROM progress", null);
    }

    // {status, stage}: the first phrase of the stage with that status.
    public Cursor queryWord(int[] v) {
        // The argument order is {status, stage}, the reverse of countWords. Ordering by id returns
        // the lowest-numbered match, so marking it shown moves the next call on to the following
        // id. No match gives an empty cursor.
        return db.rawQuery("SELECT * FROM phrases WHERE status = ? AND stage = ? ORDER BY id LIMIT 1", args(v[0], v[1]));
    }

    public Cursor queryPhrase(int id) {
        return db.rawQuery("SELECT * FROM phrases WHERE id = ?", args(id));
    }

    // {status, id}
    public void updatePhrase(long[] v) {
        db.execSQL("UPDATE phrases SET status = ? WHERE id = ?", new Object[]{v[0], v[1]});
    }

    // {value, id}: 7 marks a favourite, 0 none.
    public void updateFavourite(long[] v) {
        db.execSQL("UPDATE phrases SET favourite = ? WHERE id = ?", new Object[]{v[0], v[1]});
    }

    // Phrases of the stage not shown yet.
    public long countForPhase(int stage) {
        // Builds {stage, 90} because countWords takes the stage first.
        return countWords(new int[]{stage, 90});
    }

    // {stage, status}
    public long countWords(int[] v) {
        return count("SELECT COUNT(*) FROM phrases WHERE stage = ? AND status = ?", v[0], v[1]);
    }

    public long getMaxId() {
        // IFNULL makes an empty table give 0, so ids handed out as max + 1 start at 1.
        return count("SELECT IFNULL(MAX(id), 0) FROM learned");
    }

    // {phrase id, added at, pending until, due at, row id, pending}
    public void addLearnedWord(long[] v) {
        // Values go by position in the array, not by the table's column order: v[4] is the row id
        // and v[5] is the pending flag.
        db.execSQL("INSERT INTO learned (phrase_id, added, pending_until, due, id, pending) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{v[0], v[1], v[2], v[3], v[4], v[5]});
    }

    public long countSince(long time) {
        // Counts rows, not phrases, so the same phrase added twice since the given time counts
        // twice.
        return count("SELECT COUNT(*) FROM learned WHERE added >= ?", time);
    }

    private long countUpToStage(int stage) {
        // DISTINCT counts each phrase once however often it was added, pending rows included, and
        // stage <= ? makes the totals cumulative. For example, with one stage-1 phrase added twice
        // and one stage-2 phrase, stage one gives 1 and stage two gives 2.
        return count("SELECT COUNT(DISTINCT learned.phrase_id) FROM learned JOIN phrases ON phrases.id = learned.phrase_id WHERE phrases.stage <= ?", stage);
    }

    public long countStageOneWords() {
        return countUpToStage(1);
    }

    public long countStageTwoWords() {
        return countUpToStage(2);
    }

    public long countStageThreeWords() {
        return countUpToStage(3);
    }

    public long countStageFourWords() {
        return countUpToStage(4);
    }

    public long countStageFiveWords() {
        return countUpToStage(5);
    }

    public long countStageSixWords() {
        return countUpToStage(6);
    }

    public void updateStage(int stage) {
        // There is no WHERE clause, so this and the other progress updates below write every row
        // of progress, which holds the single progress row.
        db.execSQL("UPDATE progress SET stage = ?", new Object[]{stage});
    }

    public void updateDailyCount(int count) {
        db.execSQL("UPDATE progress SET learnt_today = ?", new Object[]{count});
    }

    public void setStartDay(long day) {
        db.execSQL("UPDATE progress SET start_day = ?", new Object[]{day});
    }

    public void setCurrentDay(long day) {
        db.execSQL("UPDATE progress SET current_day = ?", new Object[]{day});
    }

    public void setSessionFlag(int flag) {
        db.execSQL("UPDATE progress SET session_flag = ?", new Object[]{flag});
    }

    public void updateSetting(long[] v) {
        // Writes setting from v[0] and level from v[1] in one statement.
        db.execSQL("UPDATE progress SET setting = ?, level = ?", new Object[]{v[0], v[1]});
    }

    public void clearEntries(String[] v) {
        db.execSQL("UPDATE progress SET entry = ?, note = ?", new Object[]{v[0], v[1]});
    }

    // The local day of a time in seconds, as a Julian day number that grows by one at midnight.
    public double toDayNumber(long seconds) {
        // 'start of day' is applied after 'localtime', so the result is local midnight as a Julian
        // day, which always ends in .5 (e.g. 2440587.5, then 2440588.5 the next day). Truncating
        // it gives consecutive integers.
        try (Cursor cursor = db.rawQuery("SELECT julianday(?, 'unixepoch', 'localtime', 'start of day')", args(seconds))) {
            // This query always yields exactly one row, so the result of moveToFirst is not
            // checked.
            cursor.moveToFirst();
            return cursor.getDouble(0);
        }
    }

    public long countPendingWords(long now) {
        // Uses the same condition as processPendingWords, so calling this first tells how many
        // rows that update will flip. A pending_until equal to now already counts.
        return count("SELECT COUNT(*) FROM learned WHERE pending = 1 AND pending_until <= ?", now);
    }

    public void processPendingWords(long now) {
        db.execSQL("UPDATE learned SET pending = 0 WHERE pending = 1 AND pending_until <= ?", new Object[]{now});
    }

    public long countLearnedWords() {
        // Counts only rows no longer pending, each phrase once, so a word still inside its pending
        // minute is not included yet.
        return count("SELECT COUNT(DISTINCT phrase_id) FROM learned WHERE pending = 0");
    }

    public long countReviewsDue(long now) {
        // Counts rows, pending ones included, whose due time is at or before now; a phrase with
        // two rows can count twice.
        return count("SELECT COUNT(*) FROM learned WHERE due <= ?", now);
    }

    // A new day: the stage's phrases shown but not learned by now come back.
    private void resetSet(int stage, long[] now) {
        // Only now[0] is used. Shown phrases (35) of the stage go back to not shown (90) unless
        // some learned row added at or before now[0] names them. For example, with phrases 1 and 2
        // shown and phrase 2 learned earlier, phrase 1 returns to 90 and phrase 2 stays 35.
        db.execSQL("UPDATE phrases SET status = ? WHERE stage = ? AND status = ? AND id NOT IN (SELECT phrase_id FROM learned WHERE added <= ?)",
                new Object[]{90, stage, 35, now[0]});
    }

    public void resetFirstSet(long[] now) {
        resetSet(1, now);
    }

    public void resetSecondSet(long[] now) {
        resetSet(2, now);
    }

    public void resetThirdSet(long[] now) {
        resetSet(3, now);
    }

    public void resetFourthSet(long[] now) {
        resetSet(4, now);
    }

    public void resetFifthSet(long[] now) {
        resetSet(5, now);
    }

    public void resetSixthSet(long[] now) {
        resetSet(6, now);
    }

    public void resetSeventhSet(long[] now) {
        resetSet(7, now);
    }

    public void resetEighthSet(long[] now) {
        resetSet(8, now);
    }
}
