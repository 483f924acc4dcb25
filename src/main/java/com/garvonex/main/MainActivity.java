/*
 * Builds the four tab fragments through a pager adapter that records each instantiated fragment in
 * tabs[], so the listener callbacks can reach a tab by its position and cast it. The category,
 * language, word list, database, preferences and category cursor are inherited fields that the
 * callbacks read and replace. Choosing a category or switching between words and phrases goes
 * through setCategory, which saves the choice and reloads every tab. Fragment callbacks about
 * learned words come back to reloadListAndLearn, which rebuilds the word list between the list and
 * learn updates.
 */
package com.garvonex.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvonex.R;
import com.garvonex.classes.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: holds the List, Learn, Review and Game tabs in a pager and passes the fragments'
 * callbacks on to each other.
 */
public class MainActivity extends MainExtension implements ListTabFrag.OnListTabActionListener,
        LearnTabFrag.OnLearnTabActionListener, ReviewTabFrag.OnReviewTabActionListener,
        GameTabFrag.OnGameTabActionListener, CheckLearnFrag.OnCheckTabActionListener,
        CheckPhraseLearnFrag.OnCheckPhraseTabActionListener {

    public static boolean isDebuggable = false;
    public static boolean devmode = false;
    public static int vibrateMin = 100;
    public static boolean markLearnedBackground = true;
    public static boolean showSpeakerForPhrases = true;
    public static boolean updateVocabwithPhrases = true;

    /**
     * Group ids tell menu item kinds apart in onOptionsItemSelected; a category item's id is its
     * cursor position, and an action item's id is its _id row value.
     */
    private static final int GROUP_ACTION = 1, GROUP_CATS = 2, GROUP_MODE = 3;
    /**
     * Order must match getItem: 0 List, 1 Learn, 2 Review, 3 Game; getCount is taken from its
     * length.
     */
    private static final int[] TAB_TITLES = {R.string.list_subtitle, R.string.learn_subtitle,
            R.string.review_subtitle, R.string.play_subtitle};
    /**
     * Indexed by pager position and filled only by instantiateItem.
     */
    private final Fragment[] tabs = new Fragment[4];
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied into Utils' statics before any tab is built.
        Utils.app_sound = prefs.getBoolean("pref_sound", true);
        Utils.app_vibrate = prefs.getBoolean("pref_vibrate", true);
        Utils.voices_list = prefs.getString("pref_voices", "male");
        // A recreated activity keeps the list it had; otherwise the list is built from the current
        // category.
        if (savedInstanceState == null || wordArray == null) {
            wordArray = getWordList();
        }
        setContentView(R.layout.main_act);
        getSupportActionBar().setSubtitle(CurrCatName);
        pager = (ViewPager) findViewById(R.id.pager);
        // With four pages a limit of 3 keeps every tab alive, so the entries in tabs[] stay
        // attached while other tabs are shown.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getItem runs only when the fragment manager has no fragment for that position;
                // later changes reach a fragment through its update methods, not its arguments.
                Fragment frag = position == 0 ? new ListTabFrag() : position == 1 ? new LearnTabFrag()
                        : position == 2 ? new ReviewTabFrag() : new GameTabFrag();
                Bundle args = new Bundle();
                args.putString(CAT_ID, CurrCatid);
                args.putString(LANG_ID, currLanguageId);
                args.putStringArray(WORD_LIST, wordArray);
                frag.setArguments(args);
                return frag;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a recreation super returns the restored fragment, so tabs[] points at it
                // rather than at a new instance.
                tabs[position] = (Fragment) super.instantiateItem(container, position);
                return tabs[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The Up arrow shows only on the List tab while a row is highlighted.
                setMenuHome(position == 0 && ListTabFrag.atLeastOneHighlighted());
            }
        });
        // Until the "first" preference is set, every launch opens the intro.
        if (prefs.getString("first", null) == null) {
            startActivity(new Intent(this, IntroTabsActivity.class).putExtra(LANG_ID, currLanguageId));
        }
    }

    /** The current category's words without a learned flag, or all of them when every word has one. */
    private String[] getWordList() {
        // The same category id is read as a word category or a phrase category depending on the
        // mode.
        Cursor cursor = CATEGORY_ACTIVE ? db.getCatVocab(CurrCatid, currLanguageId)
                : db.getPhrases(CurrCatid, currLanguageId);
        List<String> all = new ArrayList<String>();
        List<String> unlearned = new ArrayList<String>();
        // Starts before the first row whatever position the cursor was left at.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String wordId = cursor.getString(cursor.getColumnIndex("word_id"));
            all.add(wordId);
            // A null flag means unlearned, e.g. rows A (null) and B (1) give [A], while rows all
            // flagged give every id.
            if (cursor.isNull(cursor.getColumnIndex("word_learned_flag"))) {
                unlearned.add(wordId);
            }
        }
        cursor.close();
        return Utils.convertToStringArray(unlearned.isEmpty() ? all : unlearned);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(LANG_ID, currLanguageId);
        outState.putString(CAT_ID, CurrCatid);
        outState.putString(CAT_NAME, CurrCatName);
        outState.putStringArray(WORD_LIST, wordArray);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.add(R.string.action_search);
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ((ListTabFrag) tabs[0]).searchText(newText);
                return true;
            }
        });
        searchItem.setActionView(searchView);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SubMenu cats = menu.addSubMenu(CATEGORY_ACTIVE ? R.string.title_activity_sections_heading
                : R.string.title_activity_phrases_heading);
        // Each category gets its cursor position as item id, which onOptionsItemSelected moves the
        // cursor back to.
        cat_cursor.moveToPosition(-1);
        while (cat_cursor.moveToNext()) {
            cats.add(GROUP_CATS, cat_cursor.getPosition(), 0,
                    cat_cursor.getString(cat_cursor.getColumnIndex("Category")));
        }
        // The mode item is titled with the mode it switches to.
        if (getResources().getBoolean(R.bool.hasPhrases)) {
            menu.add(GROUP_MODE, 0, 0, CATEGORY_ACTIVE ? R.string.title_activity_phrases_heading
                    : R.string.title_activity_sections_heading);
        }
        Cursor actions = db.getActionMenu();
        actions.moveToPosition(-1);
        while (actions.moveToNext()) {
            menu.add(GROUP_ACTION, actions.getInt(actions.getColumnIndex("_id")), 0,
                    actions.getString(actions.getColumnIndex("menu_text")));
        }
        actions.close();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getGroupId()) {
            case GROUP_CATS:
                // The item id is the row position given in onCreateOptionsMenu.
                cat_cursor.moveToPosition(item.getItemId());
                setCategory();
                return true;
            case GROUP_MODE:
                // a pending undo is written in the mode it was made in
                ((ListTabFrag) tabs[0]).removeUndos(null);
                // The mode is saved so a restart opens the same one.
                CATEGORY_ACTIVE = !CATEGORY_ACTIVE;
                prefs.edit().putBoolean("catMode", CATEGORY_ACTIVE).commit();
                // The category list is swapped for the other mode's before setCategory reads the
                // current row.
                cat_cursor = CATEGORY_ACTIVE ? db.getCats(currLanguageId) : db.getPhraseCats(currLanguageId);
                setCategory();
                return true;
            case GROUP_ACTION:
                // Ids come from the action menu rows; an id other than 1 to 5 does nothing but is
                // still consumed.
                switch (item.getItemId()) {
                    case 1:
                        Utils.showAboutDlg(this);
                        break;
                    case 2:
                        Utils.showSupportDlg(this);
                        break;
                    case 3:
                        Utils.showCreditsDlg(this, pCursor.getCreditsCursor());
                        break;
                    case 4:
                        Utils.showGoPro(this);
                        break;
                    case 5:
                        startActivity(new Intent(this, IntroTabsActivity.class).putExtra(LANG_ID, currLanguageId));
                        break;
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Makes the category at cat_cursor's position the current one and reloads every tab for it. */
    private void setCategory() {
        // Both values are saved so a restart reopens this category.
        CurrCatid = cat_cursor.getString(cat_cursor.getColumnIndex("cat_id"));
        CurrCatName = cat_cursor.getString(cat_cursor.getColumnIndex("Category"));
        prefs.edit().putString("CurrCatid", CurrCatid).putString("CurrCatName", CurrCatName).commit();
        // The category's tracking date is stamped with the current time in milliseconds.
        db.updateTrackingDate(CurrCatid, System.currentTimeMillis(), CATEGORY_ACTIVE);
        getSupportActionBar().setSubtitle(CurrCatName);
        // The menu is rebuilt last so its category submenu and mode title match the new state.
        reloadListAndLearn();
        ReviewTabFrag.updateReview(CurrCatid, currLanguageId, true);
        onWordsGameNeedUpdate();
        invalidateOptionsMenu();
    }

    private void reloadListAndLearn() {
        ((ListTabFrag) tabs[0]).updateListview(CurrCatid, currLanguageId);
        // Rebuilt between the two updates so the learn tab gets the fresh unlearned ids.
        wordArray = getWordList();
        ((LearnTabFrag) tabs[1]).updateListview(CurrCatid, currLanguageId, wordArray);
    }

    @Override
    public void onWordSelected(int position) {
        ((LearnTabFrag) tabs[1]).gotoPos(position);
        // The learn page is positioned before the pager moves to it.
        pager.setCurrentItem(1);
    }

    @Override
    public void refreshmenu(Boolean isHighlighted) {
        setMenuHome(isHighlighted);
        invalidateOptionsMenu();
    }

    @Override
    public void setMenuHome(Boolean enabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    @Override
    public void resetMenu() {
        // Recomputed from the current tab, as in the page change listener.
        setMenuHome(pager.getCurrentItem() == 0 && ListTabFrag.atLeastOneHighlighted());
    }

    @Override
    public void onWordsReviewNeedUpdate() {
        ReviewTabFrag.updateReview(CurrCatid, currLanguageId, false);
    }

    @Override
    public void onWordsGameNeedUpdate() {
        ((GameTabFrag) tabs[3]).updateGame(CurrCatid, currLanguageId);
    }

    @Override
    public void onWordsLearnNeedUpdate(final String[] wordIdArray) {
        // Posted to the UI thread so the views are touched there whichever thread calls back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Kept as the current list, unlike onWordListTempChanged.
                wordArray = wordIdArray;
                ((LearnTabFrag) tabs[1]).updateListview(CurrCatid, currLanguageId, wordIdArray);
            }
        });
    }

    @Override
    public void onWordListTempChanged(String[] wordIdArray) {
        ((LearnTabFrag) tabs[1]).updateListview(CurrCatid, currLanguageId, wordIdArray);
    }

    @Override
    public void setCurrentTab(int newTabNum) {
        pager.setCurrentItem(newTabNum);
    }

    @Override
    public void onWordLearnedorUnlearned(String word_id, boolean update) {
        // Each of these callbacks does the same full reload of the list and learn tabs.
        reloadListAndLearn();
    }

    @Override
    public void onWordsLearnNeedUpdateSameList() {
        reloadListAndLearn();
    }

    @Override
    public void onRefreshListTab() {
        reloadListAndLearn();
    }

    @Override
    public void onFlashArrow() {
        ((LearnTabFrag) tabs[1]).flashArrow();
    }

    @Override
    public void onPhraseCheckButtonClick() {
    }
}
