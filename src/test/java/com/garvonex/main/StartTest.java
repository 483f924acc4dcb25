package com.garvonex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import com.garvonex.R;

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
        assertTrue(category.getLong(0) > 0);
        ListView list = activity.findViewById(R.id.listview);
        Cursor words = MainActivity.db.getCatVocab(MainActivity.CurrCatid, MainActivity.currLanguageId);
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
        assertNotNull(intro.findViewById(R.id.tabPager));
        intro.findViewById(R.id.exitButton).performClick();
        assertEquals("True", prefs.getString("first", null));
        assertTrue(intro.isFinishing());
    }
}
