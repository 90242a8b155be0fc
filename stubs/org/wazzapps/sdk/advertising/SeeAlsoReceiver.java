// Stand-in for the Wazzapps SDK's see-also receiver: an ad service with no server here.
package org.wazzapps.sdk.advertising;

import android.graphics.Bitmap;

public interface SeeAlsoReceiver {

    void onSeeAlsoReceived(String text, Bitmap image, Runnable action);
}
