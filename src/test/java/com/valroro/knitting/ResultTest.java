/*
 * Robolectric tests of the result screen's buttons and of the menu's links, starting from a
 * finished timed piece or a fresh start. Shadows stand in for the device: the package manager is
 * told which apps take an intent, the content resolver records picture inserts, and the activity
 * records started intents and permission requests. Share's path is checked end to end: each action
 * stores the picture, Save stops there, and the others send it either to a named app or through a
 * chooser when that app is missing.
 */
package com.valroro.knitting;

import static com.valroro.knitting.Launch.click;
import static com.valroro.knitting.Launch.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultTest {

    /**
     * The two addresses the more-games button may open; the test installs a handler for each in
     * turn.
     */
    private static final String MARKET = "market://search?q=pub:Sample+Games";
    private static final String WEB = "http://play.google.com/store/search?q=pub:Sample+Games";

    /**
     * Plays a timed piece (choose4) through to the end, leaving the result screen shown.
     */
    private static MainActivity finishTimedHat() {
        MainActivity activity = Launch.start().get();
        click(activity, R.id.btn_play);
        click(activity, R.id.choose4);
        swipe(MainActivity.kv, 400);
        return activity;
    }

    /** Makes an app on the device take the intent. */
    private static void install(Activity activity, Intent intent, String pkg) {
        // A ResolveInfo registered for the intent makes resolveActivity find the package, so Share
        // keeps the named app instead of falling back to a chooser.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static void assertSendsThePicture(Activity activity, Intent send) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share text must end with the hash text, a space, then the share link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.hash) + " " + activity.getString(R.string.share_link)));
    }

    /**
     * Share stores the picture in external images before any other step, so counting inserts there
     * counts saved pictures.
     */
    private static int savedPictures(Activity activity) {
        return (int) shadowOf(activity.getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).count();
    }

    @Test
    public void shareSendsThePictureAndTextThroughAChooserAndBack2ReturnsToTheMenu() {
        MainActivity activity = finishTimedHat();
        click(activity, R.id.btn_share);
        // Plain share names no app, so Share always wraps its send intent in a chooser, which
        // carries the original under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsThePicture(activity, chooser.getParcelableExtra(Intent.EXTRA_INTENT));

        click(activity, R.id.btn_back2);
        assertEquals(GameState.GameStateAnim.Start, activity.gameState.currentGameState);
        assertEquals(View.VISIBLE, MainActivity.screenMenu.getVisibility());
    }

    @Test
    public void vkAndInstagramAimAtTheirAppsOrFallBackToTheChooser() {
        MainActivity activity = finishTimedHat();
        click(activity, R.id.btn_vk);
        ShadowActivity.IntentForResult vk = shadowOf(activity).getNextStartedActivityForResult();
        // With no VK app present, VK still goes through a chooser yet is started for result, which
        // is why its request code is checked next.
        assertEquals(Intent.ACTION_CHOOSER, vk.intent.getAction());
        assertEquals(0, activity.shareAll.activityResultVK(vk.requestCode, Activity.RESULT_OK, null));
        // Any other request code, such as REQUEST_WRITE, returns 1 for the activity to handle
        // itself.
        assertEquals(1, activity.shareAll.activityResultVK(activity.REQUEST_WRITE, Activity.RESULT_OK, null));

        for (String pkg : new String[]{"com.vkontakte.android", "com.instagram.android"}) {
            install(activity, new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(pkg), pkg);
        }
        click(activity, R.id.btn_vk);
        vk = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.vkontakte.android", vk.intent.getPackage());
        assertSendsThePicture(activity, vk.intent);
        click(activity, R.id.btn_insta);
        Intent insta = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", insta.getPackage());
        assertSendsThePicture(activity, insta);
    }

    @Test
    public void saveAsksForStorageAndSavesOnlyWhenGranted() {
        MainActivity activity = finishTimedHat();
        click(activity, R.id.btn_save);
        // Without storage permission, Save first asks for it under REQUEST_WRITE and stores
        // nothing yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.REQUEST_WRITE, request.requestCode);
        assertEquals(0, savedPictures(activity));

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
        // An empty grant array, like a denial, saves nothing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertEquals(0, savedPictures(activity));

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedPictures(activity));

        // Once permission is held, Save writes straight away without asking, taking the count from
        // 1 to 2.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.btn_save);
        assertEquals(2, savedPictures(activity));
    }

    @Test
    public void moreGamesOpensTheMarketOrElseTheWeb() {
        MainActivity activity = Launch.start().get();
        // Starting an intent that no app takes now fails, so only the address with an installed
        // handler can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        install(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), "browser");
        click(activity, R.id.btn_more);
        assertEquals(WEB, shadowOf(activity).getNextStartedActivity().getDataString());

        // With a market handler present as well, the market address is chosen over the web one.
        install(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), "market");
        click(activity, R.id.btn_more);
        assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void seeAlsoOfferShowsOnTheMenuAndRunsItsAction() {
        // Clears animators left over in static lists from earlier tests, as Launch.start does.
        ValueAnimator.clearAllAnimations();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda record that the offer's action ran.
        boolean[] ran = {false};
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        activity.onSeeAlsoReceived("Knit more", image, () -> ran[0] = true);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.button3).getVisibility());
        assertEquals("Knit more", ((TextView) activity.findViewById(R.id.morecats_text)).getText().toString());
        assertSame(image, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.button3_img)).getDrawable()).getBitmap());
        activity.findViewById(R.id.button3).performClick();
        assertTrue(ran[0]);
    }
}
