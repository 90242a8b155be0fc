// Stand-in for the Wazzapps SDK's advertising: an ad service with no server here, so no ad is ever
// ready and no see-also offer is handed over.
package org.wazzapps.sdk;

import org.wazzapps.sdk.advertising.SeeAlsoReceiver;

public class WazzAdvertising {

    public WazzAdvertising(WazzTrackedActivity activity) {
    }

    public void loadAd(boolean show) {
    }

    public void loadSeeAlso(SeeAlsoReceiver receiver) {
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd() {
    }
}
