package com.valroro.knitting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Saves the result picture to the device's pictures, or sends it with the share text to VK,
 * Instagram or any app the user picks.
 */
public class Share {

    public enum ShareType {
        VK, INSTA, SAVE, SHARE
    }

    /**
     * The request code activityResultVK matches results against.
     */
    private static final int REQUEST_VK = 100;

    private Activity activity;

    public Share(Activity activity) {
        this.activity = activity;
    }

    public void shareButtons(Bitmap bitmap, ShareType type, String text) {
        // Every action stores the picture first; the others send its content URI.
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, activity.getString(R.string.app_name), text);
        // A failed insert gives null and nothing is sent; SAVE stops after the insert, so every
        // type stores the picture.
        if (type == ShareType.SAVE || uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (type == ShareType.VK) {
            intent.setPackage("com.vkontakte.android");
        } else if (type == ShareType.INSTA) {
            intent.setPackage("com.instagram.android");
        }
        // An app that is not installed falls back to the chooser.
        if (intent.getPackage() == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            // Cleared so the chooser lists every app that takes the intent, not only the missing
            // one.
            intent.setPackage(null);
            intent = Intent.createChooser(intent, null);
        }
        if (type == ShareType.VK) {
            // Only VK expects a result, even through the chooser.
            activity.startActivityForResult(intent, REQUEST_VK);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Returns 0 when the result answers this class's VK request, 1 when the caller must handle it.
     */
    public int activityResultVK(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_VK ? 0 : 1;
    }
}
