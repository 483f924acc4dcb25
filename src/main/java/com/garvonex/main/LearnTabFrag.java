/*
 * Runs the learning tab. It loads the rows for the chosen category or phrase list, lays them out
 * as a sequence of word pages and check pages, and shows them in a ViewPager with an underline
 * indicator and left, right and action buttons. setInitState queries the database and builds the
 * static pageArray, which MyAdapter reads to choose the fragment class and arguments for each
 * position. Page selections, button presses and tab visibility lead into playSoundAndSetSeen and
 * moveToNext, which mark rows as seen, play the row's audio and ask the host activity to refresh
 * its other tabs. Most state is static, so the adapter, the listeners and this fragment share one
 * cursor, one page list and the flags. setInitState must run before the pager gets its adapter or
 * is notified of a change.
 */
package com.garvonex.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvonex.R;
import com.garvonex.classes.App;
import com.garvonex.classes.CursorPersist;
import com.garvonex.classes.DBAccess;
import com.garvonex.classes.Utils;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Hosts the pager; its lifecycle callbacks, listeners and the nested adapter all work on the
 * static fields below.
 */
public class LearnTabFrag extends Fragment {

    /**
     * Passed to both database queries and saved for restore; in phrase mode its length is taken as
     * the number of phrases when sizing the page list.
     */
    private static String[] wordArray;

    /**
     * Values of the word_id column from getPhraseWordIds for the phrase being shown; compared with
     * seen_word_set to decide when the whole phrase counts as seen.
     */
    private Set<String> word_set = new HashSet<>();
    /**
     * vocab_id values shown so far in the current phrase; cleared whenever a word page from a
     * different phrase is shown.
     */
    private Set<String> seen_word_set = new HashSet<>();
    /**
     * Three slots indexed by a word page's row mod 3, each holding the last row recorded in that
     * slot, or -1. Each page fragment receives it as "count", and it is saved across restarts.
     * Example: recording row 4 writes 4 into slot 1.
     */
    private static int[] seenWords;

    /**
     * Rows for the current category or phrase list; word pages refer to it by row position, and
     * playSoundAndSetSeen repositions it on every word page.
     */
    private static Cursor cat_vocab_cursor;
    private static String sound_pack_url;

    private static  UnderlinePageIndicator mIndicator;
    private static  ViewPager mPager;

    public static String soundURL;
    /**
     * This holds the Cursor object, which stores the word positions
     */
    private CursorPersist pCursor;

    private static String catId;
    private static String langId;

    /**
     * Start offset in milliseconds for the button message animation.
     */
    private static final Integer ANI_DELAY = 200;

    /**
     * Database handler used here
     */
    private static DBAccess db;

    /**
     * One entry of the page list. Type is "Page" for a word, "Check" then "Check1" after each
     * group in category mode, or "Check2" after each phrase; pos1 is the cursor row a word page
     * shows, and phrase_id is set only on "Check2" entries.
     */
    public static class PageClass {

        private Integer pos1 = -1;
        private String Type = "Page";
        private String phrase_id = "";
    }
    private static Integer noRows;
    private static PageClass[] pageArray;
    /**
     * Index of the last page, so the pager holds noPages+1 pages; pageArray may keep spare entries
     * past it.
     */
    private static Integer noPages;
    /**
     * The fragment most recently created by getItem.
     */
    private static Fragment frag;

    /**
     * Phrase id of the last word page shown in phrase mode; resetting it to empty makes the next
     * word page start a fresh seen set.
     */
    private static String last_phrase_id = "";
    /**
     * Set true whenever a word or check page is shown, and false only by the start press on a
     * "Check1" page.
     */
    public static Boolean blockAnimation = true;
    public static Integer currentWordCount = 0;
    /**
     * When false, the next page selection neither plays audio nor records the page in seenWords;
     * it is cleared for restores, jumps and list updates, and set back to true after each
     * selection.
     */
    private static Boolean playSound = true;
    private static Button nextButton = null;
    /**
     * Whether the current "Check2" answer has been accepted; until it is, the action button checks
     * rather than moving on.
     */
    private static Boolean correct = false;

