/*
 * Drives a Phone from launch until the shown activity stops changing. It then lays out and draws
 * that activity's decor view at a fixed 480 by 800 pixels, walking the view tree for visible
 * texts. The server is started and stopped through Phone's static methods, around the Phone's own
 * launch and close.
 */
package com.norveno.epmaas_androidapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: has Robolectric start the app as a phone would, with the server stand-in running,
 * lets it run until the first screen settles, prints that screen's texts and writes a PNG of it
 * to target/start.png. Not a test: it asserts nothing. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Started before the Phone is built, so the server is up when the app sends its first
        // request.
        Phone.server();
        Phone phone = new Phone();
        phone.launch();
        Activity shown;
        // Each round notes the shown activity and runs the app for one second. The loop ends only
        // when a whole second passes with no change of activity and, if that activity is the
        // splash, its loader is no longer visible.
        do {
            shown = phone.current();
            phone.run(Duration.ofSeconds(1));
        } while (shown != phone.current()
                || shown instanceof SplashActivity && shown.findViewById(R.id.loader).getVisibility() == View.VISIBLE);

        View screen = shown.getWindow().getDecorView();
        // Measured and laid out by hand at 480x800, matching the mdpi config in which one dp is
        // one pixel, so the picture has a known size and the visibility checks in printTexts see
        // real bounds.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(screen);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, because FileOutputStream does not create
        // missing directories.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
        // Closed only after the picture is saved, so the screen is not torn down while it is being
        // drawn.
        phone.close();
        Phone.stopServer();
    }

    private void printTexts(View view) {
        // Walks depth first in child order. A view that is not shown, or has no visible area on
        // screen, is skipped along with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Only non-empty texts are printed, so an EditText showing just its hint prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
