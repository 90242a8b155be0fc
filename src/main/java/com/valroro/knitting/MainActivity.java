/*
 * Drives the knitting game screen on top of the setup done by StartActivity. init wires layout
 * views into static fields and loads the ten yarn colours into the KnitView, and the first window
 * focus change builds the colour buttons once the layout has a height. Clicks choose timed or
 * untimed play, then a garment mode, and are forwarded to the KnitView, which reports the end of a
 * round through the two completion callbacks; these render a shareable bitmap and move to the
 * finish screen. Only the untimed scarf is saved through sFun, on back, pause and destroy, and it
 * is reloaded when the scarf is chosen again.
 */
package com.valroro.knitting;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views live in static fields that can be read without an instance; instance is set by
 * StartActivity.init right before it calls init here.
 */
public class MainActivity extends StartActivity implements View.OnClickListener, View.OnTouchListener, KnitView.KnitViewCallback {

    public static MainActivity instance;
    /**
     * Makes onWindowFocusChanged build the colour buttons only on the first focus change; later
     * changes would otherwise add a second set of buttons.
     */
    private boolean catalogCreated = false;

    public static String LOG_TAG = "";
    public static HImageView btnCustom;
    public static HImageView btnPlay;
    public static HImageView btnOk;
    public static HImageView btnMore;
    public static RelativeLayout shareRes;
    public static HImageView vk;
    public static HImageView insta;
    public static HImageView share;
    public static HImageView save;
    public static HImageView btnBack2;
    public static KnitView kv = null;
    public static RelativeLayout screenResult;
    public static RelativeLayout chooseLayout;
    public static RelativeLayout screenMenu;
    public static ImageView res;
    private TextView resText;
    public static ProgressBar progressStart;
    /**
     * Caption passed to every share and save action, built once in init from string resources.
     */
    private String sharerText;
    /**
     * Snapshot of the result panel written by the completion callbacks; it stays null until a
     * round has finished and is what the share and save buttons send.
     */
    private Bitmap bitmap_share;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Called from StartActivity.init after the display size is measured but before sFun, shareAll,
     * adV and gameState are created, so nothing here may use those fields.
     */
    public void init() {
        LOG_TAG = getString(R.string.log_tag);
        screenResult = (RelativeLayout) findViewById(R.id.screen_result);
        screenMenu = (RelativeLayout) findViewById(R.id.menu);
        chooseLayout = (RelativeLayout) findViewById(R.id.choose_layout);
        btnOk = (HImageView) findViewById(R.id.btn_ok);
        res = (ImageView) findViewById(R.id.res);
        shareRes = (RelativeLayout) findViewById(R.id.share_res);
        resText = (TextView) findViewById(R.id.res_text);
        vk = (HImageView) findViewById(R.id.btn_vk);
        save = (HImageView) findViewById(R.id.btn_save);
        share = (HImageView) findViewById(R.id.btn_share);
        insta = (HImageView) findViewById(R.id.btn_insta);
        btnBack2 = (HImageView) findViewById(R.id.btn_back2);
        progressStart = (ProgressBar) findViewById(R.id.progress);
        btnPlay = (HImageView) findViewById(R.id.btn_play);
        btnCustom = (HImageView) findViewById(R.id.btn_custom);
        btnMore = (HImageView) findViewById(R.id.btn_more);
        kv = (KnitView) findViewById(R.id.kview);
        // Stat text, callback and scroll buttons are handed to the view before reset runs on it.
        kv.stat_text = (TextView) findViewById(R.id.stat_text);
        kv.callback = this;
        kv.btn_down = findViewById(R.id.btn_down);
        kv.btn_up = findViewById(R.id.btn_up);
        kv.reset();

        // Stitch size scales with the screen: on a 1080 by 1920 display W = (int) 32.4 = 32 and H
        // = 192. Both are static, so every KnitView shares them.
        KnitView.W = (int) (getDisplaySize().x * 0.03f);
        KnitView.H = (int) (getDisplaySize().y * 0.1f);
        // List order fixes each colour's index: entries built with colors1 are 0 to 4 and those
        // with colors2 are 5 to 9. The click handler in onWindowFocusChanged relies on this order
        // when it maps panel children back to list indices.
        kv.cbtns.add(new KnitView.WColor(this,R.drawable.white_but, R.drawable.white_but_01, R.drawable.knit_white, R.id.colors1));
        kv.cbtns.add(new KnitView.WColor(this,R.drawable.grey_but, R.drawable.grey_but_01, R.drawable.knit_grey, R.id.colors1));
        kv.cbtns.add(new KnitView.WColor(this,R.drawable.black_but, R.drawable.black_but_01, R.drawable.knit_black, R.id.colors1));
        kv.cbtns.add(new KnitView.WColor(this,R.drawable.green_but, R.drawable.green_but_01, R.drawable.knit_green, R.id.colors1));
        kv.cbtns.add(new KnitView.WColor(this,R.drawable.light_blue_but, R.drawable.light_blue_but_01, R.drawable.knit_blue, R.id.colors1));
        kv.cbtns.add(new KnitView.WColor(this,R.drawable.yelow_but, R.drawable.yelow_but_01, R.drawable.knit_yellow, R.id.colors2));
        kv.cbtns.add(new KnitView.WColor(this,R.drawable.orange_but, R.drawable.orange_but_01, R.drawable.knit_orange, R.id.colors2));
        kv.cbtns.add(new KnitView.WColor(this,R.drawable.red_but, R.drawable.red_but_01, R.drawable.knit_red, R.id.colors2));
        kv.cbtns.add(new KnitView.WColor(this,R.drawable.violet_but, R.drawable.violet_but_01, R.drawable.knit_violet, R.id.colors2));
        kv.cbtns.add(new KnitView.WColor(this,R.drawable.blue_but, R.drawable.blue_but_01, R.drawable.knit_darkblue, R.id.colors2));
        sharerText = getString(R.string.iplay) + " " + getString(R.string.inapp) + " " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + getString(R.string.share_link);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Waits for the first focus change because by then layout has run and the root view has a
        // height; during onCreate it would still be zero.
        if (!catalogCreated){
            catalogCreated = true;
            View rootView = findViewById(R.id.screen_knit);
            // Each button is a square a tenth of the knit screen's height, for example 80 px on an
            // 800 px tall screen, with 5 px margins and padding.
            int size = rootView.getHeight()/10;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(5, 5, 5, 5);
            for (int i = 0; i < kv.cbtns.size(); i++) {
                ImageView iv = new ImageView(this);
                // The colour at kv.choosed starts with its selected image, and every other colour
                // starts with its plain image.
                if (i == kv.choosed)
                    iv.setImageResource(kv.cbtns.get(i).btnIdS);
                else
                    iv.setImageResource(kv.cbtns.get(i).btnId);
                iv.setPadding(5, 5, 5, 5);
                iv.setLayoutParams(lp);
                // Copied to a final local so the anonymous listener can capture the loop index.
                final int ii = i;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a colour resets every button in both panels to padding 5 and
                        // its plain image, then gives the tapped one padding 0 and its selected
                        // image, so only one colour looks chosen.
                        kv.choosed = ii;
                        LinearLayout ll = (LinearLayout) findViewById(R.id.colors1);
                        for (int i = 0; i < ll.getChildCount(); i++) {
                            ll.getChildAt(i).setPadding(5, 5, 5, 5);
                            ((ImageView) ll.getChildAt(i)).setImageResource(kv.cbtns.get(i).btnId);
                        }
                        // colors in the second panel follow those of the first one
                        int firstCount = ll.getChildCount();
                        ll = (LinearLayout) findViewById(R.id.colors2);
                        // Child i of the second panel maps to list index i plus the first panel's
                        // child count: with five buttons in colors1, child 2 of colors2 is colour
                        // 7.
                        for (int i = 0; i < ll.getChildCount(); i++) {
                            ll.getChildAt(i).setPadding(5, 5, 5, 5);
                            ((ImageView) ll.getChildAt(i)).setImageResource(kv.cbtns.get(i + firstCount).btnId);
                        }
                        v.setPadding(0, 0, 0, 0);
                        ((ImageView) v).setImageResource(kv.cbtns.get(ii).btnIdS);
                    }
                });
                ((LinearLayout) findViewById(kv.cbtns.get(i).panel)).addView(iv);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while gameState.yesClick is false; an accepted click first cancels
        // any pending ad poll.
        if (gameState.yesClick) {
            WazzWaitHdl.removeCallbacks(WazzWaitRun);
            switch (v.getId()) {
                case R.id.btn_back:
                    // Only the untimed scarf keeps its work between sessions; other modes are
                    // thrown away on leaving.
                    if (kv.getMode()==KnitView.KnitMode.Scarf && !kv.getTimeMode())
                        sFun.setVar(String.valueOf(kv.getMode()), kv.save());
                    gameState.startAnim(GameState.GameStateAnim.Start);
                    adV.initAdvButton();

                    break;
                case R.id.btn_undo:
                    kv.undo();
                    break;
                case R.id.btn_up:
                    kv.scrollUp();
                    break;
                case R.id.btn_down:
                    kv.scrollDown();
                    break;
                // Ends the untimed scarf; btnOk is made visible only when that mode is chosen.
                case R.id.btn_ok:
                    kv.finalizeScarf();
                    break;
                case R.id.btn_back2:
                    // From the result screen, a timed round returns to the start menu, while an
                    // untimed one hides the result and restarts the same mode on an empty board.
                    if (kv.getTimeMode()) {
                        gameState.startAnim(GameState.GameStateAnim.Start);
                        adV.initAdvButton();
                    } else {
                        screenResult.setVisibility(View.INVISIBLE);
                        kv.setMode(kv.getMode());
                        kv.reset();
                    }
                    break;
                case R.id.btn_vk:
                    shareAll.shareButtons(bitmap_share,Share.ShareType.VK, sharerText);
                    break;
                case R.id.btn_insta:
                    shareAll.shareButtons(bitmap_share,Share.ShareType.INSTA, sharerText);
                    break;
                case R.id.btn_save:
                    // When write access is already granted the image is saved at once; otherwise
                    // onRequestPermissionsResult calls resultRequest after the user grants it.
                    if (requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE)) {
                        resultRequest(REQUEST_WRITE);
                    }
                    break;
                case R.id.btn_share:
                    shareAll.shareButtons(bitmap_share,Share.ShareType.SHARE, sharerText);
                    break;
                case R.id.choose1:
                    // Each garment choice sets the mode, clears the board and swaps the counter
                    // and share backgrounds to match it.
                    kv.setMode(KnitView.KnitMode.Socks);
                    kv.reset();
                    btnOk.setVisibility(View.INVISIBLE);
                    gameState.startAnim(GameState.GameStateAnim.Game);
                    ((ImageView) findViewById(R.id.stat_bg)).setImageResource(R.drawable.count_socks);
                    ((ImageView) findViewById(R.id.res_bg)).setImageResource(R.drawable.share_count_socks);
                    break;
                case R.id.choose2:
                    kv.setMode(KnitView.KnitMode.Scarf);
                    kv.reset();
                    ((ImageView) findViewById(R.id.stat_bg)).setImageResource(R.drawable.count_scarf);
                    ((ImageView) findViewById(R.id.res_bg)).setImageResource(R.drawable.share_count_scarf);
                    gameState.startAnim(GameState.GameStateAnim.Game);
                    // The untimed scarf restores work stored under the mode's name, the same key
                    // that back, pause and destroy write to.
                    if (!kv.getTimeMode()) {
                        kv.load(sFun.getVar(String.valueOf(kv.getMode())));
                        btnOk.setVisibility(View.VISIBLE);
                    } else {
                        btnOk.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.choose3:
                    kv.setMode(KnitView.KnitMode.Mitten);
                    kv.reset();
                    btnOk.setVisibility(View.INVISIBLE);
                    gameState.startAnim(GameState.GameStateAnim.Game);
                    ((ImageView) findViewById(R.id.stat_bg)).setImageResource(R.drawable.count_mitten);
                    ((ImageView) findViewById(R.id.res_bg)).setImageResource(R.drawable.share_count_mitten);
                    break;
                case R.id.choose4:
                    kv.setMode(KnitView.KnitMode.Hat);
                    kv.reset();
                    btnOk.setVisibility(View.INVISIBLE);
                    gameState.startAnim(GameState.GameStateAnim.Game);
                    ((ImageView) findViewById(R.id.stat_bg)).setImageResource(R.drawable.count_hat);
                    ((ImageView) findViewById(R.id.res_bg)).setImageResource(R.drawable.share_count_hat);
                    break;
                // Play and custom both open the garment chooser; they differ only in the time mode
                // they set, which decides later saving and how the result is shown.
                case R.id.btn_play:
                    gameState.startAnim(GameState.GameStateAnim.Choose);
                    kv.setTimeMode(true);
                    break;
                case R.id.btn_custom:
                    gameState.startAnim(GameState.GameStateAnim.Choose);
                    kv.setTimeMode(false);
                    break;
                case R.id.btn_more:
                    try {
                        // Opens the store app's search, and falls back to the same search in a
                        // browser when no app handles the market scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("market://search?q=pub:Sample+Games")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://play.google.com/store/search?q=pub:Sample+Games")));
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touch events to the view's own handling.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed so it has no effect.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Outside the start screen, back is routed through onClick as the back button, so it saves
        // the untimed scarf and is dropped while yesClick is false.
        if (gameState.currentGameState != GameState.GameStateAnim.Start) {
            onClick(findViewById(R.id.btn_back));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Same save as the back button; kv is static, hence the null check.
        if (kv!=null && kv.getMode()==KnitView.KnitMode.Scarf && !kv.getTimeMode())
            sFun.setVar(String.valueOf(kv.getMode()), kv.save());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the save from onPause for the untimed scarf.
        if (kv!=null && kv.getMode()==KnitView.KnitMode.Scarf && !kv.getTimeMode()) {
            sFun.setVar(String.valueOf(kv.getMode()), kv.save());
        }
    }

    @Override
    public void OnCustomModeComplete(int length) {
        // The scarf's length gets the centimetre string appended; other modes show the bare
        // number.
        resText.setVisibility(View.VISIBLE);
        if (kv.getMode() == KnitView.KnitMode.Scarf)
            resText.setText(length + " " + getString(R.string.cm));
        else {
            resText.setText(String.valueOf(length));
        }
        // Copies the KnitView's drawing without its left strip, which is W pixels wide, or 1.5 W
        // for the hat. With W = 32 the hat crop starts at x = 48 and is 48 px narrower than the
        // view.
        kv.setDrawingCacheEnabled(true);
        if (kv.getMode()==KnitView.KnitMode.Hat)
            bitmap_share = Bitmap.createBitmap(kv.getDrawingCache(), (int) (KnitView.W*1.5), 0, kv.getWidth()-(int) (KnitView.W*1.5), kv.getHeight());
        else
            bitmap_share = Bitmap.createBitmap(kv.getDrawingCache(), KnitView.W, 0, kv.getWidth()-KnitView.W, kv.getHeight());
        kv.setDrawingCacheEnabled(false);
        // The cropped knit goes into the result panel first; then the whole panel, text included,
        // is captured, and that second bitmap replaces the first as the share image.
        res.setImageBitmap(bitmap_share);
        shareRes.setDrawingCacheEnabled(true);
        bitmap_share = Bitmap.createBitmap(shareRes.getDrawingCache());
        shareRes.setDrawingCacheEnabled(false);
        gameState.startAnim(GameState.GameStateAnim.Finish);
    }

    @Override
    public void OnTimeModeComplete(int time) {
        resText.setVisibility(View.VISIBLE);
        // The time in seconds is shown as minutes and seconds, so 125 becomes 02:05.
        resText.setText(String.format("%02d:%02d",time/60,time%60));
        kv.setDrawingCacheEnabled(true);
        // Same capture as in OnCustomModeComplete, except that the hat crop here is 2 W wide
        // instead of 1.5 W.
        if (kv.getMode()==KnitView.KnitMode.Hat)
            bitmap_share = Bitmap.createBitmap(kv.getDrawingCache(), KnitView.W*2, 0, kv.getWidth()-KnitView.W*2, kv.getHeight());
        else
            bitmap_share = Bitmap.createBitmap(kv.getDrawingCache(), KnitView.W, 0, kv.getWidth()-KnitView.W, kv.getHeight());
        kv.setDrawingCacheEnabled(false);
        res.setImageBitmap(bitmap_share);
        shareRes.setDrawingCacheEnabled(true);
        bitmap_share = Bitmap.createBitmap(shareRes.getDrawingCache());
        shareRes.setDrawingCacheEnabled(false);
        gameState.startAnim(GameState.GameStateAnim.Finish);
    }

    @Override
    public void onAnimEnd(GameState.GameStateAnim screen) {
        switch (screen) {
        }
    }


    /**
     * Continues a permission-gated action, reached directly from onClick or later from
     * onRequestPermissionsResult; only the write request has an action, which saves the share
     * image.
     */
    public void resultRequest(int action) {
        switch (action) {
            case REQUEST_WRITE:
                shareAll.shareButtons(bitmap_share,Share.ShareType.SAVE, sharerText);
                break;
        }
    }
}
