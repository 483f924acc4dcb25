/*
 * Drives MainActivity through the menu items a user would pick, found by group and title, then
 * checks what each tab shows against the bundled database, by reading rows from the views'
 * adapters and querying tables directly. Group ids match the activity's: 2 for a category, 3 for
 * the mode switch and 0 for the search item, which gets the default group. Each helper that acts
 * then runs the main looper, so reloads queued by a choice finish before anything is read.
 */
package com.garvonex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import com.garvonex.R;
import com.garvonex.classes.DBAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CategoryPhraseTest extends AppTest {

    /** Picks the item with this group and title from the menu the activity built. */
    private static void choose(MainActivity activity, int group, String title) {
        // The menu is the one Robolectric kept from onCreateOptionsMenu.
        activity.onOptionsItemSelected(find(Shadows.shadowOf(activity).getOptionsMenu(), group, title));
        idle();
    }

    /**
     * Searches depth first, looking inside a submenu before the item holding it, and compares
     * titles exactly; returns null when nothing matches.
     */
    private static MenuItem find(Menu menu, int group, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            MenuItem found = item.hasSubMenu() ? find(item.getSubMenu(), group, title) : null;
            if (found == null && item.getGroupId() == group && title.equals(item.getTitle().toString())) {
                found = item;
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A set, so the comparison ignores row order and repeats; each adapter item must be a Cursor
     * with an Origin column.
     */
    private static Set<String> origins(AdapterView<?> view) {
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < view.getCount(); i++) {
            Cursor row = (Cursor) view.getItemAtPosition(i);
            shown.add(row.getString(row.getColumnIndex("Origin")));
        }
        return shown;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the view of the first attached fragment of that type, or null when none is attached.
     */
    private static View tab(MainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static LearnTabFrag.MyAdapter learnPages(MainActivity activity) {
        return (LearnTabFrag.MyAdapter) ((ViewPager) activity.findViewById(R.id.flickLearnViewPager)).getAdapter();
    }

    /** Taps the shown word tile with this text and lets its slide end. */
    private static void tap(ViewGroup tiles, String word) {
        // When two tiles carry the same text, the first visible one in child order is tapped.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView tile = (TextView) tiles.getChildAt(i);
            if (tile.getVisibility() == View.VISIBLE && tile.getText().toString().equals(word)) {
                tile.performClick();
                // One second of looper time lets the tile's animation end before the next tap.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return;
            }
        }
        throw new AssertionError("no tile " + word);
    }

    private static String status(String wordId, String type) {
        Cursor row = MainActivity.db.getReadableDatabase().rawQuery("select word_learned_flag from vocab_pack_status"
                + " where word_id = ? and type = ?", new String[]{wordId, type});
        // Null when no status row exists for that id and type.
        return row.moveToFirst() ? row.getString(0) : null;
    }

    @Test
    public void chosenCategoryReloadsEveryTabAndStaysAfterARestart() {
        MainActivity activity = start(true);
        // Group 2 is a category item; the test expects it to save id 2 and its name.
        choose(activity, 2, "Food and Drink");
        assertEquals("2", prefs.getString("CurrCatid", null));
        assertEquals("Food and Drink", prefs.getString("CurrCatName", null));
        Cursor category = MainActivity.db.getReadableDatabase().rawQuery(
                "select tracking_date from category where cat_id = 2", null);
        category.moveToFirst();
        // setCategory stamps a tracking date above zero.
        assertTrue(category.getLong(0) > 0);
        Set<String> food = new HashSet<>(Arrays.asList("Rice", "Water", "Bread", "Egg", "Milk", "Tea", "Coffee", "Banana"));
        assertEquals(food, origins((ListView) activity.findViewById(R.id.listview)));
        assertTrue(food.contains(text(learnPages(activity).getCurrentFragment().getView(), R.id.word_origin)));
        ExpandableListView review = tab(activity, ReviewTabFrag.class).findViewById(R.id.listview);
        // The review tab's first group holds the same eight words.
        assertEquals(8, review.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(food, origins((AdapterView<?>) activity.findViewById(R.id.wggridView1)));

        // Full teardown, so the next start reads only the saved preferences.
        controller.pause().stop().destroy();
        MainActivity again = start(true);
        assertEquals("Food and Drink", again.getSupportActionBar().getSubtitle());
        // The category and its list come back from the preferences alone.
        assertEquals(food, origins((ListView) again.findViewById(R.id.listview)));
    }

    @Test
    public void phraseModeRunsEveryTabOnPhrasesAndSwitchesBack() throws InterruptedException {
        MainActivity activity = start(true);
        // Marks this word learned before the switch, so its chip below gets the green background.
        MainActivity.db.updateLearnedFlag("19", "3", true, true); // Kopi
        // Group 3 is the mode switch; choosing it saves catMode as false.
        choose(activity, 3, "Phrases");
        assertFalse(prefs.getBoolean("catMode", true));
        assertEquals("At the Table", activity.getSupportActionBar().getSubtitle());
        ListView list = activity.findViewById(R.id.listview);
        // Five phrases in the first phrase category.
        assertEquals(5, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Coffee with milk", text(row, R.id.origin));
        ViewGroup chips = row.findViewById(R.id.flexbox_layout);
        assertEquals("Kopi", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("susu", ((TextView) chips.getChildAt(1)).getText().toString());
        // The learned word's chip is green, the unlearned one's is plain.
        assertEquals(R.drawable.roundtaggreen, Shadows.shadowOf(chips.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.roundtag, Shadows.shadowOf(chips.getChildAt(1).getBackground()).getCreatedFromResId());

        // learn: a page for each of the 10 words and a check for each of the 5 phrases
        assertEquals(15, learnPages(activity).getCount());
        // The first learn page is a word page that also shows its phrase.
        View page = learnPages(activity).getCurrentFragment().getView();
        assertEquals("Coffee", text(page, R.id.word_origin));
        assertEquals("Coffee with milk", text(page, R.id.phrase_origin));
        ExpandableListView review = tab(activity, ReviewTabFrag.class).findViewById(R.id.listview);
        assertEquals(5, review.getExpandableListAdapter().getChildrenCount(0));
        // Compared as a set, so repeated words and order don't matter.
        assertEquals(new HashSet<>(Arrays.asList("Tea", "Hot", "Water", "Cold", "Eat", "Rice", "Drink", "Milk", "Coffee")),
                origins((AdapterView<?>) activity.findViewById(R.id.wggridView1)));

        // The search item was added without a group, so it is found under group 0.
        SearchView search = (SearchView) find(Shadows.shadowOf(activity).getOptionsMenu(), 0, "Search").getActionView();
        search.setQuery("sejuk", false);
        // Polls up to 500 times 10 ms apart, about five seconds at most, until one row remains.
        for (int i = 0; i < 500 && list.getCount() != 1; i++) { // the filter runs on its own thread
            Thread.sleep(10);
            idle();
        }
        // One more pass lets the list draw the filtered row before it is read.
        idle();
        assertEquals("Cold water", text(list.getChildAt(0), R.id.origin));

        // the tick's undo window closes when the mode is switched back
        click(list.getChildAt(0).findViewById(R.id.checkmark));
        // The switch back writes the pending tick: phrase 2 and vocab rows 14 and 27 are flagged,
        // and no vocab row with id 2 is.
        choose(activity, 3, "Categories");
        assertEquals("1", status("2", "phrase"));
        assertEquals("1", status("14", "vocab"));
        assertEquals("1", status("27", "vocab"));
        assertNull(status("2", "vocab"));
        assertTrue(prefs.getBoolean("catMode", false));
        assertEquals("Animals", activity.getSupportActionBar().getSubtitle());
        // Back in the category mode, the first category's ten words show with their translations
        // visible.
        assertEquals(10, list.getCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.translation).getVisibility());
    }

    @Test
    public void phraseWordPagesCollapseARepeatedWord() {
        MainActivity activity = start(true);
        // "Cats": kucing kucing, a word repeated next to itself
        String[][] rows = {{"phrases", "phrase_id", "10", "phrase_origin", "Cats", "image_url", "images/p_big_cat.png"},
                {"lan_phrases", "lang_id", "3", "phrase_id", "10", "phrase_trans", "Kucing-kucing"},
                {"lan_phrases_vocab_xref", "lang_id", "3", "phrase_id", "10", "word_id", "1", "phrase_word_order", "1"},
                {"lan_phrases_vocab_xref", "lang_id", "3", "phrase_id", "10", "word_id", "1", "phrase_word_order", "2"},
                {"phrase_cat_xref", "phrase_cat_id", "2", "phrase_id", "10"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            // Steps two at a time from index 1 to pair each column with the value after it.
            for (int i = 1; i < row.length; i += 2) {
                values.put(row[i], row[i + 1]);
            }
            // Inserted after start but before the switch, so the phrase reload picks the new
            // phrase up.
            MainActivity.db.getWritableDatabase().insert(row[0], null, values);
        }
        choose(activity, 3, "Phrases");
        choose(activity, 2, "Animal Talk");
        // Big cat, Big fish small fish (ikan twice, apart), Cats, Small dog, The cat eats fish
        StringBuilder layout = new StringBuilder();
        LearnTabFrag.MyAdapter pages = learnPages(activity);
        for (int i = 0; i < pages.getCount(); i++) {
            Bundle page = pages.getItem(i).getArguments();
            // Each page becomes its type's first letter and its cursor position, e.g. "P0 ".
            layout.append(page.getString("pagetype").charAt(0)).append(page.getInt("cursorpos")).append(' ');
        }
        // Each phrase ends with a check page at its last word's position. Cats, with kucing twice
        // in a row, has a single page at 7 and none at 6, while the repeated ikan further apart
        // keeps both pages.
        assertEquals("P0 P1 C1 P2 P3 P4 P5 C5 P7 C7 P8 P9 C9 P10 P11 P12 C12 ", layout.toString());
    }

    @Test
    public void phraseCheckAsksForMoreWordsThenSaysWrongThenRight() {
        MainActivity activity = start(true);
        choose(activity, 3, "Phrases");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        // Two steps right from page 0 reach index 2, the check page after the first phrase's two
        // word pages.
        click(activity.findViewById(R.id.goRight));
        click(activity.findViewById(R.id.goRight));
        View page = learnPages(activity).getCurrentFragment().getView();
        assertEquals("Coffee with milk", text(page, R.id.origin));
        TextView check = activity.findViewById(R.id.contButton);
        ViewGroup words = page.findViewById(R.id.flexbox_vocab);
        ViewGroup answer = page.findViewById(R.id.flexbox_answer_layout);

        tap(words, "Kopi");
        click(check);
        // A single word is too few for the check.
        assertEquals("More words are needed.", text(page, R.id.infoMessage));
        tap(answer, "Kopi");
        tap(words, "Susu");
        tap(words, "Kopi");
        click(check);
        // The answer Susu Kopi is in the wrong order; the help shows and the button stays Check.
        assertEquals("Not quite right.", text(page, R.id.infoMessage));
        assertEquals(View.VISIBLE, page.findViewById(R.id.helpMessage).getVisibility());
        assertEquals("Check", check.getText().toString());
        // Removing Susu and adding it again gives Kopi Susu.
        tap(answer, "Susu");
        tap(words, "Susu");
        click(check);
        assertEquals("Correct!", text(page, R.id.infoMessage));
        assertEquals("Continue", check.getText().toString());
        click(check);
        // Continue moves on to index 3, the page after the check.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.flickLearnViewPager)).getCurrentItem());
    }

    @Test
    public void phraseWordPagesCloseThePhraseCursorsTheyRead() {
        MainActivity activity = start(true);
        List<Cursor> opened = new ArrayList<>();
        // Every cursor the list tab asks for is recorded; the field is replaced before the switch,
        // so the reload uses it.
        ListTabFrag.db = new DBAccess(activity, MainActivity.db.getReadableDatabase().getVersion()) {
            @Override
            public net.sqlcipher.Cursor getPhraseVocab(String catId, String wordId, String langId) {
                net.sqlcipher.Cursor cursor = super.getPhraseVocab(catId, wordId, langId);
                opened.add(cursor);
                return cursor;
            }
        };
        choose(activity, 3, "Phrases");  // the list rows and the first word pages read their phrases
        assertFalse(opened.isEmpty());
        // Each recorded cursor must be closed by the time the switch has finished.
        for (Cursor cursor : opened) {
            assertTrue(cursor.isClosed());
        }
    }
}
