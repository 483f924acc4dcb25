/*
 * Drives the app's review and word-game tabs under Robolectric with frames paused, so every
 * animation, timer and game countdown moves only as far as run() advances the main looper, in 16
 * ms steps. Each test opens a main pager tab through open(), which calls start(true) when no
 * controller exists yet. It then works the screen with row and cell taps and checks texts,
 * visibility, scores, stored preferences and the database rows that seen() and status() read. Row
 * helpers scroll the list before reading, so each lookup depends on the list's current scroll
 * position. Game tests find a grid cell by matching the shown word against each cell picture's
 * tag.
 */
package com.garvonex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import com.garvonex.R;

public class ReviewGameTest extends AppTest {

    /**
     * Runs before each test, so a step that waits on an animation or a delayed update must call
     * run() with enough milliseconds; with no run() the clock does not move at all.
     */
    @Before
    public void framesFollowTheClock() {
        // animations and timers move only as far as run() moves the clock
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Works the review list while every word of the category is new. Tapping a row toggles its
     * translation panel, and the all button opens every visible row. The review button opens a
     * learn dialog with word, translation and pronunciation. The language switch swaps the two
     * columns and closes the rows again.
     */
    @Test
    public void reviewRowsShowHideSwitchAndLearnDialog() {
        ReviewTabFrag review = open(2, ReviewTabFrag.class);
        ExpandableListView list = review.getView().findViewById(R.id.listview);
        // all of Animals is new: one group holding the category's 10 words
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("New words", text(list, 0));
        assertEquals(10, list.getExpandableListAdapter().getChildrenCount(0));
        View bird = at(list, 1);
        View translation = bird.findViewById(R.id.reviewLayout);
        assertEquals("Bird", text(bird, R.id.origin));
        assertEquals(View.GONE, translation.getVisibility());
        tapRow(list, 1);
        assertEquals(View.VISIBLE, translation.getVisibility());
        assertEquals("Burung", text(bird, R.id.translation));
        tapRow(list, 1);
        assertEquals(View.GONE, translation.getVisibility());

        click(review.getView().findViewById(R.id.imageViewAll));
        // at(list, 0) scrolls back to the top, so child 0 is the group header, which has no
        // translation panel; the loop therefore starts at child 1.
        at(list, 0);
        for (int i = 1; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.reviewLayout).getVisibility());
        }

        // The row is tapped before its review button is clicked, as in the second dialog check
        // below.
        tapRow(list, 1);
        click(at(list, 1).findViewById(R.id.review));
        // The dialog is read from a static field of ReviewTabFrag, so it is the dialog the
        // fragment stored last.
        Dialog dialog = ReviewTabFrag.dialog;
        assertTrue(dialog.isShowing());
        assertEquals("Bird", text(dialog, R.id.word_origin));
        assertEquals("Burung", text(dialog, R.id.word_translation));
        assertEquals("boo-roong", text(dialog, R.id.word_visualisation));
        assertNotNull(((ImageView) dialog.findViewById(R.id.img_effect)).getDrawable());
        click(dialog.findViewById(R.id.buttonok));
        assertFalse(dialog.isShowing());

