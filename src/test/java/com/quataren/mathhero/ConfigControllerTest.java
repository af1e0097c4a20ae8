/*
 * Runs ConfigController's fetch against a local HttpServer whose status and body each test sets,
 * then checks the stored settings and the code posted to a handler. The server is started before
 * and stopped after every test, so the fixed port is free again. The codes seen here are 0 once a
 * reply is read, -2 for a failed response or no network, and -3 for a line without '='.
 */
package com.quataren.mathhero;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote settings, served on this machine where config_link points. */
@RunWith(RobolectricTestRunner.class)
public class ConfigControllerTest {
    private HttpServer server;
    /**
     * volatile because the server answers on its own thread while the test thread writes these.
     */
    private volatile int status = 200;
    private volatile String reply = "";

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/config.txt", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // An empty reply sends length 0, which HttpServer treats as a chunked body rather than
            // no body.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Fetches the settings as MainActivity's thread does and answers the handler's code. */
    private int fetch(Activity activity) {
        // Starts at MIN_VALUE so a message that never arrives can't be mistaken for the real code
        // 0.
        int[] what = {Integer.MIN_VALUE};
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        ConfigController.getConfiguration(handler, activity);
        // Runs the posted message so handleMessage has stored the code before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return what[0];
    }

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void startFetchesTheSampleSettingsAndLoadConfigAppliesThem() throws Exception {
        // Path is relative to the working directory the tests run from.
        reply = new String(Files.readAllBytes(Paths.get("stubs/config.txt")), StandardCharsets.UTF_8);
        String banner = "ca-app-pub-3940256099942544/9214589741";
        // MainActivity's thread passes a null handler, so the test polls the static banner id
        // instead of waiting for a message.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The fetch ends with loadConfig.
        Game.waitFor(() -> banner.equals(ConfigController.admob_standard_banner_id));

        // The game screen's start loads the stored settings too.
        TrainerActivity game = Robolectric.buildActivity(TrainerActivity.class).setup().get();
        assertEquals(banner, ((TrainerFragment) game.getSupportFragmentManager().findFragmentById(android.R.id.content)).ads_id);
        assertEquals("ca-app-pub-3940256099942544/8691691433", ConfigController.admob_interstitial_id_ob);
        assertTrue(ConfigController.isAskGDPR);
        assertFalse(ConfigController.new_update);
        assertEquals("A new version is out.", ConfigController.new_update_message);
    }

    @Test
    public void verifyLineAnywhereAppliesTheReply() {
        // A line starting with '#' is passed over, NO and yes are read as false and true, and a=b
        // shows the value is cut at the first '='. The verify line comes last, yet the settings
        // still apply.
        reply = "# settings\nisAskGDPR=NO\nnewUpdate=yes\nnewUpdateMessage=a=b\nverify=com.quataren.mathhero\n";
        assertEquals(0, fetch(activity()));
        assertFalse(ConfigController.isAskGDPR);
        assertTrue(ConfigController.new_update);
        assertEquals("a=b", ConfigController.new_update_message);
    }

    @Test
    public void replyForAnotherPackageIsNotApplied() {
        // A verify line naming another package leaves the settings unapplied, but the code is
        // still 0 and CONFIG_INFO is still stored as true.
        reply = "verify=com.example.other\nnewUpdate=YES\n";
        Activity activity = activity();
        assertEquals(0, fetch(activity));
        assertFalse(ConfigController.new_update);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(ConfigController.CONFIG_INFO, false));
    }

    @Test
    public void lineWithoutEqualsEndsInMinus3AfterEarlierKeysWereStored() {
        // The key before the bad line is stored and the key after it is not.
        reply = "verify=com.quataren.mathhero\nnewUpdateApp=first\nbroken\nnewUpdateMessage=never\n";
        assertEquals(-3, fetch(activity()));
        assertEquals("first", ConfigController.new_update_app);
        assertEquals("", ConfigController.new_update_message);
    }

    @Test
    public void failedReplyOrNoConnectionIsMinus2() {
        // A 404 gives -2, and so does having no active network.
        status = 404;
        Activity activity = activity();
        assertEquals(-2, fetch(activity));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-2, fetch(activity));
    }

    @Test
    public void locationComesFromSimThenNetworkThenLocale() {
        Activity activity = activity();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With nothing set it falls back to the locale, US; a network country overrides that, and
        // a SIM country overrides both, each upper-cased.
        assertEquals("US", ConfigController.getLocation(activity));
        shadowOf(tm).setNetworkCountryIso("fr");
        assertEquals("FR", ConfigController.getLocation(activity));
        shadowOf(tm).setSimCountryIso("jp");
        assertEquals("JP", ConfigController.getLocation(activity));
    }
}
