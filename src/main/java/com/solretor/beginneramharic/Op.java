/*
 * Runs a short timed start screen that decides which screen opens next. onCreate loads the
 * progress row, then refreshDay works out today's day number, processes pending words, resets the
 * daily progress on a new day and sets nextScreen from the score and the due reviews. Three
 * CountDownTimers then show the learnt count, pick a button label and, after 1.8 s, call
 * openNextScreen; a tap on the button can do this sooner. The navigation methods cancel the timers
 * first, and pause and resume stop and restart the timers together with the database.
 */
package com.solretor.beginneramharic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class Op extends Activity {
    ProgressDatabase db;
    /**
     * Three timers: textTimer (1 s) shows the learnt count, buttonTimer (0.5 s) picks the button
     * label, and nextTimer (1.8 s) moves on. They are kept in fields so cancelTimers and onResume
     * can reach them.
     */
    CountDownTimer nextTimer;
    CountDownTimer buttonTimer;
    CountDownTimer textTimer;
    String datePattern = "dd MMMM yyyy";
    long nowMillis = 0L;
    String todayText = " ";
    // 11 opens a lesson, 22 a quiz or a lesson, 33 the home screen.
    int nextScreen = 0;
    int unitId = 0;
    int sessionStage = 0;
    long currentDay = 0L;
    String wordFront = " ";
    long startDay = 0L;
    String wordBack = " ";
    int repeatCount = 0;
    int score = 0;
    int stage = 0;
    int reviewCount = 0;
    int locked = 0;
    int spareCount = 0;
    long spareMillis = 0L;
    String spareText = " ";
    int wordCount = 0;
    String wordText = " ";
    int wordIndex = 0;
    String wordLabel = " ";
    String wordNote = " ";
    int pendingCount = 0;
    long lastCheckMillis = 0L;
    long lastRewardMillis = 0L;
    int dayIndex = 0;
    int pendingFlag = 0;
    String pendingLabel = " ";
    long pendingMillis = 0L;
    String pendingText = " ";
    /**
     * Static, so it is shared by every instance. It starts at 0, so the first back press always
     * shows the toast.
     */
    private static long lastBackMillis;

    /**
     * Columns by position. Here column 4 is stage and column 5 is sessionStage. The last
     * row wins, and an empty cursor keeps the fields.
     */
    private void loadProgressRow(Cursor cursor){
        if (cursor.moveToFirst()) {
            do{
                int currentUnit = cursor.getInt(0);
                unitId = currentUnit;
                currentDay = cursor.getLong(1);
                startDay = cursor.getLong(2);
                int currentRepeat = cursor.getInt(3);
                repeatCount = currentRepeat;
                stage = cursor.getInt(4);
                int currentStage = cursor.getInt(5);
                sessionStage = currentStage;
                String currentFront = cursor.getString(6);
                wordFront = currentFront;
                String currentBack = cursor.getString(7);
                wordBack = currentBack;
                int currentScore = cursor.getInt(8);
                score = currentScore;
                int currentReviewCount = cursor.getInt(9);
                reviewCount = currentReviewCount;
                locked = cursor.getInt(10);
            } while(cursor.moveToNext());
        }
        cursor.close();

    }
    private void initDatabase() {
        db = new ProgressDatabase(this);
        db.open();
    }
    /**
     * Reads the progress fields loaded by loadProgress and sets nextScreen before nextTimer can
     * fire. It also writes the start day, the current day and the daily resets to the database.
     */
    private void refreshDay(){
        Calendar calendar = Calendar.getInstance();
        todayText = new SimpleDateFormat(datePattern).format(calendar.getTime());
        nowMillis = calendar.getTimeInMillis();
        // The database method is given the time in seconds, not milliseconds.
        long today = (long) db.toDayNumber(nowMillis / 1000L);
        // Today's number minus the stored start day. It is shown on the button as "Day N".
        String dayNumber = Long.toString(today - startDay);
        long pendingWords = db.countPendingWords(this.nowMillis);
        // Pending words are processed only when at least one is counted for the current time.
        if (pendingWords >= 1) {
            db.processPendingWords(this.nowMillis);
        }
        String learntCountText = Long.toString(db.countLearnedWords());
        final Button button = (Button) findViewById(R.id.mod_t);
        final TextView countText = (TextView) findViewById(R.id.mod_c);
        textTimer = new CountDownTimer(1000L, 100L) {
            @Override
            public void onTick(long l) {

            }
            @Override
            public void onFinish() {
                countText.setText(learntCountText + " words learnt.");

            }
        }.start();
        // A startDay of 0 means no start day is stored yet, so today's number is saved as both
        // the start day and the current day. No click listener is set in this case, so only the
        // timer moves on.
        if (startDay == 0L) {
                button.setText("Day 0");
                db.setStartDay(today);
                db.setCurrentDay(today);
            } else {
                // Only started when a start day exists, so buttonTimer stays null on the first
                // run.
                buttonTimer = new CountDownTimer(500L, 100L) {
                    @Override
                    public void onTick(long l) {

                    }
                    @Override
                    public void onFinish() {
                        // nextInt(20)+1 gives 1 to 20. 1 (one in twenty) shows a store link, 2 to
                        // 10 show the app title, and 11 to 20 show the day label. Example:
                        // startDay 100 and today 112 give "Day 12". Only the last two cases let a
                        // tap open the next screen.
                        int randomNumber = new Random().nextInt(20) + 1;
                        if (randomNumber == 1) {
                            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
                            button.setText("StartFromZero\n Amharic");
                            button.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String url = "https://play.google.com/store/apps/details?id=com.example.startfromzero_amharic";
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                    }
                                });
                        } else {
                            if ((randomNumber <= 10) & randomNumber >= 2) {
                                button.setText("Beginner\n Amharic");
                                setupStartButton();
                                    } else {
                                        if (randomNumber < 11)
                                            return;
                                        String dayNumberText = "Day " + dayNumber;
                                        button.setText(dayNumberText);
                                        setupStartButton();
                                    }
                        }
                    }
                }.start();
            }
        // Example: with today's day already stored, a score of 12 and three reviews due gives 22,
        // and no reviews due gives 33; a score of 11 gives 11.
        if (currentDay == today) {
            if (score >= 12) {
                long reviewsDue = db.countReviewsDue(this.nowMillis);
                if (reviewsDue >= 1) {
                    nextScreen = 22;
                } else {
                    nextScreen = 33;
                }
            } else {
                nextScreen = 11;
            }
        } else if (currentDay != today) {
            // A new day: store it and reset the daily progress.
            db.setCurrentDay(today);
            db.updateDailyCount(0);
            db.resetFirstSet(new long[]{nowMillis});
            db.resetSecondSet(new long[]{nowMillis});
            db.resetThirdSet(new long[]{nowMillis});
            db.resetFourthSet(new long[]{nowMillis});
            db.resetFifthSet(new long[]{nowMillis});
            db.resetSixthSet(new long[]{nowMillis});
            db.resetSeventhSet(new long[]{nowMillis});
            db.resetEighthSet(new long[]{nowMillis});
            db.clearEntries(new String[]{"a", "all"});
            db.updateSetting(new long[]{0L, 79L});
            nextScreen = 11;
        }
        // Fires after 1.8 s unless a tap or a back press cancels it first; a pause holds it off
        // until the screen resumes. nextScreen is set before it can fire.
        nextTimer = new CountDownTimer(1800L, 100L) {
            @Override
            public void onTick(long l) {

            }
            @Override
            public void onFinish() {
                openNextScreen();
            }
        }.start();
    }
    /**
     * Lets a tap open the next screen before nextTimer finishes.
     */
    private void setupStartButton() {
        Button button = (Button) findViewById(R.id.mod_t);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openNextScreen();
            }
        });
    }
    /**
     * For 22, nextInt(3)+1 gives 1 to 3: 1 opens the quiz and 2 or 3 the lesson, so the quiz comes
     * up about one time in three. Any nextScreen other than 11, 22 or 33, such as the starting 0,
     * does nothing.
     */
    private void openNextScreen() {
        int currentNextScreen = nextScreen;
        if (currentNextScreen == 11) {
            goToLesson();
        } else if (currentNextScreen == 22) {
            Random quizChoice = new Random();
            int randomNumber = quizChoice.nextInt(3);
            int quizSelector = randomNumber + 1;
            if (quizSelector == 1) {
                goToQuiz();
            } else if (quizSelector <= 1) {
                return;
            } else {
                goToLesson();
            }
        } else if (currentNextScreen == 33) {
            goHome();
        }
    }
    private void loadProgress(){
        Cursor cursor = db.queryProgress();
        loadProgressRow(cursor);
    }
    /**
     * Each timer may be null, for example buttonTimer when no start day existed.
     */
    public void cancelTimers() {
        CountDownTimer countDownTimer = nextTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        CountDownTimer countDownTimer2 = buttonTimer;
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        CountDownTimer countDownTimer3 = textTimer;
        if (countDownTimer3 != null) {
            countDownTimer3.cancel();
        }
    }
    public void goToLesson() {
        // Cancelling first stops nextTimer from opening a second screen after a tap.
        cancelTimers();
        // With at most one phrase of this stage left to show, home opens instead of the lesson.
        boolean noPhrasesLeft = ((int) db.countForPhase(stage)) <= 1;
        if (noPhrasesLeft) {
            goHome();
        } else {
            Bundle bundle = new Bundle();
            int[] currentIntArray = new int[]{97, 0};
            // The lesson screen gets the pair {97, 0} under "bk_gx".
            bundle.putIntArray("bk_gx", currentIntArray);
            Intent phraseIntent = new Intent(Op.this, Bp.class);
            phraseIntent.putExtras(bundle);
            int currentNewTaskFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            phraseIntent.setFlags(currentNewTaskFlags);
            startActivity(phraseIntent);
            finish();
        }
    }
    public void goToQuiz() {
        cancelTimers();
        Bundle bundle = new Bundle();
        // The quiz screen gets {77, 999, 0} under "yk_gx".
        int[] quizTarget = new int[]{77, 999, 0};
        bundle.putIntArray("yk_gx", quizTarget);
        Intent quizIntent = new Intent(Op.this, Yn.class);
        quizIntent.putExtras(bundle);
        int currentNewTaskFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        quizIntent.setFlags(currentNewTaskFlags);
        startActivity(quizIntent);
        finish();
    }
    public void goHome() {
        cancelTimers();
        Intent homeIntent = new Intent(Op.this, Sv.class);
        int homeTaskFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        homeIntent.setFlags(homeTaskFlags);
        startActivity(homeIntent);
        finish();
    }
    public void showExitToast() {
        // Stops the automatic move so the screen waits while the user decides, then records the
        // press time for onBackPressed.
        cancelTimers();
        String exitText = "Press again to exit!";
        Toast toast = Toast.makeText(getBaseContext(), exitText, Toast.LENGTH_SHORT);
        int toastY = 300;
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, toastY);
        toast.show();
        lastBackMillis = System.currentTimeMillis();
    }
    public void onBackPressed() {
        long currentBackDelay = 1500L;
        long currentTime = System.currentTimeMillis();
        // Example: a toast at 10,000 ms and a second press at 11,000 ms give 11,500 > 11,000, so
        // the activity closes. A press at 12,000 ms shows the toast again.
        if (lastBackMillis + currentBackDelay > currentTime) {
            super.onBackPressed();
        } else {
            showExitToast();
        }
    }
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.y_op);
        initDatabase();
        db.setSessionFlag(0);
        // refreshDay reads currentDay, startDay and score, so the progress row loads first.
        loadProgress();
        refreshDay();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
        // Timers are cancelled so none fires into a destroyed activity.
        cancelTimers();
    }
    @Override
    protected void onPause() {
        super.onPause();
        db.close();
        // onResume starts the timers cancelled here again.
        cancelTimers();
    }
    @Override
    protected void onResume() {
        super.onResume();
        db.open();
        // Starts the timers again from their full length, so a return from a pause moves on.
        cancelTimers();
        // On first launch this runs right after onCreate, so the timers started in refreshDay
        // restart here at once.
        for (CountDownTimer countDownTimer : new CountDownTimer[]{textTimer, buttonTimer, nextTimer}) {
            if (countDownTimer != null) {
                countDownTimer.start();
            }
        }
    }
}