        click(review.getView().findViewById(R.id.imageSwitchLan));
        run(100);
        // The row is fetched again after the switch, since the list can rebind or rebuild its
        // children.
        bird = at(list, 1);
        assertEquals("Burung", text(bird, R.id.origin));
        assertEquals("Bird", text(bird, R.id.translation));
        assertEquals(View.GONE, bird.findViewById(R.id.reviewLayout).getVisibility());
        // the learn dialog keeps each text in its place when the languages are swapped
        tapRow(list, 1);
        click(at(list, 1).findViewById(R.id.review));
        assertEquals("Bird", text(ReviewTabFrag.dialog, R.id.word_origin));
        assertEquals("Burung", text(ReviewTabFrag.dialog, R.id.word_translation));
        click(ReviewTabFrag.dialog.findViewById(R.id.buttonok));
    }

    /**
     * Follows one word through the status groups. After the learn tab opens, exactly one word has
     * word_seen_flag 1, and it heads the review list highlighted in its own group above the new
     * words. Checking it sets word_learned_flag to 1 and moves it to a learned group at the end.
     * The recycle button then deletes its status row, leaving only the new-words group.
     */
    @Test
    public void aWordMovesFromNewToSeenToLearnedAndBackWhenCleared() {
        open(1, LearnTabFrag.class);
        String word = seen("Origin");

        ReviewTabFrag review = open(2, ReviewTabFrag.class);
        ExpandableListView list = review.getView().findViewById(R.id.listview);
        assertEquals("Seen words: check them", text(list, 0));
        View row = at(list, 1);
        assertEquals(word, text(row, R.id.origin));
        // just seen by the learn pager: highlighted
        assertEquals(review.getResources().getColor(R.color.list_hilight), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals("New words", text(list, 2));

        tapRow(list, 1);
        click(at(list, 1).findViewById(R.id.checked));
        // 600 ms lets the check take effect before the database and the list are read.
        run(600);
        Cursor learned = status(word);
        assertTrue(learned.moveToFirst());
        assertEquals(1, learned.getInt(0));
        assertEquals("New words", text(list, 0));
        // the learned group comes last and starts collapsed: open it and clear the word's flags
        int last = list.getCount() - 1;
        assertEquals("Learned words", text(list, last));
        tapRow(list, last);
        // Opening the group puts its only word directly below the header, at last + 1.
        assertEquals(word, text(at(list, last + 1), R.id.origin));
        tapRow(list, last + 1);
        click(at(list, last + 1).findViewById(R.id.recycle));
        run(600);
        // A count of 0 shows the status row was deleted, not merely reset to 0.
        assertEquals(0, status(word).getCount());
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("New words", text(list, 0));
    }

    /**
     * Plays one round of the game. The grid holds 9 words, including the one seen on the learn
     * tab, and a right tap adds the shown points to the score. Pausing shows Paused..., stores the
     * score as the high score and freezes the progress bar. Letting the time run out after
     * resuming ends the game, and refresh deals a new game with a full bar.
     */
    @Test
    public void gamePlaysWordsAgainstTheClock() {
        open(1, LearnTabFrag.class);
        String seen = seen("Translation");
        View game = open(3, GameTabFrag.class).getView();
        GridView grid = game.findViewById(R.id.wggridView1);
        ProgressBar clock = game.findViewById(R.id.progressbar);
        TextView word = game.findViewById(R.id.wgword_origin);
        // 9 of Animals' 10 words; the one the learn pager saw is picked before the new ones
        assertEquals(9, grid.getCount());
        assertTrue(cell(grid, seen) >= 0);

        click(game.findViewById(R.id.wgimg_effect));
        String malay = word.getText().toString();
        int points = number(game, R.id.wgPoints);
        tap(grid, cell(grid, malay));
        // With no miss, the score gains exactly the points shown for the word.
        assertEquals(points, number(game, R.id.wgscore));
        run(600);
        // The next word must be in place after 600 ms and must be one of the grid's cells.
        assertNotEquals(malay, word.getText().toString());
        assertTrue(cell(grid, word.getText().toString()) >= 0);

        click(game.findViewById(R.id.wgimg_effect));
        // 1100 ms lets the pause take hold before the word text and the stored high score are
        // read.
        run(1100);
        assertEquals("Paused...", word.getText().toString());
        assertEquals(points, prefs.getLong("pref_highScore", 0));
        int left = clock.getProgress();
        run(5000);
        // The bar stays where it was through 5 s of pause, so paused time does not count against
        // the game.
        assertEquals(left, clock.getProgress());
        click(game.findViewById(R.id.wgimg_effect));
        assertTrue(cell(grid, word.getText().toString()) >= 0);
        // 89 s more empties the bar; the 5 s spent paused are not part of this total.
        run(89_000);
        assertEquals(0, clock.getProgress());
        assertEquals("Game Over   ", word.getText().toString());
        // 3 s are given for the instructions view to show after game over.
        run(3000);
        assertEquals(View.VISIBLE, game.findViewById(R.id.ins).getVisibility());

        click(game.findViewById(R.id.imageRefresh));
        assertEquals("New Game   ", word.getText().toString());
        assertEquals(clock.getMax(), clock.getProgress());
        assertEquals(9, grid.getCount());
    }

    /**
     * Checks the points rule at the slowest speed. A word is worth its length, and each miss cuts
     * the shown points. A pass through all 9 words speeds the game up. A final score below the
     * stored 500 leaves the high score alone.
     */
    @Test
    public void missesCutThePointsAndEachPassRaisesThem() {
        prefs.edit().putLong("pref_highScore", 500).commit();
        View game = open(3, GameTabFrag.class).getView();
        GridView grid = game.findViewById(R.id.wggridView1);
        TextView word = game.findViewById(R.id.wgword_origin);
        assertEquals("500", ((TextView) game.findViewById(R.id.textHighScore)).getText().toString());
        click(game.findViewById(R.id.wgimg_effect));
        // at the slowest speed a word is worth one point a letter
        String first = word.getText().toString();
        int right = cell(grid, first);
        // (right + 1) % 9 picks another cell of the 9-cell grid, wrapping from 8 to 0.
        int wrong = (right + 1) % 9;
        int points = first.length();
        assertEquals(points, number(game, R.id.wgPoints));
        // each miss takes a third, then a half, then the rest; after the third the answer shows
        tap(grid, wrong);
        // For a 5-letter word: 5 - 5/3 = 4 after one miss, then 4 - 4/2 = 2 after two, then 0
        // after three; integer division drops the fractions.
        assertEquals(points - points / 3, number(game, R.id.wgPoints));
        tap(grid, wrong);
        assertEquals(points - points / 3 - (points - points / 3) / 2, number(game, R.id.wgPoints));
        tap(grid, wrong);
        assertEquals(0, number(game, R.id.wgPoints));
        // Tapping the answer after three misses adds nothing to the score.
        tap(grid, right);
        assertEquals(0, number(game, R.id.wgscore));
        // A wait longer than the 600 ms used after right answers gives the game time to move on
        // from the missed word.
        run(2500);
        // the other 8 words right: a point a letter each
        int score = 0;
        for (int i = 0; i < 8; i++) {
            String malay = word.getText().toString();
            assertNotEquals(first, malay);
            score += malay.length();
            tap(grid, cell(grid, malay));
            run(600);
        }
        // Each of the 8 words was tapped right with no miss, so the score is the sum of their
        // lengths.
        assertEquals(score, number(game, R.id.wgscore));
        // a full pass shows the words 1 s faster: 11 points a letter
        assertEquals(11 * word.getText().length(), number(game, R.id.wgPoints));
        // a lower score leaves the high score as it was
        click(game.findViewById(R.id.wgimg_effect));
        run(1100);
        assertEquals(500, prefs.getLong("pref_highScore", 0));
    }

    /**
     * Moves the main pager to the tab index and returns the first fragment of the class that the
     * fragment manager holds. An activity a test started itself is kept, because start(true) runs
     * only when controller is null. The 600 ms run lets the page change and its views settle. With
     * no match the test fails, naming the class.
     */
    private <T extends Fragment> T open(int tab, Class<T> type) {
        if (controller == null) {
            start(true);
            run(100);
        }
        MainActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        run(600);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Steps the paused clock one 16 ms frame at a time, so frame callbacks and timers fire in
     * order along the way. ms is rounded up to a multiple of 16: run(100) takes 7 steps, 112 ms in
     * all.
     */
    private static void run(int ms) {
        for (int t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * setSelection scrolls the flat position into view, and the child index is the position less
     * the first visible one; position 12 with first visible 5 is child 7. getChildAt returns null
     * if the position is still not laid out.
     */
    private static View at(ExpandableListView list, int position) {
        list.setSelection(position);
        run(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Goes through the list's own item-click path, so a group header expands or collapses and a
     * child row gets its click; 600 ms let the change settle.
     */
    private static void tapRow(ExpandableListView list, int position) {
        list.performItemClick(at(list, position), position, list.getItemIdAtPosition(position));
        run(600);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Group headers are read as a bare TextView, so this works only for rows whose view is itself
     * a TextView.
     */
    private static String text(ExpandableListView list, int position) {
        return ((TextView) at(list, position)).getText().toString();
    }

    // the one word of the category the learn pager has seen
    private static String seen(String column) {
        // column picks which text is returned, Origin or Translation. The query fails the test
        // unless exactly one word of the current category and language has word_seen_flag 1.
        Cursor c = MainActivity.db.getReadableDatabase().rawQuery("select " + column
                + " from vw_vocab_final_cats where cat_id = ? and lang_id = ? and word_seen_flag = 1",
                new String[]{MainActivity.CurrCatid, MainActivity.currLanguageId});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c.getString(0);
    }

    // the grid position whose picture stands for the Malay word
    private static int cell(GridView grid, String malay) {
        // Only laid-out children are searched; -1 means no cell's picture carries the word as its
        // tag.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (malay.equals(grid.getChildAt(i).findViewById(R.id.wgimg_effect).getTag())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clicks the cell through the grid's item-click path; callers run the clock themselves when
     * the game's next step is delayed.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idle();
    }

    private static int number(View game, int id) {
        return Integer.parseInt(text(game, id));
    }

    /**
     * Reads the learned flag of every status row whose word has this Origin; no rows means the
     * word has no status at all.
     */
    private static Cursor status(String origin) {
        return MainActivity.db.getReadableDatabase().rawQuery("select s.word_learned_flag from vocab_pack_status s"
                + " join vocab v on v.word_id = s.word_id where v.Origin = ?", new String[]{origin});
    }

    /**
     * Three misses leave the word at 0 points. After a pause and resume, the word shown must be
     * worth its length, and tapping it must score that length.
     */
    @Test
    public void resumingAPausedGameScoresTheWordShownAfterThePause() {
        View game = open(3, GameTabFrag.class).getView();
        GridView grid = game.findViewById(R.id.wggridView1);
        TextView word = game.findViewById(R.id.wgword_origin);
        click(game.findViewById(R.id.wgimg_effect));
        int wrong = (cell(grid, word.getText().toString()) + 1) % 9;
        for (int i = 0; i < 3; i++) {
            tap(grid, wrong);
        }
        assertEquals(0, number(game, R.id.wgPoints));
        click(game.findViewById(R.id.wgimg_effect));
        run(1100);
        click(game.findViewById(R.id.wgimg_effect));
        // the word after the pause is worth a point a letter, not the missed word's nothing
        String malay = word.getText().toString();
        assertEquals(malay.length(), number(game, R.id.wgPoints));
        tap(grid, cell(grid, malay));
        assertEquals(malay.length(), number(game, R.id.wgscore));
    }

    /**
     * Starts a game, rebuilds the game tab's view by detaching and attaching it, then starts
     * another game. After 10 s of the new game the bar must still read 79 or more, showing that
     * only one countdown drains it.
     */
    @Test
    public void aGameStartedAfterTheScreenTurnsKeepsOneClock() {
        GameTabFrag tab = open(3, GameTabFrag.class);
        click(tab.getView().findViewById(R.id.wgimg_effect));
        run(10_000);
        // the screen turns: the kept game tab builds its screen anew and the running game ends
        tab.getFragmentManager().beginTransaction().detach(tab).attach(tab).commitNow();
        run(600);
        View game = tab.getView();
        ProgressBar clock = game.findViewById(R.id.progressbar);
        click(game.findViewById(R.id.wgimg_effect));
        run(10_000);
        assertTrue(clock.getProgress() >= 79);
    }

    /**
     * Adds a category holding words 1 and 2 and stores it as the current one in prefs. The
     * activity is restarted so that it reads the new category. The grid then has two cells, and a
     * right tap scores the word's length.
     */
    @Test
    public void aCategoryOfTwoWordsGivesAGameOfTwoCells() {
        start(true);
        MainActivity.db.getWritableDatabase().execSQL("insert into category(cat_id, Category) values (4, 'Pets')");
        MainActivity.db.getWritableDatabase().execSQL("insert into vocab_cat(cat_id, word_id) values (4, 1), (4, 2)");
        prefs.edit().putString("CurrCatid", "4").putString("CurrCatName", "Pets").commit();
        // The first activity is torn down so the second start reads the current category from
        // prefs.
        controller.pause().stop().destroy();
        start(true);
        View game = open(3, GameTabFrag.class).getView();
        GridView grid = game.findViewById(R.id.wggridView1);
        assertEquals(2, grid.getChildCount());
        click(game.findViewById(R.id.wgimg_effect));
        String malay = ((TextView) game.findViewById(R.id.wgword_origin)).getText().toString();
        tap(grid, cell(grid, malay));
        assertEquals(malay.length(), number(game, R.id.wgscore));
    }

    /**
     * Plays a game on to its ninth word, then picks the second entry of the categories submenu.
     * The subtitle must name the new category. The next tap must find a new game over that
     * category's 8 words rather than score the old one.
     */
    @Test
    public void choosingAnotherCategoryDuringAGameStartsItAfresh() {
        View game = open(3, GameTabFrag.class).getView();
        GridView grid = game.findViewById(R.id.wggridView1);
        TextView word = game.findViewById(R.id.wgword_origin);
        click(game.findViewById(R.id.wgimg_effect));
        for (int i = 0; i < 8; i++) {  // on to the ninth word
            tap(grid, cell(grid, word.getText().toString()));
            run(600);
        }
        Menu menu = Shadows.shadowOf(controller.get()).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).hasSubMenu()) {  // the categories
                controller.get().onOptionsItemSelected(menu.getItem(i).getSubMenu().getItem(1));
            }
        }
        idle();
        assertEquals("Food and Drink", controller.get().getSupportActionBar().getSubtitle());
        // Any tap works here; it only shows whether the game was reset.
        tap(grid, 0);
        assertEquals("New Game   ", word.getText().toString());
        assertEquals(8, grid.getCount());
    }
}
