// Stand-in for Facebook's app events (facebook-core), an ad-measurement service: it records that
// the app was activated.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static Application activatedApp;

    public static void activateApp(Application application) {
        activatedApp = application;
    }
}
