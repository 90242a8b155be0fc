/*
 * Robolectric test of the start-up wait: at four seconds the spinner still shows and the menu
 * buttons are hidden; at five, the spinner is gone and the play, custom and more buttons are
 * visible.
 */
package com.valroro.knitting;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void spinnerGivesWayToTheMenuAfterTheWait() {
        // Clears animators kept in static lists by earlier tests, so only this activity's
        // animations run.
        ValueAnimator.clearAllAnimations();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four seconds in, still inside the start-up wait.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        for (int id : new int[]{R.id.btn_play, R.id.btn_custom, R.id.btn_more}) {
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        }

        // One more second, five in all, ends the wait.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
        for (int id : new int[]{R.id.btn_play, R.id.btn_custom, R.id.btn_more}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // No see-also offer came from the ad SDK.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button3).getVisibility());
    }
}
