/*
 * Drives the transitions between the menu, choose, game and result screens with YoYo animations.
 * startAnim records the target state, blocks clicks through yesClick and plays one animation.
 * Every animation end sets yesClick back to true and sets the view's final visibility. For Start,
 * Choose, Game and Finish it also reports the state through the callback, so setCallback must be
 * called before startAnim. An interstitial is requested on every second transition. The Finish
 * state then reveals the share buttons one after another on a shared Handler, and resetButtons
 * cancels any of them still pending.
 */
package com.valroro.knitting;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;

public class GameState {
    private static String LOG_TAG = "";

    public enum GameStateAnim {
        Start, Choose, Game, Finish
    }

    public interface GameStateCallback {
        void onAnimEnd(GameStateAnim currentGameState);
    }

    /**
     * False while a startAnim animation runs and true again in its end listener. A share-button
     * animation ending during Finish also sets it true.
     */
    public boolean yesClick = true;

    private GameStateCallback callback = null;

    private Handler hdl = new Handler();

    public GameStateAnim currentGameState = GameStateAnim.Start;

    private ArrayList<ImageView> shareButtons = new ArrayList<ImageView>();

    private int longDuration = 300;
    private int shortDuration = 10;

    /**
     * Counts startAnim calls for the Start, Choose and Game states. showAd uses its parity to pick
     * which calls show an ad.
     */
    private int countGames = 0;

    /**
     * The share views are read from MainActivity's static fields, so they must be set before this
     * constructor runs.
     */
    public GameState(Context ctx) {
        shareButtons.add(MainActivity.vk);
        shareButtons.add(MainActivity.insta);
        shareButtons.add(MainActivity.save);
        shareButtons.add(MainActivity.share);
        shareButtons.add(MainActivity.btnBack2);
        resetButtons();
        LOG_TAG = ctx.getString(R.string.log_tag) + getClass().getSimpleName();
    }

    // Shows an ad on every second screen change
    private void showAd() {
        if (countGames % 2 == 0) {
            if (MainActivity.getInstance().wazzAdvertising.isAdReady()) {
                MainActivity.getInstance().wazzAdvertising.showAd();
            } else {
                MainActivity.getInstance().adV.showAd();
            }
        }
        countGames++;
    }

    public void setCallback(GameStateCallback _callback) {
        callback = _callback;
    }

    public void resetButtons() {
        // Removes every pending share-button reveal posted during Finish, so none of them pops up
        // after the screen is reset.
        hdl.removeCallbacksAndMessages(null);
        MainActivity.screenMenu.setVisibility(View.VISIBLE);
        MainActivity.screenResult.setVisibility(View.INVISIBLE);
        // The 10 ms slide-in with no callback and no reset brings the choose layout back almost
        // instantly.
        startAnimation(MainActivity.chooseLayout, Techniques.SlideInDown, shortDuration, false, false, false);
        resetShareButtons();
    }

    public void resetShareButtons() {
        for (int i = 0; i < shareButtons.size(); i++) {
            shareButtons.get(i).setVisibility(View.INVISIBLE);
        }
    }

    public void startAnim(GameStateAnim current) {
        currentGameState = current;
        yesClick = false;
        switch (current) {
            case Start:
                // This is the only call with reset set, so after the menu slides in, resetButtons
                // restores the choose layout and hides the result screen and share buttons.
                startAnimation(MainActivity.screenMenu, Techniques.SlideInDown, longDuration, false, true, true);
                showAd();
                break;

            case Choose:
                startAnimation(MainActivity.screenMenu, Techniques.SlideOutUp, longDuration, true, true, false);
                showAd();
                break;

            case Game:
                startAnimation(MainActivity.chooseLayout, Techniques.SlideOutUp, longDuration, true, true, false);
                showAd();
                break;

            case Finish:
                // Hides the buttons first, so each one is hidden when its delayed bounce starts.
                resetShareButtons();
                startAnimation(MainActivity.screenResult, Techniques.BounceIn, longDuration, false, true, false);
                for (int i = 0; i < shareButtons.size(); i++) {
                    final int finalI = i;
                    hdl.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareButtons.get(finalI).setVisibility(View.VISIBLE);
                            startAnimation(shareButtons.get(finalI), Techniques.BounceIn, longDuration, false, false, false);
                        }
                    }, (i + 1) * longDuration);
                }
                break;
        }
    }

    private void startAnimation(final View view, Techniques anim, int duration, final boolean hide, final boolean callback, final boolean reset) {

        // A view being shown is made visible before it animates, so its entrance is seen. A view
        // being hidden stays visible during its exit and is made INVISIBLE only when the animation
        // ends.
        if (!hide) {
            view.setVisibility(View.VISIBLE);
        }
        YoYo.with(anim)
                .duration(duration)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        yesClick = true;

                        if (hide) {
                            view.setVisibility(View.INVISIBLE);
                        } else {
                            view.setVisibility(View.VISIBLE);
                        }

                        // Reports currentGameState as it is when the animation ends, so a
                        // startAnim call made meanwhile changes the state that gets reported.
                        if (callback) {
                            GameState.this.callback.onAnimEnd(currentGameState);
                        }


                        if (reset) {
                            resetButtons();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(view);
    }
}
