/*
 * Runs the class's own test from a command line through JUnitCore and Robolectric's runner. Each
 * failure's stack trace is printed, and the process exits with 0 only when the test passes.
 */
package com.garvonex.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

//Starts the app: MainActivity under Robolectric, prints the action bar title and the visible texts,
//and with -Dscreenshot=file.png saves a picture of the screen.

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is laid out and has a size to draw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("[" + activity.getSupportActionBar().getTitle() + "]");
        View screen = activity.getWindow().getDecorView();
        print(screen);
        String png = System.getProperty("screenshot");
        if (png != null) {
            // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
            // paint real pixels. PNG is lossless, so the quality 100 has no effect.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png);
        }
    }

    //texts of the TextViews (and buttons) that are shown and on screen
    static void print(View view) {
        // A view hidden by itself or by a parent, or lying wholly off screen, is skipped together
        // with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
