package com.valroro.knitting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game as the device would and writes what the screen shows to target/start.png:
 * mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** MainActivity created and shown, given window focus, one frame drawn, the start-up wait passed. */
    public static ActivityController<MainActivity> start() {
        // nineoldandroids keeps running animators in static lists that outlive a test.
        ValueAnimator.clearAllAnimations();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        draw(controller.get());
        // Five seconds covers the start-up wait; StartTest shows the menu appearing between four
        // and five seconds.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return controller;
    }

    /** Draws the window into a bitmap, as the device draws each frame; Robolectric draws none. */
    public static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out window; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Swipes up and down on the knitting; each turn after a long enough stroke knits a stitch. */
    public static void swipe(KnitView kv, int turns) {
        float x = kv.getWidth() / 2f, y = kv.getHeight() / 2f;
        kv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // turns + 1 moves alternate between 150 px above the touch point and the point itself,
        // giving exactly turns reversals: 3 turns move to y-150, y, y-150, y.
        for (int i = 0; i <= turns; i++) {
            kv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y - 150 * (1 - i % 2), 0));
        }
        kv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits for the screen to settle, as a user would, clicks a view, and lets its change play out. */
    public static void click(Activity activity, int id) {
        // The first wait lets earlier changes finish so the view can take the click.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = start().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The path is relative to the working directory; a missing target folder makes the stream
        // throw.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
