// Stand-in for Google's User Messaging Platform (user-messaging-platform, not served here). The
// consent form, when no consent is stored, stores it as given on the device.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = new ConsentInformation(activity);
        if (!info.canRequestAds()) info.store();
        listener.onConsentFormDismissed(null);
    }
}
