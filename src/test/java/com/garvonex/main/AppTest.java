package com.garvonex.main;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

//Shared start for the job tests: the app launched from MainActivity as a user would.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected SharedPreferences prefs;
    protected ActivityController<MainActivity> controller;

    @Before
    public void setUpHost() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the host's media stand-in: every data source plays for 200 ms
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Launches MainActivity; with introSeen the first-run tour is marked as done. */
    protected MainActivity start(boolean introSeen) {
        if (introSeen) {
            // commit, not apply, so the flag is on disk before MainActivity reads it in onCreate.
            // Without it the intro tour starts.
            prefs.edit().putString("first", "True").commit();
        }
        // setup() runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper so a click's effects are in place before the
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }
}
