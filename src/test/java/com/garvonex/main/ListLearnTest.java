/*
 * Robolectric tests for the list tab and the learn tab on the ten-word Animals category in
 * language 3. They cover rows, swipes with undo, selection highlights, search, the learn pager's
 * word and check pages, and the learned, seen and check-date values written to vocab_pack_status.
 * Input arrives as real MotionEvents sent to the decor view. Time moves forward by idling the main
 * looper in 20 ms steps and calling computeScroll on each shown ViewPager. Rows are read from the
 * static ListTabFrag.listView, and pages from the learn pager adapter's current fragment. status
 * looks up the stored values by word id so that each screen action can be matched to its database
 * write.
 */
package com.garvonex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvonex.R;
import com.garvonex.classes.Utils;
import com.garvonex.classes.ViewPagerFix;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

// List and learn jobs (J3-J8). A tall screen keeps all ten Animals rows on screen.
@Config(qualifiers = "h1600dp")
public class ListLearnTest extends AppTest {

    // the Animals words in list order (unlearned: Special_Order, Origin) and their ids
    private static final String[] ANIMALS = {"Bird", "Cat", "Chicken", "Cow", "Dog", "Duck", "Fish", "Goat", "Horse", "Mouse"};
    /**
     * IDS[k] is the word id of ANIMALS[k]; Bird is 4 and Cat is 1.
     */
    private static final String[] IDS = {"4", "1", "5", "6", "2", "9", "3", "7", "8", "10"};
    /**
     * PICTURES[k] and WORDS[k] are the picture and label of the same slot on a check page.
     */
    private static final int[] PICTURES = {R.id.wsimageView1, R.id.wsimageView2, R.id.wsimageView3};
    private static final int[] WORDS = {R.id.wsword1, R.id.wsword2, R.id.wsword3};
    private MainActivity activity;

    @Before
    public void launch() {
        activity = start(true);
    }

