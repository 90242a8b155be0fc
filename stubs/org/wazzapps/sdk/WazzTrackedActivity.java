// Stand-in for the Wazzapps SDK's tracked activity: an ad service with no server here.
package org.wazzapps.sdk;

import android.content.Context;

public interface WazzTrackedActivity {

    Context getContext();

    String getActivityName();
}
