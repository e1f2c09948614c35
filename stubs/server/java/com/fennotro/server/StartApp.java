/*
 * The start: `mvn -q test -Dtest=StartApp`. Starts the server stand-in, launches the launcher
 * activity com.fennotro.MainActivity in Robolectric, follows the activities it starts and prints
 * each screen's class and visible text, saving a PNG of each under target/screens/.
 */
package com.fennotro.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fennotro.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each pass prints and saves the current activity, waits through Host.idleUntil for it to start
 * another, and follows that one; the loop stops when none starts, and a failed screenshot is only
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.boot();
        System.out.println("server stand-in: " + Host.server().baseUrl());
        Activity screen = Host.start(MainActivity.class);
        int number = 1;
        while (screen != null) {
            System.out.println("== screen " + number + ": " + screen.getClass().getName());
            View decor = screen.getWindow().getDecorView();
            for (String text : Host.visibleText(decor)) {
                System.out.println("   " + text);
            }
            save(decor, new File("target/screens/" + number + "-" + screen.getClass().getSimpleName() + ".png"));
            Activity current = screen;
            try {
                Host.idleUntil(() -> shadowOf(current).peekNextStartedActivity() != null, 3000);
            } catch (AssertionError nothingStarted) {
                break;
            }
            screen = Host.follow(screen);
            number++;
        }
    }

    private static void save(View decor, File file) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (saved " + file + ")");
        } catch (Throwable e) {
            System.out.println("   (no screenshot: " + e + ")");
        }
    }
}
