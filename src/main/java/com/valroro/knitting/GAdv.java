/*
 * Sets up the app's ads and gates the start menu on them. The constructor requests an interstitial
 * and a banner, registering every test device ID from resources on each request. It hides the
 * three menu buttons and shows the start progress indicator. hideLoad reveals the menu either when
 * the interstitial first loads or when the 5000 ms fallback fires, whichever comes first. The
 * startApp flag makes that reveal happen once. The context passed in must be an Activity whose
 * layout holds the referenced views.
 */
package com.valroro.knitting;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressWarnings("ALL")
public class GAdv {
    private static String TAG = "GAdv";

    /**
     * Reused for the whole lifetime of this object: after each close it is reloaded with the same
     * request, so showAd and showA find a fresh ad.
     */
    public InterstitialAd interstitial;

    private Context myActivity;
    public Activity activity;

    /**
     * Milliseconds the constructor waits for the interstitial before revealing the menu anyway.
     */
    private final int AD_WAITING = 5000;
    /**
     * True until hideLoad first reveals the menu. Later hideLoad calls, from each reload after an
     * ad is closed or from the fallback timer, then only hide the progress view.
     */
    private boolean startApp = true;

    public GAdv(Context context) {

        myActivity = context;
        // The cast throws ClassCastException when the context is not an Activity, so only an
        // Activity may construct this.
        activity = (Activity) context;

        interstitial = new InterstitialAd(myActivity);
        interstitial.setAdUnitId(myActivity.getString(R.string.banner_inter));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        String[] testers = myActivity.getResources().getStringArray(R.array.testersId);

        for (int i = 0; i < testers.length; i++) {
            adRequestBuilder.addTestDevice(testers[i]);
        }

        final AdRequest adRequest = adRequestBuilder.build();

        interstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Requests the next ad right away, so a later show call can succeed without the
                // caller loading it.
                interstitial.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {
                // Also fires after every reload. startApp keeps these later calls from replaying
                // the menu animations.
                hideLoad();
            }
        });
        interstitial.loadAd(adRequest);

        AdView adView = (AdView) activity.findViewById(R.id.adVi);

        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();

        for (int i = 0; i < testers.length; i++) {
            adRequestBannerBuilder.addTestDevice(testers[i]);
        }

        AdRequest adRequest_banner = adRequestBannerBuilder.build();

        // The banner uses its own request built from the same tester list, separately from the
        // interstitial's request.
        adView.loadAd(adRequest_banner);

        // Stop waiting for the interstitial after a while and show the menu anyway
        Handler adHdl = new Handler();
        adHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoad();
            }
        }, AD_WAITING);

        // The buttons stay hidden until hideLoad, so the menu cannot be used before the ad or the
        // timeout arrives.
        activity.findViewById(R.id.btn_play).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.btn_custom).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);


        MainActivity.progressStart.setVisibility(View.VISIBLE);
    }

    /**
     * Waits delay milliseconds on a Handler bound to the calling thread's looper, then checks
     * readiness. An ad that finishes loading during the delay still shows, and one not loaded by
     * then is skipped silently.
     */
    public void showA(int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            }
        }, delay);
    }

    /**
     * Shows only an ad that is already loaded and otherwise does nothing. The call never waits for
     * or requests an ad.
     */
    public void showAd() {
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    /**
     * Fills the extra button from MainActivity's advStr and advImg and runs advRun on click. When
     * advRun is null, the button is just hidden.
     */
    public void initAdvButton() {
        if (MainActivity.getInstance().advRun != null) {
            ((AutoResizeTextView) activity.findViewById(R.id.morecats_text)).setText(MainActivity.getInstance().advStr);
            ((ImageView) activity.findViewById(R.id.button3_img)).setImageBitmap(MainActivity.getInstance().advImg);
            activity.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.getInstance().advRun.run();
                }
            });
            activity.findViewById(R.id.button3).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.button3).setVisibility(View.INVISIBLE);
        }
    }

    public void hideLoad() {
        View loading = activity.findViewById(R.id.progress);

        // If the progress view is absent, nothing happens here, including the first reveal, and
        // startApp stays true.
        if (loading != null) {
            loading.setVisibility(View.INVISIBLE);
            if (startApp) {
                MainActivity.progressStart.setVisibility(View.INVISIBLE);

                activity.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.btn_custom).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.btn_more).setVisibility(View.VISIBLE);

                // Cleared before the animations start, so the timer and onAdLoaded cannot both run
                // the reveal.
                startApp = false;
                YoYo.with(Techniques.FlipInX)
                        .duration(300)
                        .playOn(activity.findViewById(R.id.btn_play));
                YoYo.with(Techniques.FlipInX)
                        .duration(300)
                        .playOn(activity.findViewById(R.id.btn_custom));
                YoYo.with(Techniques.FlipInX)
                        .duration(300)
                        .playOn(activity.findViewById(R.id.btn_more));

                // Called after the menu buttons are shown, so the extra button joins them with the
                // same flip only when advRun exists.
                initAdvButton();

                if (MainActivity.getInstance().advRun != null) {
                    YoYo.with(Techniques.FlipInX)
                            .duration(300)
                            .playOn(activity.findViewById(R.id.button3));
                }

                // Starts MainActivity's delayed WazzWaitRun one second after the menu appears, and
                // only on this first reveal.
                MainActivity.getInstance().WazzWaitHdl.postDelayed(MainActivity.getInstance().WazzWaitRun, 1000);
            }
        }
    }
}
