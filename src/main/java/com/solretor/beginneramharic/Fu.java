/*
 * Shows one word or phrase card, chosen by a mode passed in the starting intent, and lets the user
 * add it as learned or mark it as a favourite. onCreate opens ProgressDatabase, loads the progress
 * row into fields, reads the mode pair and calls showWord. showWord loads either the review row or
 * the phrase row into further fields and fills the two text views. The add button stores a
 * learned-word row, updates the daily count and the stage, then opens Sv; the heart button toggles
 * the phrase row's favourite flag. Back, both navigating menu items and the add button all leave
 * through goHome.
 */
package com.solretor.beginneramharic;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class Fu extends Activity{

    /**
     * Starts as the progress row's score in onCreate; each add raises it by one and stores it as
     * the daily count.
     */
    int learnedCount = 0;
    int resumed = 0;
    /**
     * mode and modeIndex are the first two entries of the "bk_gx" intent extra; mode decides which
     * branch of showWord runs.
     */
    int mode = 0;
    int modeIndex = 0;
    String datePattern = "dd MMMM yyyy";
    long todayMillis = 0L;
    String todayText = " ";
    long maxId = 0L;
    long nextId = 0L;
    long tomorrowMillis = 0L;
    long threeDaysMillis = 0L;
    /**
     * 1 while the shown card came from the phrase row (mode 15), 0 when it came from the review
     * row; the heart icon, the favourite button and the share text pick their fields by it.
     */
    int extraMode = 0;
    int extraIndex = 0;
    int unitId = 0;
    int sessionCount = 0;
    long currentDay = 0L;
    String wordFront = " ";
    long startDay = 0L;
    String wordBack = " ";
    int repeatCount = 0;
    int score = 0;
    int stage = 0;
    int reviewCount = 0;
    int locked = 0;
    int wordId = 0;
    long nextDue = 0L;
    String phraseText = " ";
    int wordStage = 0;
    String translation = " ";
    int wordScore = 0;
    String pronunciation = " ";
    String note = " ";
    int level = 0;
    long dueMillis = 0L;
    long lastSeen = 0L;
    int favStatus = 0;
    int learnCount = 0;
    String example = " ";
    long lastReviewMillis = 0L;
    int difficulty = 0;
    int repetitions = 0;
    String reviewTag = " ";
    int reviewId = 0;
    long reviewDue = 0L;
    String reviewFront = " ";
    int reviewStage = 0;
    String reviewBack = " ";
    int reviewScore = 0;
    String reviewNote = " ";
    String reviewExtra = " ";
    int reviewLevel = 0;
    long reviewNext = 0L;
    long reviewLast = 0L;
    int reviewFav = 0;
    int reviewTotal = 0;
    String reviewExample = " ";
    long reviewTime = 0L;
    /**
     * Opened in onCreate and onResume and closed in onPause and onDestroy; every query here needs
     * it open.
     */
    ProgressDatabase db;
    private AdView mAdView;
    String levelText = " ";
    int shownCount = 0;

    /**
     * Copies columns by position into fields: column 4 goes to stage and column 5 to sessionCount.
     * With several rows the last one wins, and an empty cursor leaves the fields unchanged. The
     * cursor is closed either way.
     */
    private void loadProgressRow(Cursor cursor) {
        if (cursor.moveToFirst() ) {
            do {
                int currentUnit = cursor.getInt(0);
                unitId = currentUnit;
                currentDay = cursor.getLong(1);
                startDay = cursor.getLong(2);
                int currentRepeat = cursor.getInt(3);
                repeatCount = currentRepeat;
                int currentStage = cursor.getInt(4);
                stage = currentStage;
                int currentCount = cursor.getInt(5);
                sessionCount = currentCount;
                String currentFront = cursor.getString(6);
                wordFront = currentFront;
                String currentBack = cursor.getString(7);
                wordBack = currentBack;
                int currentScore = cursor.getInt(8);
                score = currentScore;
                int currentReviews = cursor.getInt(9);
                reviewCount = currentReviews;
                locked = cursor.getInt(10);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    /**
     * Fills the phrase fields in the same way, last row winning. levelText is built after the
     * loop, so an empty cursor still gives the text of the previous level, for example "0" before
     * any load.
     */
    private void loadPhraseRow(Cursor cursor) {
        if (cursor.moveToFirst() ) {
            do {
                int currentId = cursor.getInt(0);
                wordId = currentId;
                String currentPhrase = cursor.getString(1);
                phraseText = currentPhrase;
                String currentTranslation = cursor.getString(2);
                translation = currentTranslation;
                String currentPron = cursor.getString(3);
                pronunciation = currentPron;
                int currentLevel = cursor.getInt(4);
                level = currentLevel;
                long currentSeen = cursor.getLong(5);
                lastSeen = currentSeen;
                long currentDue = cursor.getLong(6);
                nextDue = currentDue;
                int currentStage = cursor.getInt(7);
                wordStage = currentStage;
                int currentScore = cursor.getInt(8);
                wordScore = currentScore;
                String currentNote = cursor.getString(9);
                note = currentNote;
                long currentDueTime = cursor.getLong(10);
                dueMillis = currentDueTime;
                int currentFav = cursor.getInt(11);
                favStatus = currentFav;
                int currentCount = cursor.getInt(12);
                learnCount = currentCount;
                String currentExample = cursor.getString(13);
                example = currentExample;
                long currentReviewTime = cursor.getLong(14);
                lastReviewMillis = currentReviewTime;
                int currentDifficulty = cursor.getInt(15);
                difficulty = currentDifficulty;
                int currentReps = cursor.getInt(16);
                repetitions = currentReps;
            } while (cursor.moveToNext());
        }
        cursor.close();
        String currentLevelText = Integer.toString(level);
        levelText = currentLevelText;
    }
    /**
     * Fills the review fields used by modes 97, 57, 131 and 22, by the favourite icon when
     * extraMode is 0, and by the share text.
     */
    private void loadReviewRow(Cursor cursor) {
        if (cursor.moveToFirst() ) {
            do {
                int currentId = cursor.getInt(0);
                reviewId = currentId;
                String currentFront = cursor.getString(1);
                reviewFront = currentFront;
                String currentBack = cursor.getString(2);
                reviewBack = currentBack;
                String currentNote = cursor.getString(3);
                reviewNote = currentNote;
                int currentLevel = cursor.getInt(4);
                reviewLevel = currentLevel;
                long currentLast = cursor.getLong(5);
                reviewLast = currentLast;
                long currentDue = cursor.getLong(6);
                reviewDue = currentDue;
                int currentStage = cursor.getInt(7);
                reviewStage = currentStage;
                int currentScore = cursor.getInt(8);
                reviewScore = currentScore;
                String currentExtra = cursor.getString(9);
                reviewExtra = currentExtra;
                long currentNext = cursor.getLong(10);
                reviewNext = currentNext;
                int currentFav = cursor.getInt(11);
                reviewFav = currentFav;
                int currentTotal = cursor.getInt(12);
                reviewTotal = currentTotal;
                String currentExample = cursor.getString(13);
                reviewExample = currentExample;
                long currentTime = cursor.getLong(14);
                reviewTime = currentTime;
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    private void initDatabase() {
        ProgressDatabase progressDatabase = new ProgressDatabase(this);
        db = progressDatabase;
        progressDatabase.open();
    }
    private void loadAds() {
        AdView adView = (AdView) findViewById(R.id.fu_adv);
        mAdView = adView;
        adView.loadAd(new AdRequest.Builder().build());
    }
    private void loadProgress() {
        loadProgressRow(db.queryProgress());
    }
    private void loadLearnCursor() {
        Cursor cursor = db.queryPhrase(extraIndex);
        loadPhraseRow(cursor);
    }
    private void loadReviewCursor() {
        // The query takes the pair {90, stage}, so its result follows the stage loaded from the
        // progress row.
        Cursor cursor = db.queryWord(new int[]{90, stage});
        loadReviewRow(cursor);
    }
    /**
     * Resets both text colours, which the add button turns black, counts the showing and colours
     * the action bar before branching on mode. Only mode 131 sets up the add button, and only mode
     * 15 loads the phrase row and wires the heart button. Any mode other than 97, 57, 131, 15 or
     * 22 returns after the shared setup and leaves the texts as the layout has them.
     */
    public void showWord() {
        TextView meaningText = (TextView) findViewById(R.id.mld_t);
        TextView translationText = (TextView) findViewById(R.id.mld_c);
        meaningText.setTextColor(getResources().getColor(R.color.grsv));
        translationText.setTextColor(getResources().getColor(R.color.silv));
        TextView noteText = (TextView) findViewById(R.id.llu_tv);
        shownCount++;
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#013E60")));
        if (mode == 97 || mode == 57) {
            actionBar.setTitle(" New Phrase! ");
            TextView extraText = (TextView) findViewById(R.id.mlr_bp);
            loadReviewCursor();
            meaningText.setText(reviewFront);
            translationText.setText(reviewBack);
            return;
        }
        if (mode == 131) {
            actionBar.setTitle(" Bonus Word! ");
            loadReviewCursor();
            meaningText.setText(reviewFront);
            translationText.setText(reviewBack);
            setupAddButton();
            return;
        }
        if (mode == 15) {
            // Set before loadLearnCursor and updateFavouriteIcon, because the icon reads favStatus
            // only when extraMode is 1.
            extraMode = 1;
            extraIndex = modeIndex;
            loadLearnCursor();
            updateFavouriteIcon();
            setupFavouriteButton();
            actionBar.setTitle(" ... something extra. ");
            // Example: a difficulty of 12 gives 28sp, and 9 gives 52sp. A repetitions value of 30
            // gives 22sp for the translation, and 29 gives 26sp.
            if (difficulty >= 10) {
                meaningText.setTextSize(28f);
            } else {
                meaningText.setTextSize(52f);
            }
            if (repetitions >= 30) {
                translationText.setTextSize(22f);
            } else {
                translationText.setTextSize(26f);
            }
            meaningText.setText(phraseText);
            translationText.setText(translation);
            return;
        }
        if (mode != 22) {
            return;
        }
        // Reset to 0 so the share text and the icon read the review fields for this card.
        extraMode = 0;
        actionBar.setTitle(" One more. ");
        loadReviewCursor();
        meaningText.setText(reviewFront);
        translationText.setText(reviewBack);
    }
    // A favourite status of 7 marks a favourite, 0 marks none.
    public void updateFavouriteIcon() {
        ImageButton heartButton = (ImageButton) findViewById(R.id.hrt_bt);
        // Acts only when the progress row is not locked. A status other than 0 or 7
        // leaves the icon as it is.
        if (locked == 0) {
            // extraMode 0 reads reviewFav, taken from the review row; extraMode 1 reads favStatus,
            // taken from the phrase row. Any other extraMode changes nothing.
            if (extraMode == 0) {
                if (reviewFav != 0) {
                    if (reviewFav == 7) {
                        heartButton.setImageResource(R.drawable.ic_favorite_white_36dp);
                        return;
                    }
                    return;
                } else {
                    heartButton.setImageResource(R.drawable.ic_favorite_border_white_36dp);
                    return;
                }
            }
            if (extraMode == 1) {
                if (favStatus != 0) {
                    if (favStatus == 7) {
                        heartButton.setImageResource(R.drawable.ic_favorite_white_36dp);
                        return;
                    }
                    return;
                } else {
                    heartButton.setImageResource(R.drawable.ic_favorite_border_white_36dp);
                    return;
                }
            }
            return;
        }
    }
    public void setupAddButton() {
        ImageButton addButton = (ImageButton) findViewById(R.id.lwr_but);
        addButton.setImageResource(R.drawable.ic_add_white_48dp);
        // One tap stores the word, raises the daily count, checks the stage and leaves for Sv. The
        // card is not shown again here, so the stored row depends on reviewId and nextId as they
        // were loaded in onCreate and showWord.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TextView meaningText = (TextView) findViewById(R.id.mld_t);
                TextView translationText = (TextView) findViewById(R.id.mld_c);
                meaningText.setTextColor(getResources().getColor(R.color.black));
                translationText.setTextColor(getResources().getColor(R.color.black));
                long now = Calendar.getInstance().getTimeInMillis();
                // Row values: word id, now, now plus one minute, now plus twelve hours, the next
                // row id, then 1. 43200 * 1000 = 43,200,000 still fits in an int before it is
                // added to the long time.
                db.addLearnedWord(new long[]{reviewId, now, 60000 + now, (43200 * 1000) + now, nextId, 1L});
                // Example: a score of 5 loaded in onCreate gives learnedCount 6, and 6 is stored
                // as the daily count.
                learnedCount = learnedCount + 1;
                db.updateDailyCount(learnedCount);
                // Runs before goHome, so the word just added counts toward the stage check.
                checkStageUnlock();
                addButton.setImageResource(R.drawable.ic_check_black_48dp);
                goHome();
            }
        });
    }
    // Moves on to the next stage once the current stage's word count reaches its range.
    public void checkStageUnlock() {
        // stage is not reassigned after db.updateStage, so at most one of these blocks runs per
        // call. Example: at stage 1 a count of 145 moves to stage 2, while 138 or 150 does
        // nothing. Stage 6 needs exactly 893.
        if (stage == 1) {
            int stageTotal = (int) db.countStageOneWords();
            if ((stageTotal <= 149) & (stageTotal >= 139)) {
                db.updateStage(2);
            }
        }
        if (stage == 2) {
            int stageTotal = (int) db.countStageTwoWords();
            if ((stageTotal <= 299) & (stageTotal >= 289)) {
                db.updateStage(3);
            }
        }
        if (stage == 3) {
            int stageTotal = (int) db.countStageThreeWords();
            if ((stageTotal <= 449) & (stageTotal >= 439)) {
                db.updateStage(4);
            }
        }
        if (stage == 4) {
            int stageTotal = (int) db.countStageFourWords();
            if ((stageTotal <= 599) & (stageTotal >= 589)) {
                db.updateStage(5);
            }
        }
        if (stage == 5) {
            int stageTotal = (int) db.countStageFiveWords();
            if ((stageTotal >= 739) & (stageTotal <= 749)) {
                db.updateStage(6);
            }
        }
        if (stage == 6 && ((int) db.countStageSixWords()) == 893) {
            db.updateStage(7);
        }
    }
    public void goHome() {
        // The flags start Sv in a new task and clear the old one; finish also ends this activity,
        // so back cannot return to the card.
        Intent intent = new Intent(this, Sv.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    public void setupFavouriteButton() {
        final ImageButton heartButton = (ImageButton) findViewById(R.id.hrt_bt);
        // The listener is attached only for phrase cards (mode 15). For other cards no listener is
        // set here.
        if (extraMode == 1) {
            heartButton.setOnClickListener(new View.OnClickListener() {
                // 0 before the first tap, then 32 while favourite and 46 while not.
                int favState = 0;

                public void onClick(View v) {
                    // The first tap reads favStatus from the loaded phrase row: 0 turns the
                    // favourite on and 7 turns it off. Any other status does nothing and leaves
                    // favState at 0. Later taps toggle between 32 and 46 without reading the
                    // database again.
                    if (favState == 0) {
                        if (favStatus != 0) {
                            if (favStatus != 7) {
                                return;
                            } else {
                                int nextFavState = 46;
                                favState = nextFavState;
                                db.updateFavourite(new long[]{0L, wordId});
                                heartButton.setImageResource(R.drawable.ic_favorite_border_white_36dp);
                                return;
                            }
                        } else {
                            int nextFavState = 32;
                            favState = nextFavState;
                            db.updateFavourite(new long[]{7L, wordId});
                            heartButton.setImageResource(R.drawable.ic_favorite_white_36dp);
                            return;
                        }
                    }
                    if (favState == 32) {
                        int nextFavState = 46;
                        favState = nextFavState;
                        db.updateFavourite(new long[]{0L, wordId});
                        heartButton.setImageResource(R.drawable.ic_favorite_border_white_36dp);
                        return;
                    }
                    if (favState != 46) {
                        return;
                    }
                    int nextFavState = 32;
                    favState = nextFavState;
                    db.updateFavourite(new long[]{7L, wordId});
                    heartButton.setImageResource(R.drawable.ic_favorite_white_36dp);
                }
            });
        }
    }
    @Override
    public void onBackPressed() {
        goHome();
    }
    /**
     * Order matters: the database opens before any query, the progress row loads before score and
     * stage are read, and the extras are read before showWord, because mode decides its branch.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.y_fu);
        initDatabase();
        ActionBar actionBar = getActionBar();
        boolean currentDisplayHome = true;
        actionBar.setDisplayHomeAsUpEnabled(currentDisplayHome);
        if (resumed == 1) {
            goHome();
        }
        loadAds();
        Calendar calendar = Calendar.getInstance();
        String currentTodayText = new SimpleDateFormat(datePattern).format(calendar.getTime());
        todayText = currentTodayText;
        long currentTodayMillis = calendar.getTimeInMillis();
        todayMillis = currentTodayMillis;
        maxId = db.getMaxId();
        // One past the highest learned id: the id of the row that an add stores.
        nextId = maxId + 1;
        // 86,400,000 ms is one day; 259,200,000 ms on the next step is three days.
        long currentTomorrow = todayMillis + 86400000;
        tomorrowMillis = currentTomorrow;
        long currentThreeDays = todayMillis + 259200000;
        threeDaysMillis = currentThreeDays;
        loadProgress();
        int currentLearnedCount = score;
        learnedCount = currentLearnedCount;
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry an int array under "bk_gx" with at least two entries:
        // mode first, then modeIndex.
        int[] currentValuesArray = extras.getIntArray("bk_gx");
        int currentMode = currentValuesArray[0];
        mode = currentMode;
        int currentModeIndex = currentValuesArray[1];
        modeIndex = currentModeIndex;
        int[] currentLongRow = new int[]{stage, 27};
        // Counts words for the pair {stage, 27}; the result decides below whether a card is shown.
        int currentFullCount = (int) db.countWords(currentLongRow);
        // Example: a count of 1 at stage 8 shows no card. A count of 1 at stage 3 runs
        // checkStageUnlock and then shows the card. A count of 5 at any stage only shows the card.
        if (!(((currentFullCount <= 1) & (stage == 8))) ) {
            if ((currentFullCount <= 1) & stage <= 7) {
                checkStageUnlock();
            }
            showWord();
        }
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.bp, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad view is destroyed only if loadAds has stored it.
        db.close();
        AdView adView = mAdView;
        if (adView != null) {
            adView.destroy();
        }
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.bpm_sh) {
            String shareText = "";
            if (extraMode == 0) {
                // nextInt(6)+1 gives 1 to 6: 1 and 2 pick the two word templates and 3 to 6 the
                // store message, so the store text comes up four times in six. The phrase branch
                // below uses the same split.
                int random = new Random().nextInt(6) + 1;
                if (random != 1) {
                    if (random != 2) {
                        if (random >= 3) {
                            shareText = "Check out Beginner Amharic on Google Play Store !";
                        }
                    } else {
                        shareText = "I just learnt on Beginner Amharic App that " + reviewFront + " means " + reviewBack;
                    }
                } else {
                    shareText = "I just learnt " + reviewFront + " means " + reviewBack + " on Beginner Amharic App! ";
                }
            } else if (extraMode == 1) {
                int random2 = new Random().nextInt(6) + 1;
                if (random2 != 1) {
                    if (random2 != 2) {
                        if (random2 >= 3) {
                            shareText = "Check out Beginner Amharic on Google Play Store !";
                        }
                    } else {
                        shareText = "I just learnt on Beginner Amharic App that " + phraseText + " means " + translation;
                    }
                } else {
                    shareText = "I just learnt " + phraseText + " means " + translation + " on Beginner Amharic App! ";
                }
            }
            // An extraMode other than 0 or 1 sends an empty text.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
            return true;
        } else if (id == R.id.bpm_sv) {
            goHome();
            return true;
        } else if (id == android.R.id.home) {

            goHome();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The ad is paused and the database closed together; onResume reopens both.
        if (mAdView != null) {
            mAdView.pause();
        }
        db.close();
    }
    @Override
    protected void onResume() {
        super.onResume();
        db.open();
        if (mAdView != null) {
            mAdView.resume();
        }
        int currentResumed = 1;
        // Marks that the screen has reached the resumed state at least once; onCreate checks this
        // flag.
        resumed = currentResumed;
    }
}
