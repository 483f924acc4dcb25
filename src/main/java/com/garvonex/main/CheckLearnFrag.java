/*
 * Runs a picture quiz over two or three vocabulary words. Each word is shown as a card with an
 * image and its text, and the player taps the card that matches a prompted translation, or in
 * "Check1" mode a spoken sound. onCreate reads the arguments and loads the animations, and
 * onCreateView fills the card data from the shared cursor and the database through loadData. After
 * that, taps drive a chain of animation listeners: a correct tap updates the word's check flag,
 * flips the card to its translation, then shrinks, reshuffles and regrows all cards before the
 * next prompt, while a wrong tap only wobbles the card. The tap handlers and listeners share the
 * current guess index and an animation lock, and the host activity is told through
 * OnCheckTabActionListener once every prompted word is solved.
 */
package com.garvonex.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;

import com.garvonex.R;
import com.garvonex.classes.App;
import com.garvonex.classes.CursorPersist;
import com.garvonex.classes.DBAccess;
import com.garvonex.classes.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class CheckLearnFrag extends Fragment {

	private Integer myPos;
	/**
	 * Cursor row positions of words already seen, read from the "count" argument; -1 marks an
	 * empty entry.
	 */
	private int[] seenWords;       //List of seen words
	private String catId, langId, pageType;
	/**
	 * Static, so every instance of this fragment shares the database handle taken from
	 * MainActivity in onCreate.
	 */
	private static DBAccess db;
	/**
	 * Number of prompt rounds: prompting goes on while currGuessWord is at most this value. It
	 * starts as the count of seen entries, and loadData adds one for each filler taken from the
	 * seen-or-learned queries.
	 */
	private int wordsSeenCount;
	/**
	 * Number of cards in play, 2 or 3; slots 1 up to this value are the ones used in the arrays
	 * below.
	 */
	private int wordsToFindCount;
	/**
	 * 1-based index into randomWordList of the word being prompted now.
	 */
	private Integer currGuessWord;
	
	/**
	 * Maps card i to data slot randomList.get(i-1); it is reshuffled after each correct answer so
	 * the cards change places.
	 */
	private List<Integer> randomList;
	/**
	 * Order in which data slots are prompted; it starts as 1..n and only startSounds shuffles it.
	 */
	private List<Integer> randomWordList;
	/**
	 * Word ids loaded so far, checked by loadData so the same word is not picked twice.
	 */
	private List<String> wordCheckList;

	/**
	 * Entry 0 is created but never filled; slots 1 to 3 line up with the card numbers used as view
	 * tags.
	 */
	private final displayData[] displayDataArray = new displayData[4];  // stores data which is displayed and has been randomized.
	private final displayView[] displayViewArray = new displayView[4];

	private final Integer NewWordDelay = 400;
	private final Integer SpeakWordDelay = 1400;

	private String[] checks = { "word", "sound" };

	private class displayView {
		TextView tv, ans;
		Integer pos;
		ImageView image;
		LinearLayout ansLayout;
		/**
		 * The tag holds the card number 1-3, which clickListener reads back to find this card's
		 * other views.
		 */
		public void setimage(ImageView iv, Integer pos){
			image = iv;
			image.setTag(pos);
			image.setOnClickListener(clickListener);		
		}
	}

	// Class to hold data of several types on random selected words chosen for display
	private class displayData {
		/**
		 * origin is overwritten with trans once the word is answered, and originSav keeps the
		 * source text for resetSounds and the answer line.
		 */
		String origin, originSav;
		String trans, wordId;
		Integer pos, checkFlag;
		String soundfile;
		RoundedBitmapDrawable mBm;  
		Boolean selectedWord = true;
	}

	public interface OnCheckTabActionListener {
		public void onFlashArrow();
	}

	OnCheckTabActionListener mCallback;
	private CursorPersist pCursor;

	/**
	 * Shared cursor from CursorPersist that loadData positions on each seen row.
	 */
	private static Cursor cat_vocab_cursor;
	private static Cursor cat_vocab_cursor_new;

	// Animation Vars
	private TextView tvGlobal;
	/**
	 * The last tapped card, kept in fields because the flip listeners get only the Animation and
	 * need to know which views to change.
	 */
	private ImageView ivGlobal;
	private ImageView ivSpeaker;
	private TextView tvansGlobal;
	private LinearLayout tvLayoutGlobal;
	private TextView tvGuessWord;

	private Animation imageAnimcationFlipIn;
	private Animation imageAnimcationFlipOut;
	private Animation textAnimcationFlipIn;
	private Animation textAnimcationFlipOut;
	private Animation imageAnimcationWobble;
	private Animation imageAnimcationShrink;
	private Animation imageAnimcationGrow;
	private Animation textAnimcationShrink;
	private Animation textAnimcationGrow;

	/**
	 * Set false on a correct tap and true again when the regrow ends, so taps are ignored while
	 * the cards move.
	 */
	private Boolean animationFinished = true;

	@Override
	public void onCreate( Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Utils.log("Check Learning", "On Create");
		myPos = getArguments().getInt("position");
		catId = getArguments().getString("catId");
		langId = getArguments().getString("langId");
		pageType = getArguments().getString("pagetype");
		seenWords = getArguments().getIntArray("count");
		db = MainActivity.db;

		for (int i=0;i<displayDataArray.length; i++){
			displayDataArray[i] = new displayData();
			displayViewArray[i] = new displayView();
		}
		wordCheckList = new ArrayList<String>();

		loadAnimations();

		pCursor = CursorPersist.getInstance(getActivity());
		// The shared cursor must be set here, because onCreateView calls loadData, which reads it.
		cat_vocab_cursor = pCursor.getSharedCursor();
	}
	/**
	 * Copies the row the cursor is on now into data slot pos and adds its word id to
	 * wordCheckList, so the caller must position the cursor first. mBm is null when no image
	 * drawable is built, so the corner radius is set only when one exists; pos keeps the cursor
	 * row.
	 */
	private void loadDataArray(Integer pos, Cursor new_cursor, Context cont){
		displayDataArray[pos].wordId = getColumnString("word_id", new_cursor);
		displayDataArray[pos].origin = getColumnString("Origin", new_cursor);
		displayDataArray[pos].originSav = getColumnString("Origin", new_cursor);
		displayDataArray[pos].trans = getColumnString("Translation", new_cursor);
		displayDataArray[pos].soundfile = getColumnString("sound_pack_url", new_cursor);
		String filename = getColumnString("image_pack_url", new_cursor);
		displayDataArray[pos].mBm = Utils.getRoundedBitmapDrawable(filename, cont);
		if (displayDataArray[pos].mBm != null)
			displayDataArray[pos].mBm.setCornerRadius(15);
		displayDataArray[pos].pos = new_cursor.getPosition();
		displayDataArray[pos].checkFlag = getColumnInt("word_check_flag", new_cursor);
		wordCheckList.add(getColumnString("word_id", new_cursor));
	}

	/**
	 * Example with 3 cards: randomList may become [2,3,1], so card 1 shows data slot 2, while
	 * randomWordList stays [1,2,3] until startSounds shuffles it.
	 */
	private void makeRandomList(){
		randomList = new ArrayList<Integer>();

		for(int i = 1; i <= wordsToFindCount; i++){
			randomList.add(i);
		}
		Collections.shuffle(randomList);
		
		randomWordList = new ArrayList<Integer>();

		for(int i = 1; i <= wordsToFindCount; i++){
			randomWordList.add(i);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		Utils.log("Flick Learning", "On Create View");
		View view = inflater.inflate(R.layout.learn_tab_shuffle_frag, container, false);
		wordsSeenCount = 0;

		// Only the first three entries are counted, and any value of 0 or more counts as seen.
		for(int i = 0; i < 3; i++){
			if(seenWords[i] >= 0){
				wordsSeenCount++;
			}
		}

		// With fewer than two seen words only two cards are used and the third is hidden. For
		// example, seen {4,-1,-1} gives one seen word, two cards and one filler.
		if(wordsSeenCount < 2){
			view.findViewById(R.id.flickImage3).setVisibility(View.GONE);
			wordsToFindCount = 2;
		}else{
			wordsToFindCount = 3;
		}
		makeRandomList();
		// Must run before the cards are filled below, and it can raise wordsSeenCount by adding
		// filler words.
		loadData(container.getContext(), seenWords, wordsToFindCount);

		// All three cards are bound even when the third is hidden; only cards 1 to
		// wordsToFindCount get content.
		displayViewArray[1].setimage((ImageView) view.findViewById(R.id.wsimageView1), 1);
		displayViewArray[2].setimage((ImageView) view.findViewById(R.id.wsimageView2), 2);
		displayViewArray[3].setimage((ImageView) view.findViewById(R.id.wsimageView3), 3);
		displayViewArray[1].tv = (TextView) view.findViewById(R.id.wsword1);
		displayViewArray[2].tv = (TextView) view.findViewById(R.id.wsword2);
		displayViewArray[3].tv = (TextView) view.findViewById(R.id.wsword3);
		displayViewArray[1].ans = (TextView) view.findViewById(R.id.wsword1ans);
		displayViewArray[2].ans = (TextView) view.findViewById(R.id.wsword2ans);
		displayViewArray[3].ans = (TextView) view.findViewById(R.id.wsword3ans);
		displayViewArray[1].ansLayout = (LinearLayout) view.findViewById(R.id.wsword1ansLayout);
		displayViewArray[2].ansLayout = (LinearLayout) view.findViewById(R.id.wsword2ansLayout);
		displayViewArray[3].ansLayout = (LinearLayout) view.findViewById(R.id.wsword3ansLayout);

		for(int i = 1; i <= wordsToFindCount; i++){
			Integer pos = randomList.get(i-1);
			displayViewArray[i].image.setImageDrawable(displayDataArray[pos].mBm);
			displayViewArray[i].tv.setText(displayDataArray[pos].origin);
			displayViewArray[i].ans.setText(displayDataArray[pos].trans);
			// The text view's tag holds the data slot shown on this card, which clickListener
			// compares against the prompt.
			displayViewArray[i].tv.setTag(pos);
			displayViewArray[i].pos = displayDataArray[pos].pos;
			displayViewArray[i].ansLayout.setVisibility(View.INVISIBLE);
		}

		ivSpeaker = (ImageView) view.findViewById(R.id.speaker);
		ivSpeaker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The speaker stays silent once every round is done. Its replay is forced, so it
				// plays even when the ringer mode or app sound setting would mute playAutoSound.
				if(currGuessWord <= wordsSeenCount){
					if(pageType.equals("Check1") && LearnTabFrag.blockAnimation){
							Utils.toastLong(getResources().getString(R.string.shuffle_press_start));
							return;
						}else{
							playAutoSound(displayDataArray[(randomWordList.get(currGuessWord - 1))].soundfile, false, true);
						}
					}
				}
		});

		tvGuessWord = (TextView) view.findViewById(R.id.GuessWord);
		// LearnTabFrag.currentWordCount mirrors the guess index so the parent tab can read it.
		currGuessWord = 1;
		LearnTabFrag.currentWordCount = currGuessWord;
		tvGuessWord.setText(displayDataArray[(randomWordList.get(currGuessWord - 1))].trans);
		tvGuessWord.setVisibility(View.VISIBLE);
		
		// In "Check1" the prompt is heard rather than read, so the text prompt is hidden and the
		// current sound is published to LearnTabFrag.
		if(pageType.equals("Check1")){
			tvGuessWord.setVisibility(View.GONE);
			ivSpeaker.setVisibility(View.VISIBLE);
			LearnTabFrag.soundURL = displayDataArray[(randomWordList.get(currGuessWord - 1))].soundfile;
		}
				
		return view;
	}

	/**
	 * Restarts the rounds: restores the source text that answered cards overwrote and repaints the
	 * cards in the current randomList order with answers hidden.
	 */
	public void resetSounds(){
		currGuessWord = 1;
		for(int i = 1; i <= wordsToFindCount; i++){
			displayDataArray[i].origin = displayDataArray[i].originSav;
		}
		for(int i = 1; i <= wordsToFindCount; i++){
			Integer pos = randomList.get(i-1);
			displayViewArray[i].image.setImageDrawable(displayDataArray[pos].mBm);
			displayViewArray[i].tv.setText(displayDataArray[pos].origin);
			displayViewArray[i].ans.setText(displayDataArray[pos].trans);
			displayViewArray[i].tv.setTag(pos);
			displayViewArray[i].pos = displayDataArray[pos].pos;
			displayViewArray[i].ansLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Resets the rounds, picks a new prompt order and plays the first prompt without forcing, so
	 * the ringer mode and app sound setting still apply; it also releases the tap lock.
	 */
	public void startSounds(){
		resetSounds();	
		Collections.shuffle(randomWordList);
		tvGuessWord.setText(displayDataArray[(randomWordList.get(currGuessWord - 1))].trans);
		playAutoSound(displayDataArray[(randomWordList.get(currGuessWord - 1))].soundfile, false, false);
		animationFinished = true;
	}

	// This is the onClick for the image view. Note that tag is used to hold its position in the array as well as its 
	// position in the view list

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Taps are ignored after the last round, while the cards are moving, or while "Check1"
			// is blocked by the parent tab.
			if(currGuessWord > wordsSeenCount || !animationFinished || (pageType.equals("Check1") && LearnTabFrag.blockAnimation)){
				return;
			}
			
			// Two tags are involved: the image tag gives the card number and the text tag gives
			// the data slot that the card shows now.
			Integer vpos = (Integer) v.getTag();
			TextView tv = displayViewArray[vpos].tv;
			TextView ans = displayViewArray[vpos].ans;
						
			LinearLayout ansLayout = displayViewArray[vpos].ansLayout;
			Integer dataPos = (Integer) tv.getTag();
			// A tap is correct when the prompt text equals the translation of the data slot on the
			// tapped card.
			if(tvGuessWord.getText().equals(displayDataArray[dataPos].trans)){
				db.updateCheckFlag(displayDataArray[dataPos].wordId, langId, displayDataArray[dataPos].checkFlag);
				playAutoSound("okeff.mp3", true, false);
				// Locks taps until animationGrowcListener ends the move.
				animationFinished = false;
				flipImageText((ImageView) v, tv, ans, ansLayout);
			}else{
				playAutoSound("err.mp3", true, false);
				Utils.vibrate(MainActivity.vibrateMin, v.getContext());
				wobbleImageText((ImageView) v, tv, ans);
			}
		}
	};

	/**
	 * Ends the first half of the flip: swaps the card text to the translation, then starts the
	 * second half of the flip.
	 */
	Animation.AnimationListener animationFlipInListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			Integer pos = (Integer) tvGlobal.getTag();
			tvGlobal.setText(displayDataArray[(pos)].trans);
			// Storing the translation in origin marks the word as answered; the shrink listener
			// relies on origin equal to trans to keep its answer line visible.
			displayDataArray[(pos)].origin = displayDataArray[(pos)].trans;

			// On the last round the answer line is shown here, because no reshuffle follows.
			if(currGuessWord == wordsSeenCount){
				tvLayoutGlobal.setVisibility(View.VISIBLE);
			}
			ivGlobal.startAnimation(imageAnimcationFlipOut);
			tvGlobal.startAnimation(textAnimcationFlipOut);
			tvansGlobal.startAnimation(textAnimcationFlipOut);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	/**
	 * Ends the flip: moves to the next round, or, after the last one, notifies the host and leaves
	 * the cards still.
	 */
	Animation.AnimationListener animationFlipOutListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			currGuessWord++;
			LearnTabFrag.currentWordCount = currGuessWord;
			if(currGuessWord > wordsSeenCount){
				mCallback.onFlashArrow();
				return;
			}
			// Only the images carry the shrink listener; the text animations shrink alongside
			// them.
			for(int i = 1; i <= wordsToFindCount; i++){
				displayViewArray[i].image.startAnimation(imageAnimcationShrink);
				displayViewArray[i].tv.startAnimation(textAnimcationShrink);
				displayViewArray[i].ans.startAnimation(textAnimcationShrink);	
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	/**
	 * At the middle of a move the cards swap places while shrunk: data slots are reassigned and
	 * every view is retagged before growing again.
	 */
	Animation.AnimationListener animationShrinkListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			Collections.shuffle(randomList);
			for(int i = 1; i <= wordsToFindCount; i++){
				Integer j = randomList.get(i-1);
				displayViewArray[i].image.setImageDrawable(displayDataArray[j].mBm);
				displayViewArray[i].tv.setText(displayDataArray[j].origin);
				displayViewArray[i].ans.setText(displayDataArray[j].originSav);
				// Answered words keep their answer line visible, showing the source text under the
				// translation.
				if(displayDataArray[j].origin.equals(displayDataArray[j].trans)){
					displayViewArray[i].ansLayout.setVisibility(View.VISIBLE);
				}else{
					displayViewArray[i].ansLayout.setVisibility(View.INVISIBLE);
				}
				displayViewArray[i].tv.setTag(j);
				displayViewArray[i].image.startAnimation(imageAnimcationGrow);
				displayViewArray[i].tv.startAnimation(textAnimcationGrow);
				displayViewArray[i].ans.startAnimation(textAnimcationGrow);
			}
			// The grow listener is attached only for this move and detaches itself when it ends.
			imageAnimcationGrow.setAnimationListener(animationGrowcListener);
		}
		@Override
		public void  onAnimationRepeat(Animation animation) {
		}
	};

	Animation.AnimationListener animationGrowcListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// Shows the next prompt only now that the cards are in place; in "Check1" it also
			// publishes and plays that word's sound.
			tvGuessWord.setText(displayDataArray[(randomWordList.get(currGuessWord - 1))].trans);
			animationFinished = true;
			imageAnimcationGrow.setAnimationListener(null);
			if(pageType.equals("Check1")){
				LearnTabFrag.soundURL = (displayDataArray[(randomWordList.get(currGuessWord - 1))].soundfile);
				playAutoSound(displayDataArray[(randomWordList.get(currGuessWord - 1))].soundfile, false, false);
			}
		}
		@Override
		public void  onAnimationRepeat(Animation animation) {
		}
	};

	// Flash Code
	private void flipImageText(ImageView iv, TextView tv, TextView ans, LinearLayout ansLayout){
		ivGlobal = iv;
		tvGlobal = tv;
		tvansGlobal = ans;
		tvLayoutGlobal = ansLayout;

		// The 400 ms NewWordDelay start offset holds the shrink back, so the flipped card stays
		// readable for a moment before the cards move.
		imageAnimcationShrink.setStartOffset(NewWordDelay);
		textAnimcationShrink.setStartOffset(NewWordDelay);
		ivGlobal.startAnimation(imageAnimcationFlipIn);
		tvGlobal.startAnimation(textAnimcationFlipIn);
		tvansGlobal.startAnimation(textAnimcationFlipIn);
	}

	// Wobble Code
	private void wobbleImageText(ImageView iv, TextView tv, TextView ans){
		ivGlobal = iv;
		tvGlobal = tv;
		tvansGlobal = ans;
		// One wobble Animation runs on all three views, and it has no listener, so a wrong tap
		// never changes state.
		ivGlobal.startAnimation(imageAnimcationWobble);
		tvGlobal.startAnimation(imageAnimcationWobble);
		tvansGlobal.startAnimation(imageAnimcationWobble);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnCheckTabActionListener; otherwise attaching fails
			// with a ClassCastException.
			mCallback = (OnCheckTabActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement OnHeadlineSelectedListener");
		}
	}

	// Loads the seen words, then fills the remaining slots with words from the database

	private void loadData(Context context, int[] seen, int num){
		// Fills data slots from 1 upward: first every seen row in array order, then filler words
		// until num slots are used. For example, seen {5,-1,8} with num 3 loads rows 5 and 8 into
		// slots 1 and 2, then one filler into slot 3.
		int source = 1; int pos = 1;

		while(source <= seenWords.length){
			if(seen[source - 1] != -1){ // was there one
				cat_vocab_cursor.moveToPosition(seen[source - 1]);
				loadDataArray(pos, cat_vocab_cursor,context);
				pos++;
			}
			source++;    
		}

		String checkTo = "0";
		// Each filler is tried from up to three sources in turn: seen-or-learned words of this
		// category, then the same query with category "0", then the category's general vocabulary.
		for(int j = 1; pos <= num; j++){
			cat_vocab_cursor_new  =  db.getCatVocabSeenOrLearned(catId, langId);
			// Counted as a prompt round for now; it is taken back below if the word comes from the
			// last source.
			wordsSeenCount++;
			if(cat_vocab_cursor_new.getCount() != 0){
				checkTo = getColumnString("word_id", cat_vocab_cursor_new);
				// getCheckWord leaves the cursor on the chosen row, which is the row loadDataArray
				// later copies.
				checkTo = getCheckWord(checkTo, cat_vocab_cursor_new);
			}
			if(wordCheckList.contains(checkTo) || cat_vocab_cursor_new.getCount() == 0){
				cat_vocab_cursor_new.close();
				cat_vocab_cursor_new  =  db.getCatVocabSeenOrLearned("0", langId);
				if(cat_vocab_cursor_new.getCount() != 0){
					checkTo = getColumnString("word_id", cat_vocab_cursor_new);
					checkTo = getCheckWord(checkTo, cat_vocab_cursor_new);	
				}
			}

			if(wordCheckList.contains(checkTo) || cat_vocab_cursor_new.getCount() == 0){
				wordsSeenCount--;
				cat_vocab_cursor_new.close();
				// The last source is used even if its pick is still a duplicate, and its word is
				// not counted as a prompt round.
				cat_vocab_cursor_new  =  db.getCatVocab(catId, langId);
				checkTo = getColumnString("word_id", cat_vocab_cursor_new);
				checkTo = getCheckWord(checkTo, cat_vocab_cursor_new);	
			}

			loadDataArray(pos, cat_vocab_cursor_new, context);
			pos++;
			cat_vocab_cursor_new.close();
			// j counts filler words from 1, so it can differ from the slot pos just filled.
			displayDataArray[j].selectedWord = false;
		}  
	}

	/**
	 * Tries up to 15 random rows for a word id not yet loaded and may still return a duplicate. It
	 * leaves the cursor on the last row tried, and the cursor must have rows whenever checkTo is
	 * already listed, because Random.nextInt rejects a bound of zero.
	 */
	private String getCheckWord(String checkTo, Cursor cursor){
		// Picks a random word not yet in the list, giving up after 15 tries
		Random r = new Random();
		for(int i = 0; i < 15 && wordCheckList.contains(checkTo); i++){
			cursor.moveToPosition(r.nextInt(cursor.getCount())); 
			checkTo = getColumnString("word_id", cursor);
		}
		return checkTo;
	}

	private void playAutoSound(String filename, Boolean repeat, Boolean force){
		Context context = App.getAppContext();

		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Plays only when the ringer mode is normal and the app sound setting is on, unless force
		// bypasses both checks.
		if(((am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) && Utils.app_sound) || force){
			Utils.playAudio(filename, context, repeat);
		}
	}

	private void loadAnimations(){
		imageAnimcationFlipIn = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_middle);
		// Only the image animations carry listeners, so the animation chain is driven by the image
		// views.
		imageAnimcationFlipIn.setAnimationListener(animationFlipInListener);
		imageAnimcationFlipOut = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_middle);
		imageAnimcationFlipOut.setAnimationListener(animationFlipOutListener);

		textAnimcationFlipIn = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_middle);
		textAnimcationFlipOut = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_middle);

		imageAnimcationWobble = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_wobble);

		imageAnimcationShrink = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_center);
		imageAnimcationShrink.setAnimationListener(animationShrinkListener);
		imageAnimcationGrow = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_center);

		textAnimcationShrink = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_center);
		textAnimcationGrow = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_center);
	}

	/**
	 * Reads the column by name from the cursor's current row.
	 */
	private String getColumnString(String column_name, Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(column_name));
	}

	private Integer getColumnInt(String column_name, Cursor cursor){
		return cursor.getInt(cursor.getColumnIndex(column_name));
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.v("Frag Destroy","destroying Flick");
	}
}