    /**
     * The index is a child position among the rows on screen, not an adapter position. On the tall
     * default screen the two agree; once the list scrolls, row(0) is whichever row is on top.
     */
    private static View row(int i) {
        return ListTabFrag.listView.getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> origins() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ListTabFrag.listView.getChildCount(); i++) {
            out.add(text(row(i), R.id.origin));
        }
        return out;
    }

    /**
     * Every event of one gesture must carry the same down time so the views treat them as one
     * gesture. Each event is recycled after dispatch.
     */
    private void touch(int action, float x, float y, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger tap on the middle of target, held as long as the screen shows a press. */
    private void tap(View target) {
        Rect r = new Rect();
        target.getGlobalVisibleRect(r);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), down);
        touch(MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), down);
        // Idling for the pressed-state duration runs the delayed work the press posted, so the
        // click has taken effect before the next step.
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
    }

    private void press(int button) {
        tap(activity.findViewById(button));
        wait(1000);
    }

    /** A finger swipe to the right over half of the row. */
    private void swipe(View row) {
        // The swipe starts 20 px inside the left edge and moves in 5 px steps until 20 px past the
        // centre. For a row spanning 0 to 1000, x goes from 20 to 520 in 100 moves.
        Rect r = new Rect();
        row.getGlobalVisibleRect(r);
        long down = SystemClock.uptimeMillis();
        float x = r.left + 20, y = r.exactCenterY();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        while (x < r.centerX() + 20) {
            touch(MotionEvent.ACTION_MOVE, x += 5, y, down);
        }
        touch(MotionEvent.ACTION_UP, x, y, down);
        idle();
    }

    /** Lets ms pass; the pagers' scrolling goes on as their drawing would drive it. */
    private void wait(int ms) {
        // For ms = 1000 this makes 50 steps. A ms below 20 still takes one step.
        for (int t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (View pager : shown(activity.getWindow().getDecorView(), ViewPager.class, new ArrayList<>())) {
                pager.computeScroll();
            }
        }
    }

    /** The shown views of a type under v. */
    private static List<View> shown(View v, Class<?> type, List<View> out) {
        // isShown is true only if the view and all its ancestors are visible, so views on hidden
        // pages are skipped.
        if (type.isInstance(v) && v.isShown()) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            shown(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /**
     * Depth first: a match inside a submenu is returned before the parent item itself. Returns
     * null if no title matches.
     */
    private static MenuItem menuItem(Menu menu, CharSequence title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            MenuItem sub = item.hasSubMenu() ? menuItem(item.getSubMenu(), title) : null;
            if (sub != null || title.equals(item.getTitle())) {
                return sub != null ? sub : item;
            }
        }
        return null;
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /** Picks an options menu entry, as the action bar does. */
    private void pick(MenuItem item) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    /** Types text into the search field and waits for the list filter (its own thread) to give rows. */
    private void search(String text, int rows) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and does not fail on timeout; the
        // caller's assertions catch a wrong row count.
        MenuItem search = menuItem(menu(), activity.getString(R.string.action_search));
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(text, false);
        for (int i = 0; i < 500 && ListTabFrag.listView.getCount() != rows; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    private ViewPager tabs() {
        return activity.findViewById(R.id.pager);
    }

    private void openTab(int tab) {
        tabs().setCurrentItem(tab);
        wait(1000);
    }

    private ViewPager learnPager() {
        return activity.findViewById(R.id.flickLearnViewPager);
    }

    /** The learn page on screen. */
    private View page() {
        return ((LearnTabFrag.MyAdapter) learnPager().getAdapter()).getCurrentFragment().getView();
    }

    /**
     * Returns the first column of the first row, or null when there is no row.
     */
    private static String query(String sql, String arg) {
        Cursor c = MainActivity.db.getReadableDatabase().rawQuery(sql, new String[]{arg});
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    private static String status(String column, String wordId) {
        // Returns null both when the word has no status row and when the column is NULL. Rows with
        // another type are ignored.
        return query("select " + column + " from vocab_pack_status where word_id = ? and type = 'vocab'", wordId);
    }

    /** The picture on the check page whose word is (or is not) the asked one, tagged with its word id. */
    private View picture(boolean right) {
        // The asked word's Origin is found from the translation shown in GuessWord. The first
        // shown slot whose label does or does not match it is returned, or null if none qualifies.
        View v = page();
        String asked = query("select Origin from vw_vocab_final_cats where lang_id = 3 and Translation = ?",
                text(v, R.id.GuessWord));
        for (int k = 0; k < 3; k++) {
            View picture = v.findViewById(PICTURES[k]);
            if (picture.isShown() && text(v, WORDS[k]).equals(asked) == right) {
                // The word id stored in the tag lets the caller check that word's check date after
                // the tap.
                picture.setTag(R.id.tag_word, query("select word_id from vw_vocab_final_cats"
                        + " where lang_id = 3 and Origin = ?", text(v, WORDS[k])));
                return picture;
            }
        }
        return null;
    }

    @Test
    public void listRowsShowWordPictureCheckmarkAndPlayTheSound() {
        assertEquals(Arrays.asList(ANIMALS), origins());
        assertEquals("Burung", text(row(0), R.id.translation));
        assertNotNull(((ImageView) row(0).findViewById(R.id.wordIcon)).getDrawable());
        // The checkmark's tag holds the learned state, false for not learned.
        assertEquals(false, row(0).findViewById(R.id.checkmark).getTag(R.id.checkmark));
        tap(row(0).findViewById(R.id.speakerButtonList));
        assertTrue(Utils.mp.isPlaying());
    }

    @Test
    public void swipeOrCheckmarkGivesUndoAndTheNextChangeWritesTheFlag() {
        // A swipe or a checkmark tap only opens an undo row. The flag is written when the next row
        // change closes that undo, and a learned word then moves to the end of the list.
        swipe(row(0));
        assertEquals("'Bird' marked as learned", text(row(0), R.id.undo_row_texttv));
        assertFalse(row(0).findViewById(R.id.origin).isShown());
        tap(row(0).findViewById(R.id.undo_row_undobutton));
        assertTrue(row(0).findViewById(R.id.origin).isShown());
        assertNull(status("word_learned_flag", "4"));
        swipe(row(0));
        swipe(row(1));  // Cat: closes Bird's undo
        assertEquals("1", status("word_learned_flag", "4"));
        assertEquals("Bird", text(row(9), R.id.origin));
        assertEquals(true, row(9).findViewById(R.id.checkmark).getTag(R.id.checkmark));
        tap(row(9).findViewById(R.id.checkmark));  // the first row (Chicken) is not learned
        assertEquals("'Bird' marked as not learned", text(row(9), R.id.undo_row_texttv));
        // Cat's swipe, still pending, is written once Bird's checkmark opens a new undo.
        assertEquals("1", status("word_learned_flag", "1"));
        pick(menuItem(menu(), "Food and Drink"));
        // Switching category closes Bird's pending undo, so Bird's flag goes back to NULL.
        assertNull(status("word_learned_flag", "4"));
    }

    @Test
    public void selectBoxesChooseTheWordsToLearnAndHomeWritesAllLearned() {
        // The first selection shows one showcase hint, which the tap on row 5 dismisses. Later
        // selections show none.
        tap(row(0).findViewById(R.id.relSelectItem));
        assertEquals(activity.getResources().getColor(R.color.list_hilight),
                ((ColorDrawable) row(0).findViewById(R.id.vcLayout).getBackground()).getColor());
        assertTrue(row(0).findViewById(R.id.tickIcon).isShown());
        assertEquals(1, shown(activity.getWindow().getDecorView(), ShowcaseView.class, new ArrayList<>()).size());
        tap(row(5));  // away from the hint
        wait(1000);
        tap(row(2).findViewById(R.id.relSelectItem));
        assertEquals(0, shown(activity.getWindow().getDecorView(), ShowcaseView.class, new ArrayList<>()).size());
        // wordArray holds the selected ids in list order: Bird is 4 and Chicken is 5.
        assertArrayEquals(new String[]{"4", "5"}, MainActivity.wordArray);
        assertEquals(4, learnPager().getAdapter().getCount());  // Bird, Chicken and the two checks
        // The all-learned item only ticks the checkmarks. The flags are written when Up is tapped.
        pick(menu().findItem(R.id.allLearned));
        assertEquals(true, row(2).findViewById(R.id.checkmark).getTag(R.id.checkmark));
        assertNull(status("word_learned_flag", "4"));
        ArrayList<View> up = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(up, activity.getString(
                androidx.appcompat.R.string.abc_action_bar_up_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tap(up.get(0));
        wait(1000);
        assertEquals("1", status("word_learned_flag", "4"));
        assertEquals("1", status("word_learned_flag", "5"));
        // After Up, Bird and Chicken are learned and move to the end, the highlights are cleared
        // and wordArray goes back to the eight unlearned ids.
        assertEquals(Arrays.asList("Cat", "Cow", "Dog", "Duck", "Fish", "Goat", "Horse", "Mouse", "Bird", "Chicken"), origins());
        assertFalse(row(9).findViewById(R.id.tickIcon).isShown());
        assertArrayEquals(new String[]{"1", "6", "2", "9", "3", "7", "8", "10"}, MainActivity.wordArray);
    }

    @Test
    public void searchFiltersTheListAndTheLearnList() throws Exception {
        // The query has two trailing spaces, yet two rows still match. Clearing the query brings
        // back all ten.
        search("ku  ", 2);
        assertEquals(Arrays.asList("Cat", "Horse"), origins());
        assertArrayEquals(new String[]{"1", "8"}, MainActivity.wordArray);
        search("", 10);
        assertEquals(Arrays.asList(ANIMALS), origins());
    }

    @Test
    public void learnPagerShowsWordsThenPictureAndSoundChecks() {
        openTab(1);
        assertEquals("Bird", text(page(), R.id.word_origin));
        assertEquals("Burung", text(page(), R.id.word_translation));
        assertNotNull(((ImageView) page().findViewById(R.id.img_effect)).getDrawable());
        // Showing a word's page writes its seen flag and plays its sound to completion.
        assertEquals("1", status("word_seen_flag", "4"));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(Utils.mp).getState());
        // goLeft on the first learn page leaves the pager and returns to tab 0.
        press(R.id.goLeft);
        assertEquals(0, tabs().getCurrentItem());
        openTab(1);
        press(R.id.goRight);
        press(R.id.goRight);
        assertEquals("(also chicken meat)", text(page(), R.id.word_notes));
        assertEquals("1", status("word_seen_flag", "5"));
        // Three word pages come first, then the picture check.
        press(R.id.goRight);  // the picture check of Bird, Cat and Chicken
        View wrong = picture(false);
        tap(wrong);
        assertNull(status("word_check_date", (String) wrong.getTag(R.id.tag_word)));
        // A wrong pick writes no check date and vibrates for MainActivity.vibrateMin.
        assertEquals(MainActivity.vibrateMin,
                shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Each of the three asked words is picked correctly in turn. The three-second wait lets
        // the pictures flip and reshuffle before the next one is looked up.
        for (int k = 0; k < 3; k++) {
            View right = picture(true);
            tap(right);
            assertNotNull(status("word_check_date", (String) right.getTag(R.id.tag_word)));
            wait(3000);  // flip and shuffle
        }
        TextView button = activity.findViewById(R.id.contButton);
        assertEquals(activity.getString(R.string.continueMessage), button.getText().toString());
        press(R.id.contButton);  // on to the sound check
        assertEquals(activity.getString(R.string.startMessage), button.getText().toString());
        tap(button);
        assertTrue(Utils.mp.isPlaying());  // the first asked word
        assertFalse(button.isShown());
        // After the two checks, the next page is the fourth word, Cow.
        press(R.id.goRight);
        assertEquals("Cow", text(page(), R.id.word_origin));
    }

    @Test
    public void tappingARowOpensLearnAtThatWordOrALearnedWordAlone() {
        // A tap on an unlearned row opens the learn tab at that word. A tap on a learned row opens
        // a pager that holds only that word and its checks.
        tap(row(3).findViewById(R.id.origin));
        wait(1000);
        assertEquals(1, tabs().getCurrentItem());
        assertEquals("Cow", text(page(), R.id.word_origin));
        openTab(0);
        swipe(row(0));
        // Cat's swipe closes Bird's undo, so Bird is written as learned and sits in the last row.
        swipe(row(1));  // Bird learned, last row
        tap(row(9).findViewById(R.id.origin));
        wait(1000);
        assertEquals(1, tabs().getCurrentItem());
        assertEquals("Bird", text(page(), R.id.word_origin));
        assertEquals(3, learnPager().getAdapter().getCount());  // Bird and its two checks
    }

    // ---- rules the jobs rest on

    private static void learned(String... wordIds) {
        // Rows are inserted straight into the table without the list's undo. Callers then search
        // "x" and then "" to make the list refilter and rebuild wordArray.
        for (String id : wordIds) {
            ContentValues row = new ContentValues();
            row.put("word_id", id);
            row.put("lang_id", 3);
            row.put("word_learned_flag", 1);
            MainActivity.db.getWritableDatabase().insert("vocab_pack_status", null, row);
        }
    }

    @Test
    public void learnListIsTheUnlearnedWordsOrAllWhenEveryWordIsLearned() throws Exception {
        learned("4", "1");  // Bird, Cat
        search("x", 0);
        search("", 10);
        // With Bird and Cat learned, the learn list holds the other eight ids in list order.
        assertArrayEquals(Arrays.copyOfRange(IDS, 2, 10), MainActivity.wordArray);
        learned(Arrays.copyOfRange(IDS, 2, 10));
        search("x", 0);
        search("", 10);
        // Once every word is learned, wordArray falls back to all ten.
        assertArrayEquals(IDS, MainActivity.wordArray);
    }

    @Test
    public void learnPagesPutTwoChecksAfterEachThreeWordsAndGotoPosFindsEachWord() {
        openTab(1);
        LearnTabFrag learn = (LearnTabFrag) ((LearnTabFrag.MyAdapter) learnPager().getAdapter())
                .getCurrentFragment().getParentFragment();
        // Words are grouped in threes and each group is followed by Check and Check1, including a
        // last short group. For example, 4 words give P0 P1 P2 C C1 P3 C C1.
        String[] layouts = {"P0 C C1", "P0 P1 P2 C C1 P3 C C1", "P0 P1 P2 C C1 P3 P4 P5 C C1",
                "P0 P1 P2 C C1 P3 P4 P5 C C1 P6 C C1"};
        int[] sizes = {1, 4, 6, 7};
        for (int n = 0; n < sizes.length; n++) {
            learn.updateListview("1", "3", Arrays.copyOf(IDS, sizes[n]));
            StringBuilder layout = new StringBuilder();
            for (int i = 0; i < learnPager().getAdapter().getCount(); i++) {
                Bundle page = ((LearnTabFrag.MyAdapter) learnPager().getAdapter()).getItem(i).getArguments();
                String type = page.getString("pagetype");
                layout.append(i > 0 ? " " : "").append(type.equals("Page") ? "P" + page.getInt("cursorpos")
                        : type.equals("Check") ? "C" : "C1");
            }
            assertEquals(layouts[n], layout.toString());
        }
        // With all ten words, gotoPos(k) must land on the page of ANIMALS[k] even though check
        // pages sit between the groups.
        learn.updateListview("1", "3", IDS);
        for (int k = 0; k < IDS.length; k++) {
            learn.gotoPos(k);
            wait(1000);
            assertEquals(ANIMALS[k], text(page(), R.id.word_origin));
        }
        // From P9 the two moves right pass its group's two checks and stay on tab 1. The third
        // move goes past the last page to tab 2.
        press(R.id.goRight);
        press(R.id.goRight);
        assertEquals(1, tabs().getCurrentItem());
        press(R.id.goRight);  // past the last page
        assertEquals(2, tabs().getCurrentItem());
    }

    @Test
    public void withHighlightsARowTapOpensItsPlaceAmongTheHighlightedWords() {
        // Cat, Chicken and Duck are highlighted. Tapping row 9 only dismisses the hint the first
        // selection shows.
        tap(row(1).findViewById(R.id.relSelectItem));
        tap(row(9));  // away from the hint
        wait(1000);
        tap(row(2).findViewById(R.id.relSelectItem));
        tap(row(5).findViewById(R.id.relSelectItem));  // Cat, Chicken, Duck
        tap(row(5).findViewById(R.id.origin));
        wait(1000);
        // The pager holds only the highlighted words, so Duck is item 2 after Cat and Chicken.
        assertEquals(2, learnPager().getCurrentItem());
        assertEquals("Duck", text(page(), R.id.word_origin));
        openTab(0);
        tap(row(3).findViewById(R.id.origin));  // Cow, not highlighted
        wait(1000);
        assertEquals(0, tabs().getCurrentItem());
        // Tapping a row that is not highlighted keeps tab 0 and shows a toast instead.
        assertEquals("Please choose a selected word", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundCheckWritesTheCheckOnlyForTheRightPictureAfterStart() {
        openTab(1);
        // Four moves from Bird's page pass Cat, Chicken and the picture check, reaching the sound
        // check.
        for (int k = 0; k < 4; k++) {
            press(R.id.goRight);
        }
        View right = picture(true);
        // Before Start is pressed, even a right pick writes no check date.
        tap(right);  // before Start
        assertNull(status("word_check_date", (String) right.getTag(R.id.tag_word)));
        press(R.id.contButton);
        View wrong = picture(false);
        tap(wrong);
        assertNull(status("word_check_date", (String) wrong.getTag(R.id.tag_word)));
        right = picture(true);
        tap(right);
        assertNotNull(status("word_check_date", (String) right.getTag(R.id.tag_word)));
    }

    @Test
    public void searchOfOnlySpacesShowsTheWholeList() throws Exception {
        search("  ", 10);
        assertEquals(Arrays.asList(ANIMALS), origins());
    }

    @Test
    public void listComesBackWhenTheProcessWasKilledInTheBackground() {
        // The state is saved, the activity destroyed and the static db handle cleared, and then a
        // new activity is built from that state. The list must come back with all ten rows.
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        MainActivity.db = null;  // a new process has no database handle yet
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        assertEquals(Arrays.asList(ANIMALS), origins());
    }

    private static void assertTwoDifferentWords(View check) {
        // Both labels must be non-empty and different; the failure message shows both.
        String first = text(check, R.id.wsword1), second = text(check, R.id.wsword2);
        assertFalse(first + "/" + second, first.isEmpty() || second.isEmpty() || first.equals(second));
    }

    @Test
    public void aCheckOfWordsNotYetSeenShowsTwoDifferentWords() {
        tap(row(0).findViewById(R.id.relSelectItem));  // Bird alone: its page, then the checks
        // findViewById on the whole pager reaches the check page, which has already been built
        // before Bird's page is seen.
        assertTwoDifferentWords(learnPager());  // the picture check, built before any word is seen
        openTab(1);
        click(activity.findViewById(R.id.goRight));  // a click: the showcase hint covers the arrow
        wait(1000);
        assertTwoDifferentWords(page());
    }

    @Test
    public void aOnePagePagerLetsTheParentTakeASwipeTowardLaterPages() {
        boolean[] blocked = new boolean[1];
        // The parent records the last value passed to requestDisallowInterceptTouchEvent. It stays
        // false if the method is never called.
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                blocked[0] = disallow;
            }
        };
        ViewPagerFix pager = new ViewPagerFix(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 1;
            }

            public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
        });
        parent.addView(pager);
        // Adding the parent to the activity gives the pager a laid-out 400 by 400 size; the wait
        // lets the layout run.
        activity.addContentView(parent, new ViewGroup.LayoutParams(400, 400));
        wait(100);
        long down = SystemClock.uptimeMillis();
        // x goes 300, 250, 200: a down, then two moves to the left, the direction of later pages.
        for (int x = 300; x >= 200; x -= 50) {  // a press, then two moves toward later pages
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 100, 0);
            pager.onTouchEvent(e);
            e.recycle();
        }
        assertFalse(blocked[0]);
    }

    @Test
    @Config(qualifiers = "h470dp")  // a short screen, so the list scrolls
    public void homeWithTheListScrolledWritesOnlyTheWordsStillChosen() {
        tap(row(0).findViewById(R.id.relSelectItem));  // Bird
        tap(row(1));  // away from the hint
        wait(1000);
        tap(row(1).findViewById(R.id.relSelectItem));  // Cat
        pick(menu().findItem(R.id.allLearned));
        // Bird is deselected again after the all-learned tick, so only Cat stays chosen.
        tap(row(0).findViewById(R.id.relSelectItem));  // Bird is not chosen after all
        // Scrolling by one row moves Bird off screen, so row(0) becomes Cat and Bird's row is no
        // longer a visible child.
        ListTabFrag.listView.setSelection(1);
        wait(1000);
        assertEquals("Cat", text(row(0), R.id.origin));
        ArrayList<View> up = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(up, activity.getString(
                androidx.appcompat.R.string.abc_action_bar_up_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tap(up.get(0));
        wait(1000);
        assertEquals("1", status("word_learned_flag", "1"));
        assertNull(status("word_learned_flag", "4"));
    }
}