    /**
     * Set when a "Check1" page is shown, so that the first press of the action button starts the
     * check's sounds instead of moving on.
     */
    private static Boolean startFlag = false;

    /**
     * Shows the continue message with the same delayed animation as the start message; it leaves
     * the button's tag alone, so a press is still handled by the type of the check page that last
     * set it.
     */
    public void flashArrow()
    {

        nextButton.setText(App.getResourcesStatic().getString(R.string.continueMessage));
        Animation ani = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.messageanim);
        ani.setStartOffset(ANI_DELAY);
        nextButton.startAnimation( ani );
        nextButton.setVisibility(View.VISIBLE);

    }

    /**
     * A fresh start reads the ids from the arguments; a restore reads them from saved state and
     * suppresses audio for the first selection after the pager is rebuilt. The page list is
     * rebuilt here, so pageArray and the cursor exist before onViewCreated gives the pager its
     * adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null ) {
            catId = getArguments().getString("catId");
            langId = getArguments().getString("langId");
            wordArray = getArguments().getStringArray("wordlist");
        }
        else{
            catId = savedInstanceState.getString("catId");
            langId = savedInstanceState.getString("langId");
            wordArray = savedInstanceState.getStringArray("wordlist");
            playSound = false;
        }
        setHasOptionsMenu(true);

        // Reuses the activity's database handler when it has one, and opens its own otherwise.
        db = MainActivity.db;
        if ( db == null )
            db = new DBAccess(getActivity(), MainActivity.DATABASE_VERSION );
        pCursor = CursorPersist.getInstance(getActivity());
        setInitState();
        // The page build resets seenWords, so the saved slots are put back after it.
        if ( savedInstanceState != null )
            seenWords = savedInstanceState.getIntArray("count");

    }

    /**
     * Creates page fragments from the static page list, which must be rebuilt before
     * notifyDataSetChanged is called.
     */
    public static class MyAdapter extends FragmentStatePagerAdapter {

        private Fragment mCurrentFragment;
        ArrayList<Fragment> oPooledFragments;
        FragmentManager oFragmentManager;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            this.oFragmentManager = fm;
        }

        @Override
        public int getCount() {
            // noPages is the last index, so the count is one more.
            return noPages+1;
        }

        /**
         * The page type picks the class: "Page" gives FlickLearnFrag, "Check2" gives
         * CheckPhraseLearnFrag, and "Check" and "Check1" both give CheckLearnFrag. Each fragment
         * gets its position, the ids, its type, its cursor row and the seenWords values current
         * when getItem runs.
         */
        @Override
        public Fragment getItem(int position) {

            Bundle args = new Bundle();

            if ( pageArray[position].Type.equals("Page") ) {
                frag = new FlickLearnFrag();
            }
            else
                if ( pageArray[position].Type.equals("Check2") ) {
                    frag = new CheckPhraseLearnFrag();
                }
                else {
                    frag = new CheckLearnFrag();
                }

            args.putInt("position",position);
            args.putString("catId",catId);
            args.putString("langId",langId);
            args.putString("pagetype",pageArray[position].Type);
            args.putInt("cursorpos",pageArray[position].pos1);
            args.putIntArray("count",seenWords);

            frag.setArguments(args);

            return frag;
        }

        /**
         * Returns POSITION_NONE for any fragment the manager still holds, so notifyDataSetChanged
         * rebuilds every page with fresh arguments instead of keeping pages built from the old
         * list or old seen slots.
         */
        @Override
        public int getItemPosition(Object object) {
            Fragment fragment = (Fragment) object;
            oPooledFragments = new ArrayList<Fragment>(oFragmentManager.getFragments());
            if(oPooledFragments.contains(fragment)){
                return POSITION_NONE;
            }else{
                return POSITION_UNCHANGED;
            }
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        /**
         * Records the fragment on screen so the action button can call into it, casting by the tag
         * of the selected check page.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

    }

    /**
     * Category layout: each group of three word pages is followed by a "Check" and a "Check1"
     * page, so noPages = ((rows+2)/3)*2 + rows - 1. Example with 4 rows: noPages is 7; pages 0 to
     * 2 show rows 0 to 2, pages 3 and 4 are checks, page 5 shows row 3, and pages 6 and 7 become
     * the closing checks.
     */
    private void createCheckPages() {

        int i;
        Integer j;

        noRows = cat_vocab_cursor.getCount();
        pageArray = new PageClass[ (noPages = ((noRows+2)/3)*2 + noRows - 1) + 2 ];

        for ( i = 0; i <= noPages+1; ++i ) {
            pageArray[i] = new PageClass();
        }

        // j counts the check pages passed, so i-j is the cursor row of a word page; a check
        // position fills two slots, hence the extra ++i.
        j = 0;
        for ( i = 0; i <= noPages-1; ++i ) {

            if ( !isCheckPage(i) ) {
                pageArray[i].Type = "Page";
                pageArray[i].pos1 = i-j;
            }
            else {
                j += 2;
                pageArray[i].Type = "Check";
                ++i;
                pageArray[i].Type = "Check1";
            }

        }

        // When the last group has fewer than three words, the closing check pair overwrites the
        // last two slots. With 3 rows, noPages is 4 and positions 3 and 4 are already checks, so
        // nothing changes.
        if ( !isCheckPage(noPages-1) ) {
            pageArray[noPages-1].Type = "Check";
            pageArray[noPages].Type = "Check1";
        }

        seenWords = new int[]{-1,-1,-1};
    }

    /**
     * Phrase layout: each row gets a word page and each phrase is followed by a "Check2" page.
     * Example: rows A/v1, A/v2, B/v3 with two phrases give noPages 4 and pages row 0, row 1,
     * Check2 for A, row 2, Check2 for B.
     */
    private void createPhraseWordPages()
    {
        noRows = cat_vocab_cursor.getCount();
        int i;
        Integer dupCount = 0;
        Integer phraseCount = 0;
        Integer wordCount = wordArray.length;
        pageArray = new PageClass[ (noPages = noRows + wordCount - 1) + 1 ];

        for ( i = 0; i <= noPages; ++i ) {
            pageArray[i] = new PageClass();
        }

        cat_vocab_cursor.moveToFirst();
        String lastPhraseId = getColumnString("word_id", cat_vocab_cursor);
        String currPhraseId;
        String currWordId;
        String lastWordId = "";
        for ( i = 0; i < noPages; ++i )
        {

            currPhraseId = getColumnString("word_id", cat_vocab_cursor);
            currWordId = getColumnString("vocab_id", cat_vocab_cursor);

            // Same phrase, so this is a word page. i - phraseCount is the cursor's row, because
            // the cursor moves only on word steps. A vocab_id repeated from the previous row
            // raises dupCount, so that row overwrites the previous slot instead of taking a new
            // one.
            if ( currPhraseId.equals(lastPhraseId) )
            {
                pageArray[i].Type = "Page";
                if ( lastWordId.equals(currWordId) )
                    ++dupCount;
                pageArray[i-dupCount].pos1 = i - phraseCount;
                // The cursor stays on the last row so the closing check can read its phrase and
                // position.
                if ( !cat_vocab_cursor.isLast() )
                    cat_vocab_cursor.moveToNext();
                lastPhraseId = currPhraseId;
                lastWordId = currWordId;
            }
            else
            {
                // The phrase changed: this step emits the check for the previous phrase without
                // moving the cursor, so the next step shows the current row as the first word of
                // the new phrase.
                pageArray[i-dupCount].Type = "Check2";
                pageArray[i-dupCount].phrase_id = lastPhraseId;
                ++phraseCount;
                pageArray[i-dupCount].pos1 = i-phraseCount;
                lastPhraseId = getColumnString("word_id", cat_vocab_cursor);
                lastWordId = "";
            }

        }
        // Drops the slots saved by repeated words; the final slot becomes the check for the last
        // phrase, with the cursor's row as pos1.
        noPages = noPages - dupCount;
        pageArray[noPages].Type = "Check2";
        pageArray[noPages].phrase_id = getColumnString("word_id", cat_vocab_cursor);
        pageArray[noPages].pos1 = cat_vocab_cursor.getPosition();

        cat_vocab_cursor.moveToFirst();
        seenWords = new int[]{-1,-1,-1};
    }

    private String getColumnString(String name, Cursor curs)
    {
        // Reads the named column from the cursor's current row.
        return curs.getString(curs.getColumnIndex(name));
    }

    /**
     * Tasks here sets up the initial state of the fragment
     */
    private void setInitState(){

        // Category mode and phrase mode use different queries and layouts; either way the page
        // list is rebuilt and seenWords is reset.
        if ( MainActivity.CATEGORY_ACTIVE )
        {
            cat_vocab_cursor = db.getCatsList(catId, langId, wordArray);
            createCheckPages();
        }
        else
        {
            cat_vocab_cursor = db.getPhraseWordsList(catId, langId, wordArray);
            createPhraseWordPages();
        }

        // Hands the new cursor to the CursorPersist instance obtained in onCreate.
        pCursor.setSharedCursor(cat_vocab_cursor);
    }

    /**
     * True for positions 3, 4, 8, 9, 13, 14 and so on: the fourth and fifth slots of each cycle of
     * five.
     */
    private Boolean isCheckPage( Integer pos ){
        return ( (pos+1) % 5 == 0 || (pos+2) % 5 == 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.learn_tab_frag, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        nextButton = (Button)view.findViewById(R.id.contButton);

        mPager = (ViewPager) view.findViewById(R.id.flickLearnViewPager);

        // The adapter reads pageArray at once, so the page list must already be built, which
        // onCreate does.
        mPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        mIndicator = (UnderlinePageIndicator)view.findViewById(R.id.indicator1);
        // Page changes are listened to on the indicator, which passes on the events of the pager
        // it is bound to.
        mIndicator.setViewPager(mPager);
        mIndicator.setFades(false);

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Audio and seen marking run only while playSound is set; restores, jumps and list
                // updates clear it for one selection.
                if ( playSound ) {
                    playSoundAndSetSeen(position);
                    if ( pageArray[position].Type.equals("Page") )
                        seenWords[Utils.mod(pageArray[position].pos1,3)] = pageArray[position].pos1;
                }

                // A "Check" page hides the action button until the user reaches the "Check1" page
                // that follows it.
                if ( pageArray[position].Type.equals("Check") )  {
                    nextButton.setVisibility(View.INVISIBLE);
                    startFlag = false;
                    blockAnimation = true;
                }
                else
                    if ( pageArray[position].Type.equals("Check1") )  {
                        nextButton.setText(App.getResourcesStatic().getString(R.string.startMessage));
                        Animation ani = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.messageanim);
                        ani.setStartOffset(ANI_DELAY);
                        nextButton.startAnimation( ani );
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setTag(pageArray[position].Type);
                        startFlag = true;
                        blockAnimation = true;
                    }

                // "Check2" shows the check message and clears the accepted state for the new
                // answer.
                if ( pageArray[position].Type.equals("Check2") )  {
                    nextButton.setText(App.getResourcesStatic().getString(R.string.checkMessage));
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setTag(pageArray[position].Type);
                    correct = false;
                }

                // Set back to true so that later swipes play audio again.
                playSound = true;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        /* Left click button */
        final View leftView = view.findViewById(R.id.goLeft);
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the first page the left button switches to tab 0; otherwise it records the
                // previous word page in seenWords before moving back to it.
                Integer count = mPager.getCurrentItem();
                if ( count != 0 ) {
                    if ( pageArray[count-1].Type.equals("Page") )
                        seenWords[Utils.mod(pageArray[count-1].pos1,3)] = pageArray[count-1].pos1;
                    mIndicator.setCurrentItem(count - 1);
                }
                else {
                    mCallback.setCurrentTab(0);
                }
            }

        });

        /* Right click button */
        final View rightView = view.findViewById(R.id.goRight);
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToNext();
            }

        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag holds the type of the last check page selected; with no tag, a press is
                // handled as "Check1".
                String buttonType = (String)v.getTag();

                if ( buttonType == null )
                    buttonType = "Check1";

                if ( buttonType.equals("Check1") ) {
                    // The first press on "Check1" starts the current CheckLearnFrag's sounds and
                    // hides the button; any press after startFlag is cleared moves on.
                    if ( startFlag ) {
                        ((CheckLearnFrag)((MyAdapter)mPager.getAdapter()).getCurrentFragment()).startSounds();
                        startFlag = false;
                        blockAnimation = false;
                        nextButton.setVisibility(View.INVISIBLE);
                    }
                    else
                        moveToNext();
                }
                else
                    if ( buttonType.equals("Check2") ) {
                        // Presses on "Check2" ask the current CheckPhraseLearnFrag to check the
                        // answer; once it returns true the button shows the continue message, and
                        // the next press moves on.
                        if ( !correct ) {
                            correct = ((CheckPhraseLearnFrag)((MyAdapter)mPager.getAdapter()).getCurrentFragment()).checkAns();
                            if ( correct ) {
                                nextButton.setText(App.getResourcesStatic().getString(R.string.continueMessage));
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            moveToNext();
                        }
                    }
            }

        });

    }

    /**
     * On the last page this switches to tab 2; otherwise it records the next word page in
     * seenWords before the pager advances.
     */
    private void moveToNext()
    {
        Integer count = mPager.getCurrentItem();
        if ( count.intValue() != noPages ) {
            if ( pageArray[count+1].Type.equals("Page") )
                seenWords[Utils.mod(pageArray[count+1].pos1,3)] = pageArray[count+1].pos1;
            mIndicator.setCurrentItem(count+1);
        }
        else {
            mCallback.setCurrentTab(2);
        }
    }

    /**
     * When this tab becomes visible, records and plays the current page, then calls
     * notifyDataSetChanged so that getItemPosition rebuilds the pages with the current seenWords.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Integer currPos = mPager.getCurrentItem();
            seenWords[Utils.mod(pageArray[currPos].pos1,3)] = pageArray[currPos].pos1;
            mPager.getAdapter().notifyDataSetChanged();
            playSoundAndSetSeen(currPos);
            playSound = true;
        }
    }

    /**
     * Refills word_set from getPhraseWordIds for the given phrase, then closes that cursor.
     */
    private void create_phrase_word_set(String id) {

        Cursor phrase_words_cursor = db.getPhraseWordIds(id);
        phrase_words_cursor.moveToFirst();
        word_set.clear();
        while (!phrase_words_cursor.isAfterLast()) {
            String word_id = phrase_words_cursor.getString(phrase_words_cursor.getColumnIndex("word_id"));
            word_set.add(word_id);
            phrase_words_cursor.moveToNext();
        }
        phrase_words_cursor.close();
    }

    /**
     * Plays the word audio file and sets the seen flags
     * @param currPos pager position
     */
    private void playSoundAndSetSeen(Integer currPos) {

        String full_phrase_id;

        // Only word pages play audio; on any other page, a playing clip is stopped when app sound
        // is on.
        if ( pageArray[currPos].Type.equals("Page") )
        {
            nextButton.setVisibility(View.INVISIBLE);
            blockAnimation = true;
            cat_vocab_cursor.moveToPosition(pageArray[currPos].pos1);

            full_phrase_id = cat_vocab_cursor.getString(cat_vocab_cursor.getColumnIndex("word_id"));

            // Category mode flags the row's word as seen directly.
            if ( MainActivity.CATEGORY_ACTIVE )
                db.updateSeenFlag(full_phrase_id, langId, MainActivity.CATEGORY_ACTIVE);
            else
            {
                // Phrase mode flags the vocab item, then flags the whole phrase once the vocab ids
                // seen since entering it equal its word set. Example: for a set {v1, v2}, showing
                // v1 and then v2 flags the phrase on the second page.
                String vocab_id = cat_vocab_cursor.getString(cat_vocab_cursor.getColumnIndex("vocab_id"));
                db.updateSeenFlag(vocab_id, langId, true);
                // Entering a different phrase restarts the seen set and reloads the phrase's word
                // set, so a phrase whose set holds only this id is flagged at once.
                if ( !full_phrase_id.equals(last_phrase_id) )
                {
                    last_phrase_id = full_phrase_id;
                    seen_word_set.clear();
                    seen_word_set.add(vocab_id);
                    create_phrase_word_set(full_phrase_id);
                    if ( seen_word_set.equals(word_set) )
                        db.updateSeenFlag(full_phrase_id, langId, MainActivity.CATEGORY_ACTIVE);
                }
                else
                {
                    seen_word_set.add(vocab_id);
                    if (seen_word_set.equals(word_set))
                        db.updateSeenFlag(full_phrase_id, langId, MainActivity.CATEGORY_ACTIVE);
                }
            }

            // After flagging, plays the row's audio and asks the activity to refresh the review
            // and game tabs.
            sound_pack_url = cat_vocab_cursor.getString(cat_vocab_cursor
                    .getColumnIndex("sound_pack_url"));
            playAutoSound(sound_pack_url, getActivity());
            mCallback.onWordsReviewNeedUpdate();
            mCallback.onWordsGameNeedUpdate();

        } else if ( Utils.app_sound ) {
            Utils.stopAudio();
        }

    }

    /**
     * This plays the word audio file.
     * This checks the ringer mode and skips it if silent or on vibrate
     */
    private void playAutoSound(String url, Context context ) {

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Audio plays only in normal ringer mode with app sound on; silent and vibrate modes skip
        // it.
        switch( am.getRingerMode() ){
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if ( Utils.app_sound )
                    Utils.playAudio(url, context, false);
                break;
        }

    }

    /**
     * Jumps to a word without audio. In category mode pos is a row index, and each full group of
     * three before it adds two check pages: pos 4 gives (4/3)*2 = 2, so page 6. In phrase mode pos
     * is used as the page index.
     */
    public void gotoPos(int pos) {
        playSound = false;
        last_phrase_id = "";
        if ( MainActivity.CATEGORY_ACTIVE ) {
            Integer jumpSpace = (pos/3)*2;
            seenWords[Utils.mod(pageArray[jumpSpace+pos].pos1,3)] = pageArray[jumpSpace+pos].pos1;
            mPager.setCurrentItem(pos + jumpSpace);
        }
        else {
            Utils.logNew("Jump to phrase word pos ", Integer.valueOf(pos).toString());
            mPager.setCurrentItem(pos);
        }
    }

    /**
     * Switches to a new category or word list. It closes the old cursor, rebuilds the page list,
     * refreshes the adapter and returns to the first page without playing audio.
     */
    public void updateListview(String catId, String langId, String wordArray[])
    {

        Utils.log("Learn", "Update");

        last_phrase_id = "";

        this.catId = catId;
        this.langId = langId;

        // The old cursor is closed before setInitState replaces it.
        if ( LearnTabFrag.cat_vocab_cursor != null && !LearnTabFrag.cat_vocab_cursor.isClosed())
            LearnTabFrag.cat_vocab_cursor.close();

        this.wordArray = wordArray;

        setInitState();

        mPager.getAdapter().notifyDataSetChanged();
        playSound = false;
        mPager.setCurrentItem(0);

	}

    // Container Activity must implement this interface
    public interface OnLearnTabActionListener {
        /**
         * Called with 0 when leaving before the first page, and with 2 after the last page.
         */
        public void setCurrentTab(int newTabNum );
        public void resetMenu();
        /**
         * Called after each word page is shown, because its seen flag has just been updated.
         */
        public void onWordsReviewNeedUpdate();
        public void onWordsGameNeedUpdate();
    }
    /**
     * The host activity, set in onAttach and used for tab switches and refresh requests.
     */
    OnLearnTabActionListener mCallback;

    /**
     * The host activity must implement OnLearnTabActionListener; otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnLearnTabActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Asks the host activity to reset the menu.
        if ( menu != null )
            mCallback.resetMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Saves what onCreate needs to rebuild the same page list, plus the seen slots, which
        // onCreate puts back after the rebuild.
        super.onSaveInstanceState(savedInstanceState);

        /* Persist the page list info */
        savedInstanceState.putString("catId", catId);

        savedInstanceState.putString("langId", langId);

        savedInstanceState.putStringArray("wordlist",wordArray);

        savedInstanceState.putIntArray("count",seenWords);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
