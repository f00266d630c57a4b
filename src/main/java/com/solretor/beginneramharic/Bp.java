/*
 * Runs one phrase-learning screen over ProgressDatabase: onCreate reads a progress row into
 * fields, sets a daily goal of 12 when unlocked, then shows a phrase or leaves for Sv or Yn.
 * showPhrase loads a phrase for the current phase and starts a 500 ms timer. When it finishes,
 * that timer wires the next button and starts a 1500 ms timer, which then wires the add button.
 * Adding stores a learned-word record and counts it toward today's total once per shown phrase.
 * Next marks the phrase and, depending on stepIndex, chance and counts, shows another phrase or
 * leaves.
 */
package com.solretor.beginneramharic;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class Bp extends Activity {
	
	//declare and initialise variables
	String hint=" ";
	/**
	 * 38 means the shown phrase has not been counted yet; the add button sets 65 after counting
	 * and the next button sets it back to 38, so learntToday rises at most once per shown phrase.
	 */
	int state=38;
	int learntToday=0;
	/**
	 * Set to 1 by onResume; onCreate reads it before onResume runs.
	 */
	int resumed=0;
	/**
	 * Stays 0 when the progress row is locked, so the check learntToday <= dailyGoal - 1 becomes
	 * learntToday <= -1 and fails for any non-negative count.
	 */
	int dailyGoal = 0;
	private String langTag="za";


	//declare and initialise program variables
	int lessonId = 0;
	int unitId = 0;
	/**
	 * Counts next presses; the switch in setupNextButton reads the value from before the current
	 * press.
	 */
	int stepIndex = 0;
	String dateFormat = "dd MMMM yyyy";
	/**
	 * Passed to countSince to count records added since this screen opened.
	 */
	long startTime = 0L;   //time when this screen was opened
	String todayDate = " ";
	/**
	 * Opened in onCreate and onResume, closed in onPause and onDestroy.
	 */
	ProgressDatabase db;
	long maxId=0L;
	long nextId=0L;
	int shareFlag = 0;
	int pendingCount = 0;
	
	//declare and initialise progress record field variables 
	int recordId = 0, levelCode = 0;
	long createdTime = 0L;
	String sourceText = " ";
	long reviewTime = 0;
	String notes = " ";
	int repeatCount = 0, 
			savedLearnt=0,
			phase=0,
			mode=0,
			locked = 0 ;
	
	//declare and initialise phrase table field variables
	int phraseId = 0;
	long phraseAdded = 0;
	String phrase=" ";
	String meaning=" ";
	int phraseLevel = 0;
	int phraseStep = 0;
	String phraseNote = " ";
	String phraseSound = " ";
	int phraseRank = 0;
	long phraseDue = 0;
	long phraseSeen = 0;
	int phraseHits = 0, 
	phraseMisses = 0,
	phraseStreak = 0,
	phraseScore = 0,
	shownCount=0;
	String phraseExtra = " ";
	long phraseUpdated = 0;

	//for managing adverts 
	private AdView adView;

	CountDownTimer addTimer, navTimer;
	
	//function to read progress record into group of variables
	private void readProgress(Cursor c){
		// Reads every row, so the last row's values win; with no rows the fields keep their
		// defaults. Columns are read by position, so the query's column order must match.
		if (c.moveToFirst()) {
			do{
				recordId = c.getInt(0);
				createdTime = c.getLong(1);
				reviewTime = c.getLong(2);
				repeatCount = c.getInt(3);
				phase=c.getInt(4);
				levelCode = c.getInt(5);
				sourceText = c.getString(6);
				notes = c.getString(7);
				savedLearnt = c.getInt(8);
				mode = c.getInt(9);
				locked=c.getInt(10); 
			}while(c.moveToNext());
		}
		c.close();
	}
	
	/**
	 * Math.random returns a value in [0, 1), so values below 0.75 cover three quarters of that
	 * range.
	 */
	public static boolean rollThreeInFour() {// returns true with probability
												// 3/4,
		return (Math.random() < 0.75); // false with probability 1/4
	}
	
	//function to read phrase table into group of variables
		private void readPhrase(Cursor c){
			// As in readProgress, only the last row's values remain and the cursor is closed here.
			if (c.moveToFirst()) { 
			do{
				phraseId =  c.getInt(0);
				phrase = c.getString(1);
				meaning=c.getString(2);
				phraseNote = c.getString(3);
				phraseRank=c.getInt(4);
				phraseDue=c.getLong(5);
				phraseAdded=c.getLong(6);
				phraseLevel=c.getInt(7);
				phraseStep=c.getInt(8);
				phraseSound = c.getString(9);
				phraseSeen=c.getLong(10);
				phraseHits=c.getInt(11);
				phraseMisses=c.getInt(12);
				phraseExtra=c.getString(13); 
				phraseUpdated=c.getLong(14);
				phraseStreak=c.getInt(15);
				phraseScore=c.getInt(16);
			}while(c.moveToNext());
			}
			c.close();
		}
		
		public static boolean rollHalf() {// returns true with probability 1/2,
			return (Math.random() < 0.5); // false with probability 1/2
		}
		
		
	private void initDb() {
		db = new ProgressDatabase(this);
		db.open();
	}

	/**
	 * The view is kept in adView so onPause, onResume and onDestroy can reach it.
	 */
	private void loadAd() {
		AdView y_bp_adv = (AdView) findViewById(R.id.bp_adv);
		adView = y_bp_adv;
		AdRequest y_bp_adRequest = new AdRequest.Builder().build();
		y_bp_adv.loadAd(y_bp_adRequest);
	}

	private void loadProgress() {
		Cursor c = db.queryProgress();
		readProgress(c);
	}

	/**
	 * Query input is the fixed value 90 plus the current phase, so the phrase chosen depends on
	 * the phase read by loadProgress.
	 */
	private void loadPhrase(){
		int[] v_param = new int[2];
		v_param[0] = 90;
		v_param[1] = phase;

		Cursor c = db.queryWord(v_param);
		readPhrase(c);
	}
	
	/**
	 * Replaces any earlier click listener on the next button; it is called each time the nav timer
	 * finishes.
	 */
	private void setupNextButton() {
		ImageButton lwl_but = (ImageButton) findViewById(R.id.lwl_but);
		lwl_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ImageButton lwr_but = (ImageButton) findViewById(R.id.lwr_but);
				lwr_but.setImageResource(R.drawable.ic_purp);
				state=38;
				// Counted before updatePhrase, from startTime, to decide whether a results screen
				// has anything to show.
				long addedCount = db.countSince(startTime);
				long[] v_param = new long[2];
		    	v_param[0] = 35;
		    	v_param[1] = phraseId;
				db.updatePhrase(v_param);
				// Counted after updatePhrase, so it reflects the update just made.
				int phrasesLeft= (int) db.countForPhase(phase);
								 
				// True while learntToday is below the goal; with a goal of 12, a count of 11
				// continues and 12 goes to the else branch.
				if(learntToday<=(dailyGoal-1)){
					switch(stepIndex){

					// The press made with stepIndex at 100 always leaves: results if anything was
					// added since opening, else home.
					case 100:
						if (addedCount>=1){
							openResults();
							return;
						}
						openHome();
						return;
						
					case 3 :
					case 7 :
					case 13 :
				    case 21:
				    	// At these steps there is an even chance of leaving for results, but only
				    	// if a record was added; otherwise the press carries on.
				    	if (rollHalf()){
				    		if (addedCount>=1){
				    			openResults();
								return;
							}
						}
						break;
					
					case 35 :
					case 51 :
					case 77 :
				    case 95:
				    	// Later steps leave for results three times in four, again only if
				    	// something was added.
				    	if (rollThreeInFour()){
				    		if (addedCount>=1){
				    			openResults();
								return;
							}
						}
						break;

					default:
						if (stepIndex>100){
							return;
						}
					}

					// Incremented after the switch, so the first press is checked with stepIndex
					// 0.
					stepIndex++ ;
					if(locked!=0){
						return;
					}
					// A phrasesLeft of exactly 1 falls through to openHome. Any other value outside
					// 2..1903 leaves the screen as it is.
					if(phrasesLeft>=2 & phrasesLeft<=1903){
						showPhrase();
						return;
					}
					else if(locked==0 &phrasesLeft==1 ){
							
					}else
						return;
				}else if (addedCount>=1){
					openResults();
					return;
				}
				openHome();    //open home page
			}
		});
	}
	
	public void showPhrase() {
		String strLearnt = Integer.toString(learntToday);
		shownCount++;

		final ActionBar abar = getActionBar();
		abar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#013E60")));

		// Reset so the share menu builds its text from this phrase.
		shareFlag = 0;
		if (learntToday == 0) {
			abar.setTitle("  New Phrase! ");
		} else if (learntToday != 0) {
			abar.setTitle(strLearnt + " words learnt today. ");
		}
		// Must run before the text is set, since it fills phrase and meaning.
		loadPhrase();
		//show the Amharic and it's meaning on screen
		TextView my_rt = (TextView) findViewById(R.id.mld_t);			
		TextView my_lt = (TextView) findViewById(R.id.mld_c);
		my_rt.setTextColor(getResources().getColor(R.color.grsv));
		my_lt.setTextColor(getResources().getColor(R.color.silv));

		// Streaks of 10 or more show the phrase at 28 instead of 52; scores of 30 or more show the
		// meaning at 22 instead of 26.
		if (phraseStreak>=10){
			my_rt.setTextSize(28);
		}else
			my_rt.setTextSize(52);

		if (phraseScore>=30){
			my_lt.setTextSize(22);
		}else
			my_lt.setTextSize(26);

		my_rt.setText(phrase);
		my_lt.setText(meaning);


		startNavTimer();
	}

	/**
	 * Runs 500 ms, ticking every 100 ms, and keeps both buttons disabled until it finishes.
	 */
	public void startNavTimer() {
		final ImageButton lwl_but = (ImageButton) findViewById(R.id.lwl_but);
		final ImageButton lwr_but = (ImageButton) findViewById(R.id.lwr_but);

		long t_interval = 100;
		long t_length = 500;

		navTimer = new CountDownTimer(t_length, t_interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				// With a goal of 12, counts 0 to 10 show the forward arrow and 11 shows the list
				// icon; at 12 or more the icon is left as it was.
				if (learntToday <= (dailyGoal - 2)) {
					lwl_but.setImageResource(R.drawable.ic_arrow_forward_white_48dp);
				} else if (learntToday == (dailyGoal - 1))
					lwl_but.setImageResource(R.drawable.ic_list_white_48dp);

				lwl_but.setEnabled(false);
				lwr_but.setImageResource(R.drawable.ic_purp);
				lwr_but.setEnabled(false);
			}

			@Override
			public void onFinish() {
				// The add timer starts only here, so the add button unlocks about 2 s after a
				// phrase appears.
				lwl_but.setEnabled(true);

				setupNextButton();	//prepare button to show 'Next'
				startAddTimer();	//start timer to show add button
			}
		}.start();
	}

	public void startAddTimer() {
		final ImageButton lwr_but = (ImageButton) findViewById(R.id.lwr_but);

		long t_interval = 100;
		long t_length = 1500;

		// Keeps the add button disabled with the placeholder icon for 1500 ms.
		addTimer = new CountDownTimer(t_length, t_interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				lwr_but.setImageResource(R.drawable.ic_purp);
				lwr_but.setEnabled(false);
			}

			@Override
			public void onFinish() {
				lwr_but.setImageResource(R.drawable.ic_add_white_48dp);
				lwr_but.setEnabled(true);

				setupAddButton();
			}
		}.start();
	}

	/**
	 * Each tap inserts a record: phraseId, now, now plus one minute, now plus eight days, the next
	 * id and 1.
	 */
	public void setupAddButton() {
		final ImageButton  lwr_but = (ImageButton) findViewById(R.id.lwr_but);
		lwr_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				long nowInMs = Calendar.getInstance().getTimeInMillis();

				maxId = db.getMaxId();

				// One past the largest stored id; a maximum of 41 gives 42.
				nextId=maxId+1;
				long period=691200000L; //equal to eight days
				long hour1=60000L; //equal to 1min
				
				long[] v_param = new long[6];
		    	v_param[0]  = phraseId ;
		    	v_param[1]  = nowInMs ;
		    	v_param[2]  = nowInMs + hour1 ; 
				v_param[3]  = nowInMs + period;
				v_param[4]  = nextId;
				v_param[5] = 1;
				
				// Runs on every tap, before the state check, so repeated taps on one phrase insert
				// more records while counting once.
				db.addLearnedWord(v_param);
				
				if (state==38){
					learntToday++;
					db.updateDailyCount(learntToday);
					state=65;
				}
				
				checkMilestone();
				
				lwr_but.setImageResource(R.drawable.ic_check_black_48dp );
				TextView my_rt = (TextView) findViewById(R.id.mld_t);
				TextView my_lt = (TextView) findViewById(R.id.mld_c);
				my_rt.setTextColor(getResources().getColor(R.color.black));
				my_lt.setTextColor(getResources().getColor(R.color.black));
			}
		});
	}

	/**
	 * For each phase, a stage-word count inside a window moves the stage one up; for example phase
	 * 1 with 145 words calls updateStage(2), while 150 does nothing. Phase 6 needs exactly 893.
	 */
	public void checkMilestone(){
		
		// The phase field is not changed by db.updateStage, so at most one branch below runs per
		// call. This means the phase advances by at most one step per add.
		if(phase==1){
			int days=(int) db.countStageOneWords();
			if (days<=149 & days>=139 ){
				db.updateStage(2);
			}
		}
		
		if(phase==2){
			int days=(int) db.countStageTwoWords();
			if (days<=299 & days>=289 ){
				db.updateStage(3);
			}
		}
		
		if(phase==3){
			int days=(int) db.countStageThreeWords();
			if (days<=449 & days>=439 ){
				db.updateStage(4);
			}
		}
		
		if(phase==4){
			int days=(int) db.countStageFourWords();
			if (days<=599 & days>=589 ){
				db.updateStage(5);
			}
		}
		
		if(phase==5){
			int days=(int) db.countStageFiveWords();
			if (days>=739 & days<=749 ){
				db.updateStage(6);
			}
		}
		
		if(phase==6){
			int days=(int) db.countStageSixWords();
			if (days==893 ){
				db.updateStage(7);
			}
		}
	}
	
	/**
	 * Calls countForPhase only when unlocked and at phase 7; the result is not used.
	 */
	public void markPhase(){
		if(locked==0 & phase==7){
			db.countForPhase(phase);
		}
	}
	
	public void openHome(){
		// Cancelling first stops timer callbacks from touching buttons after the screen is left.
		cancelTimers();
		Intent intent = new Intent(this, Sv.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
	
	public void cancelTimers(){
		// Timers are null until the first showPhrase, so each is checked.
		if (addTimer != null) {
			addTimer.cancel();
		}
		if (navTimer != null) {
			navTimer.cancel();
		}
		
	}
	
	public void openResults(){
		cancelTimers();
		Bundle packParam = new Bundle();
		int[] v_param = new int[3];
		// Packed as the int array extra that Yn reads under this key.
		v_param[0] = 33;
		v_param[1] = 0;
		v_param[2] = 0;
		packParam.putIntArray("yk_gx", v_param);
		Intent intent = new Intent(this, Yn.class);
		intent.putExtras(packParam);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed(){
		openHome();
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.y_bp);
		// The database must be open before loadProgress and countForPhase below.
		initDb();

		final ActionBar abar = getActionBar();
		abar.setDisplayHomeAsUpEnabled(true);

		// if we're here from resume
		if (resumed==1){
			openHome();
		}

		loadAd(); //show advert


		Calendar now = Calendar.getInstance();
		// Formats as two-digit day, full month name and four-digit year.
		SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormat);
		todayDate = sdf1.format(now.getTime());
		startTime= now.getTimeInMillis();

		loadProgress();

		if(locked==0){
			dailyGoal=12;
		}

		// Today's count comes from the stored progress row, so the goal check survives reopening
		// the screen.
		learntToday = savedLearnt;

		markPhase();

		//get extras from activity (lesson and unit ids)
		int[] v_param = getIntent().getExtras().getIntArray("bk_gx");
		lessonId = v_param[0];
		unitId = v_param[1];
		
		int phrasesLeft= (int) db.countForPhase(phase);

		if (learntToday<=(dailyGoal-1)) { //if today's goal is not yet reached then show phrase
			if(locked!=0){
				return;
			}
			// phrasesLeft of 0 goes home. Other values outside 2..894 return and leave the screen
			// with no phrase.
			if (phrasesLeft>=2 & phrasesLeft<=894){
				showPhrase();
				return;
			}				
			
			else if(locked==0 &phrasesLeft==0 ){
				
			}else
			return;
		} else {
			//if all phrases for today have been done then open results page
			long addedCount = db.countSince(startTime);
			if(addedCount>=1){
				openResults();
				return;
			}
		}
		openHome();  //otherwise go to home page
	}

	@Override
	public boolean onCreateOptionsMenu(Menu p_menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bp, p_menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
		if (adView != null)
			adView.destroy();
		cancelTimers();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.bpm_sh) {
			String shareText = "";
			if (shareFlag==0){
				Random rand = new Random();
				// Gives 1 to 6, so two cases in six quote the phrase and four give the generic
				// line.
				int shareIndex = rand.nextInt(6) + 1;  //returns an random integer up to and including the number defined
				switch( shareIndex ) {
				case 1:  shareText = "I just learnt " + phrase + " means " + meaning + " on Beginner Amharic App! ";
				break;
				case 2:  shareText = "I just learnt on Beginner Amharic App that " + phrase + " means " + meaning;
				break;
				case 3: 
				case 4:
				case 5:
				case 6:  shareText = "Check out Beginner Amharic on Google Play Store !";
				break;
				}
			}			 
			// Sends plain text straight to ACTION_SEND; if shareFlag is not 0 the text stays
			// empty.
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_TEXT, shareText);
			share.setType("text/plain");
			startActivity(share);
			return true;
		}
		if (id == R.id.bpm_sv) {
			openHome();
			return true;
		}
		if (id == android.R.id.home) {
			openHome();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
		// onResume reopens the database and restarts a timer that was cancelled here.
		db.close();
		cancelTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		db.open();
		if (adView != null) {
			adView.resume();
		}
		// Restarts the timer that onPause cancelled while a button still waited for it.
		if (!findViewById(R.id.lwl_but).isEnabled()) {
			startNavTimer();
		} else if (!findViewById(R.id.lwr_but).isEnabled()) {
			startAddTimer();
		}
		// Set after the timers are restarted.
		resumed=1;
	}

}
