package com.valroro.knitting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return controller;
    }

    /** Draws the window into a bitmap, as the device draws each frame; Robolectric draws none. */
    public static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = start().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
