/*
 * Sets up a full-screen window that keeps the screen on, measures the display, and creates the
 * helpers MainActivity uses: ads, sharing, stored settings and the screen-state animator. It casts
 * itself to MainActivity and forwards animation ends and granted permissions to that instance. Ads
 * are shown by a polling runnable, and permission requests go out through requestPermission and
 * come back in onRequestPermissionsResult.
 */
package com.valroro.knitting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Calendar;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;
import org.wazzapps.sdk.advertising.SeeAlsoReceiver;

public class StartActivity extends AppCompatActivity implements GameState.GameStateCallback, WazzTrackedActivity, SeeAlsoReceiver {

    private static String LOG_TAG = "";
    private Point displaySize;

    public Share shareAll;
    public SFun sFun;
    public WazzAdvertising wazzAdvertising;


    public GameState gameState;
    public GAdv adV;

    public boolean DEBUG_MODE = false;
    public String advStr = "";
    public Runnable advRun = null;
    public Bitmap advImg = null;

    /**
     * Polls every 500 ms until an ad is loaded, then shows it and stores the current time in
     * milliseconds through sFun. onStop and each accepted click in MainActivity remove it.
     */
    public Handler WazzWaitHdl = new Handler();
    public Runnable WazzWaitRun = new Runnable() {
        public void run() {
            if (wazzAdvertising.isAdReady()) {
                wazzAdvertising.showAd();
                sFun.setVar("wazzad_showtime", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            } else {
                WazzWaitHdl.postDelayed(WazzWaitRun, 500);
            }
        }
    };

    /**
     * Request codes are routed back through onRequestPermissionsResult; only REQUEST_WRITE has an
     * action in MainActivity.resultRequest.
     */
    public final int REQUEST_CAMERA = 1;
    public final int REQUEST_WRITE = 2;
    public final int REQUEST_READ = 3;
    public final int REQUEST_RECORD = 4;
    public final int REQUEST_MAP = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before setContentView, which the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    /**
     * Private, so MainActivity's public init does not override it; this method calls that one
     * explicitly. setSizes runs first because MainActivity.init sizes stitches from the display.
     * The cast throws for any instance that is not a MainActivity.
     */
    private void init() {
        LOG_TAG = getString(R.string.log_tag) + this.getClass().getSimpleName();
        setSizes();

        MainActivity.instance = (MainActivity)this;

        MainActivity.getInstance().init();

        adV = new GAdv(this);
        shareAll = new Share(this);
        sFun = new SFun(this);
        wazzAdvertising = new WazzAdvertising(this);
        wazzAdvertising.loadAd(true);
        wazzAdvertising.loadSeeAlso(this);

        gameState = new GameState(this);
        gameState.setCallback(this);
    }

    private void setSizes(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Full display size in pixels, taken from the default display's metrics.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displaySize = new Point(displaymetrics.widthPixels,displaymetrics.heightPixels);
    }

    public Point getDisplaySize(){
        return displaySize;
    }

    @Override
    protected void onStop() {
        super.onStop();
        WazzWaitHdl.removeCallbacks(WazzWaitRun);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // The share helper sees every result first; super gets it only when that call returns 1.
        if(shareAll.activityResultVK(requestCode, resultCode, returnedIntent)==1)
            super.onActivityResult(requestCode, resultCode, returnedIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onAnimEnd(GameState.GameStateAnim screen) {
        switch (screen) {
            default: {
                MainActivity.getInstance().onAnimEnd(screen);
                break;
            }
        }
    }

    @Override
    public void onSeeAlsoReceived(String advText, Bitmap advImg, Runnable advAction) {
        // The fields are assigned in a task posted to the UI thread, so readers on that thread see
        // all three updated together.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                advStr = advText;
                advRun = advAction;
                StartActivity.this.advImg = advImg;
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getActivityName() {
        // Fixed name reported for ad tracking, whatever the runtime class is.
        return "MainActivity";
    }

    /**
     * Checks only the first of the permissions. Returns true when it is already granted; otherwise
     * it starts the request and returns false.
     */
    public boolean requestPermission(String[] permissions, int requestCode){
        if(ActivityCompat.checkSelfPermission(StartActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(StartActivity.this, permissions, requestCode);
            return false;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For the five known codes only the first result counts; an empty result array, as on a
        // cancelled request, is treated as a refusal.
        switch (requestCode) {
            case REQUEST_CAMERA:
            case REQUEST_WRITE:
            case REQUEST_READ:
            case REQUEST_RECORD:
            case REQUEST_MAP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MainActivity.getInstance().resultRequest(requestCode);
                    Toast.makeText(this,R.string.permission_granted, Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(this,R.string.permission_notgranted, Toast.LENGTH_SHORT).show();
                break;
            // Unknown request codes go to the base implementation.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
