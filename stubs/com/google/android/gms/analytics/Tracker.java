// Stand-in for Google Analytics (play-services-analytics, not served here): a tracker's settings.
package com.google.android.gms.analytics;

public class Tracker {
    boolean advertisingIdCollection, autoActivityTracking, exceptionReporting;
    long sessionTimeout;

    /**
     * Only stores the flag; the real tracker acts on it.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void setSessionTimeout(long seconds) {
        sessionTimeout = seconds;
    }
}
