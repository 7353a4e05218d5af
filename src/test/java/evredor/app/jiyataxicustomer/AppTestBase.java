/*
 * Base class for the app's Robolectric tests. Before each test it starts StandInServer and keeps
 * the Application, and it offers helpers that drive activities and poll for their results. waitFor
 * is the core: it steps the main looper and sleeps until a condition holds, and next, alert,
 * dialogMessage and signIn all build on it to cope with answers that arrive on other threads.
 * Customers are registered straight through the server's HTTP API, each with a fresh mobile from a
 * shared counter. phoneAt sets the location the app will read, and signIn goes through the real
 * sign-in screen and returns the Home that follows.
 */
package evredor.app.jiyataxicustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import app.evredor.applibrary.Config.Params;
import app.evredor.applibrary.Config.Pref;
import evredor.app.jiyataxicustomer.Home.Home;
import evredor.app.jiyataxicustomer.Login.UserLogin;
import standin.server.StandInServer;

/** Runs the app's screens against the stand-in server: waiting, typing, clicking, signing in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Named places of the stand-in's data file. */
    protected static final LatLng MG_ROAD = new LatLng(12.9756, 77.6050);
    protected static final LatLng KORAMANGALA = new LatLng(12.9352, 77.6245);
    protected static final LatLng AIRPORT = new LatLng(13.1986, 77.7066);

    /**
     * Seeded with the current time modulo 100000, a value from 0 to 99999. It is static, so all
     * tests in one JVM draw from the same counter and their mobiles never repeat within a run.
     */
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    /**
     * Set anew before every test by startServer; helpers that reach the app's preferences or
     * shadows depend on it.
     */
    protected Application app;

    @Before
    public void startServer() {
        // Runs before every test, so the server already answers the first request a test makes.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** A mobile number no earlier test has used. */
    protected static String newMobile() {
        // Adds the next counter value to 9000000000. For example, a counter at 12345 gives
        // 9000012346, which stays a ten-digit number starting with 9.
        return String.valueOf(9000000000L + numbers.incrementAndGet());
    }

    /**
     * Runs the main looper, frames included, until cond holds; server answers arrive from other
     * threads.
     */
    protected static void waitFor(String what, BooleanSupplier cond) {
        // Gives up after 20 seconds of wall-clock time and fails the test, naming what was
        // awaited.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idleFor runs the main looper's due tasks while advancing its clock by 20 ms, so
            // posted callbacks and frames run before cond is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked only after an idle, so even a condition that is already
            // true costs one 20 ms idle; answer() relies on this to flush the looper.
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real sleep gives background threads, such as those waiting on server
                // responses, time to progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of continuing the loop.
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the app to start cls, then opens it with the intent the app sent. */
    protected <T extends Activity> T next(Class<T> cls) {
        // peek leaves the start queued until one is known to exist; getNextStartedActivity then
        // removes it, so the following call sees the next start.
        waitFor(cls.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails if the app started a different activity first, including an earlier start the
        // caller never consumed.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The screen is built with the app's own intent, so any extras the app passed reach it.
        return launch(cls, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the alert dialog shown last, once one is showing; progress dialogs aside. */
    protected static String dialogMessage() {
        // Alert dialogs hold their text in the view with the platform id android.R.id.message.
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    /** The alert dialog shown last that is still showing. */
    protected static Dialog alert() {
        // A one-element array lets the lambda hand the found dialog out, because a lambda cannot
        // assign a local variable.
        Dialog[] found = new Dialog[1];
        waitFor("a dialog", () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Scans from the end of the shown list so the most recently shown match wins.
            // Dismissed dialogs and progress dialogs are skipped.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                    found[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Registers a customer straight on the server (setup only) and returns the mobile. */
    protected static String registeredCustomer(String name, String password) throws Exception {
        String mobile = newMobile();
        // Spaces in the name become plus signs for the query string. The email is the letter c,
        // the mobile and a fixed example domain, which AccountTest expects on the account screen.
        JSONObject answer = get("https://taxi.example/json/customer_api/register.php?cus_name=" + name.replace(' ', '+')
                + "&email=c" + mobile + "@mail.example&mobile=" + mobile + "&password=" + password);
        // Setup fails at once if the server refuses the registration, for example for a mobile it
        // already knows.
        assertEquals(true, answer.getJSONObject("meta").getBoolean("status"));
        return mobile;
    }

    protected static JSONObject get(String url) throws Exception {
        // Reads the whole body, decodes it as UTF-8 and parses it as one JSON object.
        // try-with-resources closes the stream even when parsing throws.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A list of the signed-in customer's rides as the server gives it, e.g. rides("upcoming", "accept"). */
    protected JSONArray rides(String api, String list) throws Exception {
        // The user_id comes from the app's preferences, so this only returns the customer's rides
        // after a sign-in has stored it.
        return get("https://taxi.example/json/customer_api/" + api + ".php?user_id=" + Pref.getPrefrenceValue(Params.user_id, app))
                .getJSONObject("data").getJSONArray(list);
    }

    /** The phone is at that place with the location permission granted. */
    protected void phoneAt(LatLng place) {
        // Grants fine location first, so the app is allowed to read the last known GPS location
        // set on the next line.
        shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, gpsFix(place));
    }

    protected ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /** A GPS location at that place, taken now. */
    protected static Location gpsFix(LatLng place) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(place.latitude);
        location.setLongitude(place.longitude);
        // Stamped with the current time so the location counts as recent when the app reads it.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Signs in through the sign-in screen and opens Home. */
    protected Home signIn(String mobile, String password) {
        // Builds a fresh sign-in screen on every call. The mobile must already be registered with
        // this password, or next(Home.class) times out.
        UserLogin login = launch(UserLogin.class, new Intent(app, UserLogin.class));
        type(login, R.id.txtMobile, mobile);
        type(login, R.id.txtPassword, password);
        click(login, R.id.btnLogin);
        return next(Home.class);
    }
}
