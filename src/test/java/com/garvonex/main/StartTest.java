/*
 * Checks what launch does. With start(true), the first category of the current language becomes
 * current, is named in the action bar subtitle and gets a tracking_date, and its words fill the
 * list in getCatVocab order. With start(false), the app starts IntroTabsActivity. The intro test
 * walks the pager through page(), which jumps to a page without animation and reads the view of
 * that page's fragment. It then checks the example and try-it pages, and that both exit paths
 * store "first" as "True" and finish the intro.
 */
package com.garvonex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import com.garvonex.R;
import com.garvonex.classes.Utils;

public class StartTest extends AppTest {

    @Test
    public void startShowsTheFirstCategorysWords() {
        MainActivity activity = start(true);
        Cursor cats = MainActivity.db.getCats(MainActivity.currLanguageId);
        assertEquals(cats.getString(cats.getColumnIndex("cat_id")), MainActivity.CurrCatid);
        assertEquals(MainActivity.CurrCatName, activity.getSupportActionBar().getSubtitle());
        Cursor category = MainActivity.db.getReadableDatabase().rawQuery(
                "select tracking_date from category where cat_id = ?", new String[]{MainActivity.CurrCatid});
        category.moveToFirst();
        // A tracking_date above 0 shows the category was stamped when it opened.
        assertTrue(category.getLong(0) > 0);
        ListView list = activity.findViewById(R.id.listview);
        Cursor words = MainActivity.db.getCatVocab(MainActivity.CurrCatid, MainActivity.currLanguageId);
        // Each word of the category gets one list row, and the first row shows the first word of
        // getCatVocab.
        assertEquals(words.getCount(), list.getCount());
        TextView origin = list.getChildAt(0).findViewById(R.id.origin);
        assertEquals(words.getString(words.getColumnIndex("Origin")), origin.getText().toString());
    }

    @Test
    public void firstLaunchRunsTheIntroAndStoresFirst() {
        MainActivity activity = start(false);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroTabsActivity.class.getName(), intent.getComponent().getClassName());
        IntroTabsActivity intro = Robolectric.buildActivity(IntroTabsActivity.class, intent).setup().get();
        ViewPager pager = intro.findViewById(R.id.tabPager);
        assertEquals(9, pager.getAdapter().getCount());
        // page 2 shows word 4 of category 0 and plays it
        View example = page(pager, 2);
        assertEquals("Bird", ((TextView) example.findViewById(R.id.word_origin2)).getText().toString());
        assertEquals("Burung", ((TextView) example.findViewById(R.id.welc_word_translation2)).getText().toString());
        click(example.findViewById(R.id.welc_speaker_img2));
        // Utils.mp is the shared player that the speaker button starts.
        assertTrue(Utils.mp.isPlaying());
        // page 4: "check it" shows, then hides, the translation
        View tryIt = page(pager, 4);
        TextView translation = tryIt.findViewById(R.id.welc_word_translation3);
        click(tryIt.findViewById(R.id.welcomeCheckIt));
        assertEquals("Burung", translation.getText().toString());
        click(tryIt.findViewById(R.id.welcomeCheckIt));
        // Hiding puts a single space in place of the translation, not an empty text.
        assertEquals(" ", translation.getText().toString());
        // the last page's tap stores "first" and returns
        click(page(pager, 8).findViewById(R.id.textTapToStart));
        assertEquals("True", prefs.getString("first", null));
        assertTrue(intro.isFinishing());
        // so does the close button
        prefs.edit().remove("first").commit();
        intro = Robolectric.buildActivity(IntroTabsActivity.class, intent).setup().get();
        click(intro.findViewById(R.id.exitButton));
        assertEquals("True", prefs.getString("first", null));
        assertTrue(intro.isFinishing());
    }

    /**
     * setCurrentItem without smooth scroll jumps straight to the page, and idle() lets it settle;
     * instantiateItem then gives the page's fragment, whose view is returned.
     */
    private static View page(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }
}
