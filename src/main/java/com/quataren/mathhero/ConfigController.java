/*
 * Fetches a line-based key=value configuration over HTTP, stores its entries in the default
 * SharedPreferences, and copies selected ones into public static fields. getConfiguration clears
 * the known keys, parses the reply and accepts it only when a verify line names this package. It
 * then calls loadConfig unless the device is offline, so the statics follow whatever the
 * preferences hold. The outcome reaches the caller's Handler as message.what: 0 with a map in obj
 * after a 200 reply, -2 when offline or for another status, and -3 on any exception. getLocation
 * separately derives a country code from the SIM, the network or the default locale.
 */
package com.quataren.mathhero;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class ConfigController {

    /**
     * Filled from SharedPreferences by loadConfig; they keep their previous values until it runs.
     */
    public static String admob_interstitial_id_ob = "";

    public static String admob_rewarded_video_id_ob = "";
    public static String admob_standard_banner_id = "";

    public static String new_update_message = "";
    public static String new_update_app = "";
    public static boolean new_update = false;

    /**
     * Installer package name recorded by loadConfig; it stays "" when the installer is unknown.
     */
    public static String install_source = "";

    /**
     * Preference flag set to true after any 200 reply, whether or not the config was verified.
     */
    public static final String CONFIG_INFO = "config";
    public static final String IS_ASK_GDPR = "isAskGDPR";

    public static final String ADMOB_INTERSTITIAL_ID_OB = "admobObInterstitialId";
    public static final String ADMOB_REWARDED_VIDEO_ID_OB = "admobObRewardedVideoId";
    /**
     * Spelled as the config file spells it. Each entry is stored under the text before its '=',
     * and loadConfig reads it back with this constant.
     */
    public static final String STOP_REFRESH_MAX = "stopRefershMax";

    public static final String ADMOB_STANDARD_BANNER_ID = "admobStandardBannerId";
    public static final String NEW_UPDATE_MESSAGE = "newUpdateMessage";
    public static final String NEW_UPDATE_APP = "newUpdateApp";
    public static final String NEW_UPDATE = "newUpdate";

    public static boolean isAskGDPR = true;
    public static boolean from_google = false;

    public static boolean stopRefreshMax = false;

    public static boolean checkInternetConnection(Context c){
        ConnectivityManager cm =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        return isConnected;
    }

    /**
     * Does blocking network I/O, so it must not run on the main thread, where Android throws
     * NetworkOnMainThreadException. Results reach the caller only through handle, which may be
     * null.
     */
    public static void getConfiguration(Handler handle, Activity c) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        int result = -3;
        try {
            if (!checkInternetConnection(c)) {
                // Offline returns before loadConfig, so the static fields keep whatever they held.
                message.what = -2;
                if (handle != null)
                    handle.sendMessage(message);
                return;
            }
            Map<String, String> map = new HashMap<>();

            URL url = new URL(c.getString(R.string.config_link));

            HttpURLConnection conn = null;
            if (c.getString(R.string.config_link).startsWith("https://")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            // A connect or read taking longer than 5 seconds throws, and the call ends with -3.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            // Keeps http.agent from its first '(' onward, so 'Dalvik/… (Linux; U; Android …)' is
            // sent as 'Mozilla/5.0 (Linux; U; Android …)'.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 " +
                    System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                List<String> strResponseList = new ArrayList<>();
                boolean verified = false;
                String inputLine;
                String key, value;

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
                SharedPreferences.Editor spEditor = sp.edit();
                // Clears the stored settings before parsing, so for a key missing from the new
                // file, or for a whole unverified file, loadConfig uses its defaults.
                spEditor.remove(CONFIG_INFO);

                spEditor.remove(ADMOB_STANDARD_BANNER_ID);
                spEditor.remove(ADMOB_INTERSTITIAL_ID_OB);
                spEditor.remove(IS_ASK_GDPR);
                spEditor.remove(STOP_REFRESH_MAX);
                spEditor.remove(ADMOB_STANDARD_BANNER_ID);
                spEditor.remove(NEW_UPDATE);
                spEditor.remove(NEW_UPDATE_MESSAGE);
                spEditor.remove(NEW_UPDATE_APP);
                spEditor.commit();

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                // Reads every line first and decides afterwards, so the verify line may appear
                // anywhere; '#' comments and blank lines are dropped.
                while ((inputLine = in.readLine()) != null) {
                    if (inputLine.startsWith("#"))
                        continue;
                    if (inputLine.trim().length() == 0)
                        continue;
                    // The config only applies if it names this package
                    if (inputLine.startsWith("verify=")) {
                        if (inputLine.equals("verify="+c.getPackageName())) {
                            verified = true;
                        }
                    } else
                        strResponseList.add(inputLine);
                }

                if (verified) {

                    // Splits at the first '=', so 'a=b=c' gives key 'a' and value 'b=c'. A line
                    // with no '=' makes substring throw, which ends with -3 after earlier lines
                    // were already committed.
                    for (String response_line : strResponseList) {
                        key = response_line.substring(0, response_line.indexOf("="));
                        value = response_line.substring(response_line.indexOf("=") + 1);
                        // version and minOS go into the map sent back as message.obj instead of
                        // into the preferences.
                        if (response_line.startsWith("version=")) {
                            map.put(key, value);
                        } else if (response_line.startsWith("minOS=")) {
                            map.put(key, value);
                        } else if (response_line.startsWith("verify=")) {
                            map.put(key, value);
                        }

                        else if (response_line.startsWith("stopRefershMax=")) {
                            spEditor = sp.edit();
                            // Only the exact text NO stores false; anything else, including an
                            // empty value or 'no', stores true. The same rule holds for newUpdate
                            // and isAskGDPR below.
                            if (value.length()>0 && value.equals("NO"))
                                spEditor.putBoolean(key, false);
                            else
                                spEditor.putBoolean(key, true);
                            spEditor.commit();
                        }

                        else if (response_line.startsWith("newUpdate=")) {
                            spEditor = sp.edit();
                            if (value.length()>0 && value.equals("NO"))
                                spEditor.putBoolean(key, false);
                            else
                                spEditor.putBoolean(key, true);
                            spEditor.commit();
                        }

                        else if (response_line.startsWith("isAskGDPR=")) {
                            spEditor = sp.edit();
                            if (value.length()>0 && value.equals("NO"))
                                spEditor.putBoolean(key, false);
                            else
                                spEditor.putBoolean(key, true);
                            spEditor.commit();
                        } else {
                            spEditor = sp.edit();
                            // Every other key, such as admobStandardBannerId, is stored as a
                            // string under its own name and committed line by line.
                            spEditor.putString(key, value);
                            spEditor.commit();
                        }

                    }
                }

                in.close();
                strResponseList.clear();
                spEditor.putBoolean(CONFIG_INFO, true);
                spEditor.commit();

                // The map is empty unless the config was verified.
                message.obj = map;
                result = 0;
            } else {
                result = -2;
            }
            // A non-200 reply has no input stream to close; opening it would throw and turn -2 into -3.
            if (result == 0) conn.getInputStream().close();
            conn.disconnect();
        } catch (Exception e) {
            result = -3;
        }

        // Runs on every path except the offline one. When the request fails before any keys are
        // cleared, the statics reload the previous preferences.
        loadConfig(c);

        if (result == -2) {
            message.what = -2;
        } else if (result == -3) {
            message.what = -3;
        }
        message.setData(bundle);
        if (handle != null)
            handle.sendMessage(message);
    }

    /**
     * Tries the SIM country, then the network country except on CDMA phones; each is used only
     * when it is two letters, upper-cased so 'gb' gives 'GB'. Otherwise the default locale is cut
     * to its part after the first '_': 'en_US' gives 'US', while 'en' stays 'en'.
     */
    public static String getLocation(Activity c) {
        String countryCode = Locale.getDefault().toString();
        try {
            TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = telephonyManager.getSimCountryIso();
            if (iso != null && iso.length() == 2) {
                countryCode = iso.toUpperCase(Locale.US);
            } else {
                int phoneType = telephonyManager.getPhoneType();
                if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                    iso = telephonyManager.getNetworkCountryIso();
                    if (iso != null && iso.length() == 2) {
                        countryCode = iso.toUpperCase(Locale.US);
                    }
                }
            }
            if (countryCode.contains("_"))
                countryCode = countryCode.split("_")[1];
        } catch (Exception e) {
            // An exception before the split can return the unsplit locale string, such as 'en_US'.
            e.printStackTrace();
        }
        return countryCode;
    }

    public static void loadConfig(Activity c) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        admob_interstitial_id_ob = sp.getString(ADMOB_INTERSTITIAL_ID_OB, "");
        admob_standard_banner_id = sp.getString(ADMOB_STANDARD_BANNER_ID, "");

        // getBoolean throws ClassCastException when the key holds a value of another type, so each
        // flag falls back to its default.
        try {
            stopRefreshMax = sp.getBoolean(STOP_REFRESH_MAX, false);
        } catch (Exception e) {
            stopRefreshMax = false;
        }

        try {
            isAskGDPR = sp.getBoolean(IS_ASK_GDPR, true);
        } catch (Exception e) {
            isAskGDPR = true;
        }

        new_update = false;
        try {
            new_update = sp.getBoolean(NEW_UPDATE, false);
        } catch (Exception e) {
            new_update = false;
        }
        new_update_app = sp.getString(NEW_UPDATE_APP, "");
        new_update_message = sp.getString(NEW_UPDATE_MESSAGE, "");

        try {
            // from_google becomes true only for the installer com.android.vending and is never
            // reset here; install_source takes any non-null installer name.
            String installer = c.getPackageManager().getInstallerPackageName(c.getPackageName());
            if (installer != null) {
                if (installer.equals("com.android.vending")) {
                    from_google = true;
                    install_source = installer;
                } else
                    install_source = installer;
            }
        } catch (Exception e) {
        }
    }
}
