/*
 * A timed word-matching game. It picks up to nine word ids from the database, taking the progress
 * filters in a fixed order, and shows their origin texts and images in a grid. It then grows one
 * translation at a time in tvTrans for the player to tap the matching cell. Taps and animation-end
 * listeners drive the play: a correct tap, three wrong taps or a grow animation that runs out all
 * end in nextWord, which shortens the display time after each full pass. A 90-second
 * CountDownTimer ends the game, and the high score is kept in the default SharedPreferences.
 * Nearly all state is static and shared by the listeners, and setInitState must run before
 * onCreateView builds the adapter on its cursor.
 */
package com.garvonex.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import com.garvonex.R;
import com.garvonex.classes.DBAccess;
import com.garvonex.classes.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameTabFrag extends Fragment {

	/**
	 * The database helper, taken from MainActivity when it has one and created here otherwise;
	 * onDestroy closes it.
	 */
	private static DBAccess db;
	
	/**
	 * Set in onAttach from the hosting activity; onCreateOptionsMenu calls it so the activity
	 * resets its menu.
	 */
	OnGameTabActionListener mCallback;

	/**
	 * Word ids picked for the current round, at most nine, in the order they were added from the
	 * progress groups.
	 */
	private static List<String> wordList;
	/**
	 * Scratch list holding one progress group's ids; addNextSetToWordList empties it after each
	 * use.
	 */
	private static List<String> nextSetWordList;
	private static String catId;
	private static String langId;
	private static View view;
	/**
	 * arrayWords and arrayOri are filled by cursor row in setInitState; arrayWords supplies the
	 * text shown in tvTrans.
	 */
	private static String[] wordArray, arrayWords, arrayOri;
	/**
	 * Cursor of the round's words that backs the grid adapter; each setInitState call replaces it,
	 * and onDestroy closes it.
	 */
	private static Cursor cat_vocab_cursor;
	private static Custom_Adapter adapter;
	/**
	 * tvTrans shows the word to match and the game messages, tvPoints shows the stake for the
	 * current word, and tvPlay is the flashing play prompt.
	 */
	private static TextView tvScore, tvPoints, tvTrans, tvPlay, tvInstruct, tvHighScore;
    /**
     * wordWeOn indexes wordOrder, so wordOrder.get(wordWeOn) is the row of the word being asked;
     * noRows is the row count of cat_vocab_cursor.
     */
    private static Integer wordWeOn, noRows, highScore;
    private static ProgressBar mProgressBar;
    private static CountDownTimer mCountDownTimer;
    /**
     * Seconds remaining in the current game; the timer decrements it, and a resume restarts the
     * timer from it.
     */
    private static Integer secondsLeft;
    
	/**
	 * A permutation of 0..noRows-1, reshuffled at each new game and after each full pass.
	 */
	private static List<Integer> wordOrder;
    private GridView grid_main;
    /**
     * Timing of the translation's grow animation in milliseconds: each game starts at cTvAnimDur,
     * and nextWord shortens it by tvAnimDurDelta, which becomes cTvAnimDurDeltaSmall once the
     * duration reaches cTvAnimDurMin.
     */
    private static final Integer cTvAnimDurMin = 1000;
    private static final Integer cTvAnimDur = 7000;
    private static final Integer cTvAnimDurDeltaSmall = 100;
    private Integer tvAnimDurDelta = 1000;
    /**
     * Length of one game in seconds, also used as the progress bar maximum.
     */
    private static final Integer gameDurSeconds = 90;
    
    private static Animation aniShake;
    private static Animation aniBounce;
    private static Animation aniRotateFromHalf;
    private static Animation aniRotateAway;
    private static Animation aniGrowFromCorner;
    private static Animation aniFlash;
    private static Animation aniFadein;
    private static Animation aniFadeout;
    private static Animation aniRotateToward;
    private static Animation aniPauseFull;
    /**
     * True while a result animation (correct answer, three wrongs or timeout) is running; grid
     * taps are ignored until it is cleared.
     */
    private static Boolean allowAniToFinish = false;

    /**
     * dur is the current grow duration in ms; goPoints is what a correct tap on the current word
     * adds to gameScore.
     */
    private static Integer dur = 0;
    private static Integer gameScore = 0;
    private static Integer wrongCount = 0;
	private static Integer goPoints = 0;
	
	private static GameState gs = GameState.OVER;
	/**
	 * Aliases compared with equals in the click listener and startPauseTheGame; gs itself is
	 * shared by every listener and starts as OVER.
	 */
	private static final GameState gsRunning = GameState.RUNNING;
	private static final GameState gsOver = GameState.OVER;
	private static final GameState gsPaused = GameState.PAUSED;
	
	private static final String newGameMessage = "New Game";
    
	/**
	 * Divisors in the row-height formula in Custom_Adapter.newView, chosen by orientation.
	 */
	private static final double portraitGridAdjustValue = 2.8;
    private static final double landscapeGridAdjustValue = 1.9;
    //lower values increase height
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so onCreate and setInitState
		// don't run again on rotation.
		setRetainInstance(true);

		// Both arguments must be set by whoever creates the fragment, since getArguments() is read
		// directly.
		catId = getArguments().getString("catId");
		langId = getArguments().getString("langId");
	    
        db = MainActivity.db;       
        if(db == null) db = new DBAccess(getActivity(),MainActivity.DATABASE_VERSION);
		
		setHasOptionsMenu(true);
		
	    Utils.log("Game", "OnCreate");
 

        // Must come before onCreateView, which builds the adapter on the cursor this sets.
        setInitState(); //set the initial games state upon creation
	}


	// Container Activity must implement this interface
	public interface OnGameTabActionListener {  // The container Activity must implement this interface so the fragment can deliver messages 		                        
		public void resetMenu();
	}

	private void setInitState()  {
           // Progress filters handed to the word queries; the loop uses entries 1 to 6 in order,
           // so words matching earlier filters fill the round first.
           String[] arrayWordProg = {"","checked_before = 1","seen_before = 1","checked_before = 0","seen_before = 0","word_learned_flag = 1","checked_before is null and seen_before is null and word_learned_flag is null"};
	      
           wordList = new ArrayList<>();

	       nextSetWordList = new ArrayList<>();
	   	   for (int index=1; index<=6; index++) {
            //collect the words of this progress group, then add a shuffled selection of them
	       	   Cursor wordCursor;
	       	   // CATEGORY_ACTIVE chooses between the category vocabulary queries and the phrase
	       	   // queries; the same choice is made again for the final cursor.
	       	   if(MainActivity.CATEGORY_ACTIVE){
	       		   wordCursor = db.getCatVocabGameFor(catId, langId, arrayWordProg[index]);
	       	   }else{
	       		   wordCursor = db.getCatPhraseVocabGameFor(catId, langId, arrayWordProg[index]);
	       	   }
               // Puts the cursor before the first row so the moveToNext loop reads every row,
               // including the first.
               wordCursor.moveToPosition(-1);
               while (wordCursor.moveToNext()) {
      	        nextSetWordList.add(getColumnString("word_id", wordCursor));
              }
               
            // Shuffles this group and adds those of its ids not yet picked, stopping at nine, so a
            // word that matches several filters is counted once.
            addNextSetToWordList();  
            
            wordCursor.close();

       	   	// Later groups are queried only while fewer than nine words are picked. Example: a
       	   	// first group of 4 and a second of 7 give 4 + 5 = 9, and the loop stops.
       	   	if(wordList.size() >= 9) {
       	   		break;
       	   	}
	   	   }
     
	   	   // The chosen ids go to the final query; from here on, every index refers to that
	   	   // cursor's row order, not to wordList order.
	   	   final String[] sid = new String[wordList.size()];
	   	   wordList.toArray(sid);
	   	   if(MainActivity.CATEGORY_ACTIVE){
	   		   cat_vocab_cursor = db.getCatVocabGame(catId,langId,sid);   
	   	   }else{
	   		   cat_vocab_cursor = db.getCatPhraseVocabGame(catId,langId,sid); 
	   	   }
	   	   
 
        noRows = cat_vocab_cursor.getCount();
        arrayWords = new String[noRows];
        arrayOri = new String[noRows]; //copy original array for images
        wordOrder = new ArrayList<>();

        // Moves to the first row; the loop reads one row per pass and advances after reading it.
        cat_vocab_cursor.moveToFirst();
        
        // Caches the translations and origins by cursor row, so they can be looked up by the
        // indexes in wordOrder.
        for (int a=0; a<=noRows-1; a++) {
        	wordOrder.add(a);  
        	arrayWords[a]  = getColumnString("Translation", cat_vocab_cursor);
        	arrayOri[a]  = getColumnString("Origin", cat_vocab_cursor);  //copy original array for images
		    cat_vocab_cursor.moveToNext();
        }
        
    }
	
	private void addNextSetToWordList() {
       // Randomizes which words of a large group make the cut.
       Collections.shuffle(nextSetWordList);
       for(int index2=0; index2<=nextSetWordList.size()-1; index2++) {
       	 // Skips ids already picked so the list holds no duplicates.
       	 if(!wordList.contains(nextSetWordList.get(index2))) {
       		wordList.add(nextSetWordList.get(index2));
      	 }
          if(wordList.size() >= 9) {
          	break;
          }
       }
       // Cleared so the next progress group starts from an empty list.
       nextSetWordList.clear(); 		
	}

	private String getColumnString(String string, Cursor cursor) {
        // Looks the column up by name on each call and reads only the cursor's current row.
        return cursor.getString(cursor.getColumnIndex(string));
	}

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	if (!gs.equals(gsRunning)) {  //if were not playing ignore. pause and over are handled in the button.
        		return;
        	}
        	
        	// A result animation is playing; a tap now would score or penalize a word that is
        	// already being replaced.
        	if (allowAniToFinish == true) {
        		return;
        	}

            // Grid positions follow cursor row order, the same order used to fill arrayWords. wordOrder
            // holds the shuffled row indexes, so wordOrder.get(wordWeOn) is both the asked word and the
            // position of its correct cell.
            if(position == wordOrder.get(wordWeOn)) {  
            	playSound("okeff.mp3");
                tvTrans.startAnimation(aniRotateAway);
                allowAniToFinish = true;
                // Adds goPoints as they stand after any wrong taps on this word.
                gameScore += goPoints;
                tvScore.setText(gameScore.toString());
                wrongCount = 0;
            } else {
               wrongCount++;
               // Each wrong tap removes a larger share of the remaining points: a third, then a
               // half, then all. Example with 120: 120−40=80, 80−40=40, 40−40=0. The third wrong
               // sets allowAniToFinish, and nextWord resets wrongCount before taps count again, so
               // the divisor stays 3, 2 or 1.
               goPoints -= goPoints/(4 - wrongCount);
               tvPoints.setText(goPoints.toString());
               if (wrongCount >= 3) {  //3 wrongs and animation plays
                   allowAniToFinish = true;
                   playSound("err.mp3");
                   // Its end listener bounces the correct cell, then waits out aniPauseFull before
                   // nextWord.
                   tvTrans.startAnimation(aniRotateFromHalf);
               } else {   //otherwise just shake
                  playSound("err.mp3");
                  // Only the tapped cell shakes; the word stays up and can still be answered.
                  Utils.vibrate(MainActivity.vibrateMin,view.getContext());
                  view.startAnimation(aniShake);
               }
            }

        }
    };

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Kept in a static so nextWord can look tvTrans up again from it.
		view = inflater.inflate(R.layout.game_tab_frag, container, false);

        String[] from = new String[] {"Origin", "image_pack_url"};  //Add image pack url
        int[] to = new int[] {R.id.wgoverlay, R.id.wgimg_effect};   //Make the ImageView unseen but clickable on top
        
		// Built on the cursor prepared by setInitState; resetGame and updateGame swap new cursors
		// into this same adapter.
		adapter = new Custom_Adapter(
				getActivity()
				, R.layout.game_tab_grid
				, cat_vocab_cursor
				, from
				, to
				, 0);   
		
		// The binder formats the origin text and loads the cell image; see CustomViewBinder.
		adapter.setViewBinder(new CustomViewBinder()); 
		
    	grid_main = (GridView)view.findViewById(R.id.wggridView1);
		grid_main.setAdapter(adapter);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar); 
        
        // Must come before the flash on tvPlay below and before any game start, since both use
        // these static animations.
        setUpAnimations();   //Setup the animations
   
        secondsLeft = gameDurSeconds;
        mProgressBar.setMax(secondsLeft);
        mProgressBar.setProgress(secondsLeft);

        // Stored as a long and narrowed to int here; 0 when no score has been saved.
        highScore = (int) PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("pref_highScore", 0);
        tvHighScore = (TextView) view.findViewById(R.id.textHighScore);
        tvHighScore.setText(highScore.toString());
        
        tvTrans = (TextView) view.findViewById(R.id.wgword_origin);
        
        tvScore = (TextView) view.findViewById(R.id.wgscore);
        tvPoints = (TextView) view.findViewById(R.id.wgPoints);
        tvInstruct = (TextView) view.findViewById(R.id.ins);
        tvPlay = (TextView)view.findViewById(R.id.ins1);
        tvPlay.startAnimation(aniFlash);  //start flashing the PlayText. This set and forget.

        // A newly created view always starts with no game running, whatever state the statics held
        // before.
        gs = GameState.OVER;
        // a game cut short here stops its clock too
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
  
        // Setup on click listener 
        view.findViewById(R.id.wgimg_effect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Starts, pauses or resumes depending on gs.
            	startPauseTheGame();
            }
        });

        // Refresh button return the game back to its initial state.
        view.findViewById(R.id.imageRefresh).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		resetGame();
        	}
        });
        
        grid_main.setOnItemClickListener(itemClickListener);
        // Consuming ACTION_MOVE stops the grid from scrolling when dragged; other events return
        // false, so taps still reach the item click listener.
        grid_main.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE) { return true; }
                return false;
            }
        });
        
		return view;
		
	}
	
	public void playSound(String audioFile) {
		// Sound plays only when the app's sound setting is on.
		if (Utils.app_sound) {
			Utils.playAudio(audioFile,getActivity(),true);
		} 
	}
	
	/**
	 * Sizes each cell from the screen height and hides the cells beyond the ninth row.
	 */
	private class Custom_Adapter extends SimpleCursorAdapter {

        private final int layout;
        private final LayoutInflater inflater;
     
        public Custom_Adapter(Context context, int layout, Cursor cursor, String[] from, int[] to, Integer flags) {
                super(context, layout, cursor, from, to, flags);
                this.layout = layout;
                this.mContext = context;
                this.inflater = LayoutInflater.from(context);
        }
 
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

        	// Inflated without a parent; the layout params set below give the cell its height.
        	View view = inflater.inflate(layout, null);
        	LinearLayout ll = (LinearLayout)view.findViewById(R.id.wgLayoutGridFrag);
        	
     	    DisplayMetrics metrics = new DisplayMetrics();   //get the screen metrics
     	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
     	    int displayHeight = metrics.heightPixels;

     	    double gridAdjust = portraitGridAdjustValue;
     	    int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
         	   gridAdjust = landscapeGridAdjustValue;
            }
     	    
            // Sets the row height so that noRows/3 rows (at least one) fill the screen, divided
            // further by the orientation factor. For example, with 9 rows on a 1920 px portrait
            // display: 1920/3/2.8 gives 685 px per cell. noRows/3 is integer division.
            ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)(displayHeight/Math.max(noRows/3, 1)/gridAdjust)));
        	
            return view;
        }
             
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
             // Runs the default from/to binding through CustomViewBinder before the visibility
             // check.
             super.bindView(view, context, cursor);
                
            // Rows at position 9 and up are hidden, keeping the grid to nine cells.
            if (cursor.getPosition()>=9) {
             	view.setVisibility(View.GONE);
            }  //otherwise show the full grid of 9.
        }

    } // end adapter()
	
    /**
     * Handles the two mapped columns itself; returning false leaves any other column to
     * SimpleCursorAdapter.
     */
    private class CustomViewBinder implements SimpleCursorAdapter.ViewBinder {   

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        	   
              // The image view also carries the translation as its tag, so a cell's word can be
              // read back from the view.
              if (columnIndex == cursor.getColumnIndex("image_pack_url")) {
            	  
            	 // the tag holds the translation of the word shown in this cell
            	 view.setTag(cursor.getString(cursor.getColumnIndex("Translation")));
            	  
                 // A row without an image shows the launcher icon instead.
                 if (cursor.isNull(cursor.getColumnIndex("image_pack_url"))) {
                     ((ImageView) view).setImageResource(R.mipmap.ic_launcher);
                 } else { 
                	Utils.setIvBitmap(cursor.getString(cursor.getColumnIndex("image_pack_url")), (ImageView)view, view.getContext());             	  
                 }
                 return true;
              } else if (columnIndex == cursor.getColumnIndex("Origin")) {
                    String text = cursor.getString(cursor.getColumnIndex("Origin"));
                    // Example: "red apple" becomes "red\napple"; "to go / went (past)" keeps its
                    // spaces and becomes "to go /\n went\n(past)".
                    if (!(text.contains("/"))) {
                      text = text.replace(" ","\n"); //put each word on its own line if not a sentence
                    }
                    text = text.replace("/", "/\n").replace(" (", "\n(");
                    
                    ((TextView) view).setText(text);
                    return true;
               }           
      
            return false;

        }

    }
    
    private void newCountDown(Integer millisInFuture, Integer millisecondsStep) {
    	
    	   // Only builds the timer, and the caller starts it. Each tick takes one off secondsLeft
    	   // and the bar. A pause cancels the timer, so a resume builds a new one from
    	   // secondsLeft.
    	   mCountDownTimer = new CountDownTimer ( millisInFuture, millisecondsStep ) {

           	@Override
           	public void onTick(long millisUntilFinished) {
           	   secondsLeft--;
           	   mProgressBar.setProgress(secondsLeft);
           	}

           	@Override
           	public void onFinish() {
           	   // Ends the game from the timer: the bar empties, gs OVER makes the grid ignore
           	   // taps, and aniRotateToward's end listener saves the high score and fades to the
           	   // instructions.
           	   secondsLeft--;
           	   mProgressBar.setProgress(0);
           	   gs = GameState.OVER;
               tvTrans.setText("Game Over   ");
               // Reset (1000 ms) and pause (500 ms) reuse this animation, so each caller sets its
               // own duration first.
               GameTabFrag.aniRotateToward.setDuration(2000);
          	   tvTrans.startAnimation(GameTabFrag.aniRotateToward);
           	}
           };
}
    
    private void resetGame() {
    	// Set first so the grid ignores taps and aniRotateToward's listener fades out instead of
    	// keeping a pause message.
    	gs = GameState.OVER;
    	
    	secondsLeft = gameDurSeconds;
    	if (mCountDownTimer != null) {
    	    mCountDownTimer.cancel();
    	}
    	mProgressBar.setProgress(secondsLeft);
		tvInstruct.setVisibility(View.INVISIBLE);
      	tvTrans.setText(newGameMessage + "   ");
  	    aniRotateToward.setDuration(1000);
	    tvTrans.startAnimation(aniRotateToward);
	    
		// Picks a fresh set of words; changeCursor then closes the old cursor and the grid shows
		// the new rows.
		setInitState();
		adapter.changeCursor(cat_vocab_cursor);
		adapter.notifyDataSetChanged();

    }
    
	/**
	 * Public hook that pauses only a running game; it does nothing when the game is paused or
	 * over.
	 */
	public void pauseGame() {
        if (gs == GameState.RUNNING) {
        	startPauseTheGame();
        }
	}
	
	private void startPauseTheGame() {
		Integer millisecondsStep = 1000;
		Boolean allowAniToStart = false;
		// OVER starts a new game, RUNNING pauses, and PAUSED resumes.
		if (gs.equals(gsOver)) {
            Collections.shuffle(wordOrder);
            wrongCount = 0;
            gameScore = 0;
            wordWeOn = 0;
            // Resets the display time and its step, so a new game starts at 7000 ms with points
            // equal to the word's length.
            dur = cTvAnimDur;
            tvAnimDurDelta = 1000;
            GameTabFrag.aniGrowFromCorner.setDuration(dur);

            secondsLeft = gameDurSeconds;
        	// Built after secondsLeft is reset, so the game runs the full gameDurSeconds.
        	newCountDown(secondsLeft * 1000,millisecondsStep);  //milliseconds (secs * 1000), increment period
            mProgressBar.setProgress(secondsLeft);
            mCountDownTimer.start();
        	allowAniToFinish = allowAniToStart;
        	goPoints = setGameWordPoints();
			tvInstruct.setVisibility(View.INVISIBLE);
            tvPlay.clearAnimation();

            tvPlay.setVisibility(View.INVISIBLE);	            
            tvScore.setText("0");		            
            tvTrans.setText(arrayWords[wordOrder.get(wordWeOn)]);
            // Set before the grow animation starts, so grid taps count from the first frame.
            gs = GameState.RUNNING;
            tvTrans.startAnimation(aniGrowFromCorner);
        } else if (gs.equals(gsRunning)) {
        	allowAniToFinish = allowAniToStart;
            gs = GameState.PAUSED;
            // Pausing moves on to the next word, so the word shown before the pause isn't the one
            // shown on resume. Because gs is already PAUSED, nextWord starts no animation and sets
            // no points; resuming sets them.
            nextWord();
		    // Cancelling leaves secondsLeft at its current value for the resume.
		    mCountDownTimer.cancel();
            mProgressBar.setProgress(secondsLeft);
            tvTrans.setText("Paused...");
            GameTabFrag.aniRotateToward.setDuration(500);
      	    // Its end listener saves a high score if it was beaten, but skips the fade-out while
      	    // paused, so "Paused..." stays.
      	    tvTrans.startAnimation(GameTabFrag.aniRotateToward);
            tvPlay.setVisibility(View.VISIBLE);
            tvPlay.startAnimation(aniFlash);
        } else {
            tvPlay.setVisibility(View.INVISIBLE);	
        	tvInstruct.setVisibility(View.INVISIBLE);
            tvPlay.clearAnimation();
            gs = GameState.RUNNING;
            mProgressBar.setProgress(secondsLeft);
            // The new timer runs only the remaining seconds; e.g. 37 seconds left gives 37000 ms.
            newCountDown(secondsLeft * 1000,millisecondsStep);  //resume with the seconds left
            mCountDownTimer.start();
            // Points follow the current dur, which pausing leaves unchanged.
            goPoints = setGameWordPoints();
            tvTrans.setText(arrayWords[wordOrder.get(wordWeOn)]);
            tvTrans.startAnimation(aniGrowFromCorner);
        }
	}
	
	/**
	 * Switches category and language; the new ids take effect through the setInitState call below.
	 */
	public void updateGame(String catId, String langId) {
		  
	   Utils.log("Game", "Update");
	   GameTabFrag.catId = catId;
	   GameTabFrag.langId = langId;
	   
	   if (cat_vocab_cursor != null && !cat_vocab_cursor.isClosed()) {
		   // Deactivates the old cursor before it is replaced.
		   cat_vocab_cursor.deactivate();               
	   }

	   // A paused or running game is reset fully. Otherwise only the words and grid are reloaded.
	   if (gs != GameState.OVER) {
	            // resetGame calls setInitState and swaps the cursor itself.
	            resetGame();
        } else {
        	    setInitState();
		        adapter.changeCursor(cat_vocab_cursor);
		        adapter.notifyDataSetChanged();
        }

      }
	
	private void setUpAnimations() {
        //Set up animations
    	GameTabFrag.aniShake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
    	GameTabFrag.aniBounce = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
    	GameTabFrag.aniRotateFromHalf = AnimationUtils.loadAnimation(getActivity(), R.anim.rotatefromhalf);
    	GameTabFrag.aniRotateFromHalf.setAnimationListener(aniRotateFromHalfListener);  //set the listener to take over from here.
    	aniPauseFull = AnimationUtils.loadAnimation(getActivity(), R.anim.pausefull);
    	aniPauseFull.setAnimationListener(aniPauseFullListener);
    	// Listeners chain the animations: grow ends into a reveal and aniPauseFull, aniPauseFull
    	// and aniRotateAway end in nextWord, aniRotateFromHalf leads to aniPauseFull, and
    	// aniRotateToward leads to the fade-out and the instructions.
    	GameTabFrag.aniGrowFromCorner = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_corner);
    	GameTabFrag.aniGrowFromCorner.setAnimationListener(aniGrowFromCornerListener);
    	GameTabFrag.aniRotateAway = AnimationUtils.loadAnimation(getActivity(), R.anim.rotateaway);
    	GameTabFrag.aniRotateAway.setAnimationListener(aniRotateAwayListener);
    	GameTabFrag.aniRotateToward = AnimationUtils.loadAnimation(getActivity(), R.anim.rotatetoward);
    	GameTabFrag.aniRotateToward.setAnimationListener(aniRotateTowardListener);
    	GameTabFrag.aniFadein = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
    	GameTabFrag.aniFadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
    	GameTabFrag.aniFadeout.setAnimationListener(aniFadeOutListener);
    	GameTabFrag.aniFlash = AnimationUtils.loadAnimation(getActivity(), R.anim.flash);
        
    }

	//Listen for full animation having finished
	Animation.AnimationListener aniGrowFromCornerListener = new Animation.AnimationListener() {
    	@Override 
        public void onAnimationEnd(Animation animation) {
    		// The word's display time ran out unanswered, so taps stay blocked while the correct
    		// cell bounces.
    		allowAniToFinish = true;
    		grid_main.getChildAt(wordOrder.get(wordWeOn)).startAnimation(GameTabFrag.aniBounce);
            playSound("showanswer.mp3");
            // aniPauseFull holds the screen before its listener moves to the next word.
            tvTrans.startAnimation(aniPauseFull);
    	} 
    	@Override 
        public void onAnimationRepeat(Animation animation) {   
    	}
    	@Override 
        public void onAnimationStart(Animation animation) {
    	}
    };

	//Listen for full animation having finished
	Animation.AnimationListener aniRotateAwayListener = new Animation.AnimationListener() {
    	@Override 
        public void onAnimationEnd(Animation animation) {
    		// Moves on after a correct answer and opens the grid to taps again.
    		nextWord();
    		allowAniToFinish = false;
    	} 
    	@Override 
        public void onAnimationRepeat(Animation animation) {   
    	}
    	@Override 
        public void onAnimationStart(Animation animation) {
    	}
    };
    
	//Listen for full animation having finished
	Animation.AnimationListener aniRotateFromHalfListener = new Animation.AnimationListener() {
    	@Override 
        public void onAnimationEnd(Animation animation) {
    		// The same reveal as a timeout, shown after three wrong taps.
    		grid_main.getChildAt(wordOrder.get(wordWeOn)).startAnimation(GameTabFrag.aniBounce);  //start bounce correct answer
    		playSound("showanswer.mp3");
    		tvTrans.startAnimation(aniPauseFull);
    	}  
    	@Override 
        public void onAnimationRepeat(Animation animation) {   
    	}
    	@Override 
        public void onAnimationStart(Animation animation) {
    	}
    };
    
    //Listen for full animation having finished
  	Animation.AnimationListener aniPauseFullListener = new Animation.AnimationListener() {
      	@Override 
          public void onAnimationEnd(Animation animation) {
      		// Ends each reveal: after a timeout or three wrongs, the next word shows and taps
      		// count again.
      		nextWord();
      		allowAniToFinish = false;           
      	}
      	@Override 
          public void onAnimationRepeat(Animation animation) {   
      	}
      	@Override 
          public void onAnimationStart(Animation animation) {
      	}
    };
    
  //Listen for full animation having finished
  	Animation.AnimationListener aniRotateTowardListener = new Animation.AnimationListener() {
      	@Override 
          public void onAnimationEnd(Animation animation) {
      		// Runs after game over, reset and pause, so a score above the high score is saved at
      		// any of them.
      		if (gameScore > highScore) {
          		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
          		editor.putLong("pref_highScore", gameScore);
          		editor.commit();
          		highScore = gameScore;
          		tvHighScore.setText(gameScore.toString());
      		}
      		
      		// A pause keeps "Paused..." on screen; otherwise the text fades out to the
      		// instructions.
      		if (gs != GameState.PAUSED) {
          		tvTrans.startAnimation(aniFadeout);
      		}

      	}
      	@Override 
          public void onAnimationRepeat(Animation animation) {   
      	}
      	@Override 
          public void onAnimationStart(Animation animation) {
      	}
    };
    
    //Listen for full animation having finished
  	Animation.AnimationListener aniFadeOutListener = new Animation.AnimationListener() {
      	@Override 
          public void onAnimationEnd(Animation animation) {
      	   tvTrans.setText("");   //hide the overlay and reveal the instructions.
           tvInstruct.setVisibility(View.VISIBLE);
           tvInstruct.startAnimation(aniFadein);
           tvPlay.setVisibility(View.VISIBLE);

      	}
      	@Override 
          public void onAnimationRepeat(Animation animation) {   
      	}
      	@Override 
          public void onAnimationStart(Animation animation) {
      	}
    };
    
    /**
     * Advances through wordOrder, wrapping at the end of a pass, and resets wrongCount so the next
     * word starts with no penalties.
     */
    private void nextWord() {
      	wordWeOn++;
  		wrongCount = 0;
		// The last word of the pass has been asked, so the index goes back to the start.
		if (wordWeOn >= noRows) {
    		wordWeOn = 0;
    		// The display time drops by 1000 ms per full pass through the words until it reaches
    		// 1000 ms, then by 100 ms. It stops changing once it is 100 ms or less: 7000, 6000,
    		// ..., 1000, 900, ..., 100. A new game sets tvAnimDurDelta back to 1000.
    		if (dur <= cTvAnimDurMin) {
        		tvAnimDurDelta = cTvAnimDurDeltaSmall;
        	}
    		if (dur > cTvAnimDurDeltaSmall) {
        		dur -= tvAnimDurDelta;
        	}
    	    
    		GameTabFrag.aniGrowFromCorner.setDuration(dur);
            // A new order each pass; the last word of one pass can come first in the next.
            Collections.shuffle(wordOrder);
      	}

  		// Looked up again from the layout view stored in onCreateView.
  		tvTrans = (TextView) view.findViewById(R.id.wgword_origin);
        tvTrans.setText(arrayWords[wordOrder.get(wordWeOn)]);
        if (gs == GameState.RUNNING) {
        	goPoints = setGameWordPoints();
            tvTrans.startAnimation(aniGrowFromCorner);
        }
    }
    
    private Integer setGameWordPoints() {
    	// Points rise as display time falls: ((7000 + 100 − dur) / 100) × translation length, with
    	// integer division. For a 5-letter word, dur 7000 gives 1 × 5 = 5, dur 2000 gives 51 × 5 =
    	// 255, and dur 100 gives 70 × 5 = 350.
    	Integer newGoPoints = ((cTvAnimDur + 100 - dur)/100)*arrayWords[wordOrder.get(wordWeOn)].length();
    	// Shows the stake before the player taps.
    	tvPoints.setText(newGoPoints.toString());
    	return newGoPoints;
    }

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pauses a running game when its tab is hidden, as pauseGame does.
        if (!isVisibleToUser) {
        	if (gs == GameState.RUNNING) {
        		startPauseTheGame();
        	}
        }
	}

	@Override
	public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        try {
	            // The host must implement OnGameTabActionListener; otherwise attaching throws.
	            mCallback = (OnGameTabActionListener) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString()
	                    + " must implement OnHeadlineSelectedListener");
	        }
	    }
	 	
	 	@Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	 		
	 		if (menu != null) {
	 		
	            // Lets the host reset its menu each time this fragment's options menu is created.
	            mCallback.resetMenu();

	 		}
	 		
	    }


	@Override
	public void onDestroy() {

		// Releases the round's cursor and the database helper.
		cat_vocab_cursor.close();
		db.close();

		super.onDestroy();

	}

	/**
	 * The three phases that startPauseTheGame cycles through and that gate taps and listeners.
	 */
	private enum GameState {
		RUNNING,
		PAUSED,
		OVER
	}
	  
}
