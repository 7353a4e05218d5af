/*
 * Drives Home's map booking flow. It covers pickup and drop set by dragging the map or by place
 * search, cab models and nearby cab markers, the no-cabs panel, the location permission, and the
 * ride-now and ride-later buttons. Most tests start from homeAt, which signs in a fresh customer
 * at a given place and waits until the pickup address and three model rows appear. Touches reach
 * the map view as real MotionEvents, place search is answered by delivering an activity result,
 * and dialogs, snackbars and started screens are polled with waitFor. Expected arrival times come
 * from routeSeconds, which asks the directions service directly, and bookings are checked through
 * the server's ride lists.
 */
package evredor.app.jiyataxicustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import evredor.app.jiyataxicustomer.Confirmation.Confirmation;
import evredor.app.jiyataxicustomer.Confirmation.GreetingsScreen;
import evredor.app.jiyataxicustomer.Home.Home;

/** Jobs 4-7: booking setup on the map, pickup and drop, ride now, ride later. */
public class BookingTest extends AppTestBase {

    /**
     * The addresses expected for MG_ROAD, KORAMANGALA, INDIRANAGAR and JAYANAGAR; the pickup and
     * drop boxes must match them exactly.
     */
    private static final String MG = "MG Road, Shanthala Nagar, Bengaluru, Karnataka 560001, India";
    private static final String KORA = "80 Feet Road, Koramangala, Bengaluru, Karnataka 560034, India";
    private static final String INDIRA = "100 Feet Road, Indiranagar, Bengaluru, Karnataka 560038, India";
    private static final String JAYA = "11th Main Road, Jayanagar, Bengaluru, Karnataka 560041, India";
    private static final LatLng INDIRANAGAR = new LatLng(12.9719, 77.6412);
    private static final LatLng JAYANAGAR = new LatLng(12.9250, 77.5938);
    /**
     * The date-time pattern shown on Confirmation. It has minute precision, so expected times are
     * formatted with this same pattern before being compared.
     */
    private static final SimpleDateFormat UI = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.ENGLISH);

    @Test
    public void homeShowsPickupAddressModelsAndNearbyCabs() throws Exception {
        Home home = homeAt(MG_ROAD);
        assertEquals(MG, show(home, R.id.tvPickUpAds));
        assertEquals("[Mini, Sedan, SUV]", models(home));
        // Mini is the first model row and is shown without a click, so its vehicle ids appear
        // first.
        waitFor("Mini cabs", () -> cabs(home).equals("[101, 102, 103, 104]"));
        assertTrue(home.findViewById(R.id.btns).isShown());
        assertFalse(home.findViewById(R.id.LyNoCabs).isShown());
        // Row 1 is Sedan; selecting it replaces the Mini markers with the single Sedan one.
        row(home, 1).performClick();
        waitFor("Sedan cabs", () -> cabs(home).equals("[201]"));
    }

    @Test
    public void noCabsPanelWhereNoneIsNear() throws Exception {
        Home home = homeAt(AIRPORT);
        waitFor("no cabs panel", () -> home.findViewById(R.id.LyNoCabs).isShown());
        assertFalse(home.findViewById(R.id.btns).isShown());
        // With no cab near, no marker has a title starting "Model Id ", so the set prints as [].
        assertEquals("[]", cabs(home));
    }

    /** A cab list with no models shows the "no cabs" panel and leaves no progress dialog up. */
    @Test
    public void cabListWithoutModelsLeavesNoProgressUp() throws Exception {
        Home home = homeAt(MG_ROAD);
        // Port 0 lets the system pick a free port on the loopback address; the real port is read
        // back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Every path gets the same body: status true, with empty categories, model and vehicle
            // lists.
            byte[] body = "{\"meta\":{\"status\":true},\"data\":{\"categories\":[],\"model\":[],\"vehicle\":[]}}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // Points Home at the local server by calling getCategories directly with a URL ending
            // in cab_list.php?.
            home.getCategories("http://localhost:" + server.getAddress().getPort() + "/cab_list.php?");
            waitFor("no cabs panel", () -> home.findViewById(R.id.LyNoCabs).isShown());
            // Any progress dialog shown while loading must be closed once the empty answer has
            // been handled.
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    /** Mini 105 and SUV 301 are about 5.5 km from MG Road; 660 m further south they are within 5 km. */
    @Test
    public void onlyCabsWithin5kmOfThePickupAreMarked() throws Exception {
        Home home = homeAt(MG_ROAD);
        waitFor("Mini cabs", () -> cabs(home).equals("[101, 102, 103, 104]"));
        // Row 2 is SUV; its only cab is out of range of MG Road, so the no-cabs panel shows.
        row(home, 2).performClick();
        waitFor("no SUV near", () -> home.findViewById(R.id.LyNoCabs).isShown());
        assertEquals("[]", cabs(home));
        // Drags the finger 60 pixels up the map with no sideways move, which shifts the pickup and
        // reruns the cab search for the new point.
        drag(home, 0, -60);
        waitFor("SUV 301 near the new pickup", () -> cabs(home).equals("[301]"));
        assertTrue(home.findViewById(R.id.btns).isShown());
        // Switching back to Mini at the moved pickup brings 105 into range as well.
        row(home, 0).performClick();
        waitFor("all Mini cabs", () -> cabs(home).equals("[101, 102, 103, 104, 105]"));
    }

    @Test
    public void pickupAndDropFollowTheMapAndPlaceSearch() throws Exception {
        Home home = homeAt(MG_ROAD);
        // Tapping the drop box makes the drop the side that map drags move.
        tap(home.findViewById(R.id.LyDrop));
        // The drag carries the map from MG Road to Koramangala, so the drop marker lands there.
        drag(home, -195, -404);
        waitFor("drop address", () -> KORA.equals(show(home, R.id.tvDropAds)));
        assertNear(KORAMANGALA, home.mDropMarker);
        // The pickup marker and address must stay where they were.
        assertNear(MG_ROAD, home.mPickUpMarker);
        assertEquals(MG, show(home, R.id.tvPickUpAds));

        // A search sets only the side whose icon was used, so searching the pickup afterwards must
        // leave the drop marker and address alone.
        searchPlace(home, R.id.ic_searchDrop, INDIRANAGAR);
        waitFor("searched drop address", () -> INDIRA.equals(show(home, R.id.tvDropAds)));
        assertNear(INDIRANAGAR, home.mDropMarker);
        searchPlace(home, R.id.ic_searchPickUp, JAYANAGAR);
        waitFor("searched pickup address", () -> JAYA.equals(show(home, R.id.tvPickUpAds)));
        assertNear(JAYANAGAR, home.mPickUpMarker);
        assertNear(INDIRANAGAR, home.mDropMarker);
        assertEquals(INDIRA, show(home, R.id.tvDropAds));
    }

    /** The address goes to the side that was dragged, even when the other box is tapped before it arrives. */
    @Test
    public void geocodedAddressLandsOnTheDraggedSide() throws Exception {
        Home home = homeAt(MG_ROAD);
        tap(home.findViewById(R.id.LyDrop));
        drag(home, -195, -404);
        // Tapping the pickup box right after the drag switches sides before the drop's address
        // arrives; the address must still fill the drop box.
        tap(home.findViewById(R.id.LyPickUp));
        waitFor("drop address", () -> KORA.equals(show(home, R.id.tvDropAds)));
        assertEquals(MG, show(home, R.id.tvPickUpAds));
    }

    /** Without the location permission Home asks for it and says so; once granted, the pickup is found. */
    @Test
    public void locationPermissionIsAskedThenUsed() throws Exception {
        phoneAt(MG_ROAD);
        // Denied after phoneAt granted it, so Home starts without the permission even though a
        // last known location exists.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Home home = signIn(registeredCustomer("Asha Rao", "pass123"), "pass123");
        assertEquals(app.getString(R.string.permission_denied), dialogMessage());
        // The shadow records the request Home made; its code and permissions are passed back
        // unchanged below.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by calling the callback directly with the recorded code, as if
        // the user had allowed it.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("pickup address", () -> MG.equals(show(home, R.id.tvPickUpAds)));
    }

    /** When the phone moves, the current-location marker follows it; the pickup stays. */
    @Test
    public void currentLocationMarkerFollowsThePhone() throws Exception {
        Home home = homeAt(MG_ROAD);
        assertNear(MG_ROAD, home.mCurrLocationMarker);
        // simulateLocation delivers the new location to registered listeners, as a GPS update
        // would.
        locationManager().simulateLocation(gpsFix(INDIRANAGAR));
        // Compares the latitude exactly, because the marker is expected to take the location's
        // value unchanged.
        waitFor("marker at the new location", () -> home.mCurrLocationMarker.getPosition().latitude == INDIRANAGAR.latitude);
        assertNear(INDIRANAGAR, home.mCurrLocationMarker);
        assertNear(MG_ROAD, home.mPickUpMarker);
        assertEquals(MG, show(home, R.id.tvPickUpAds));
    }

    @Test
    public void rideNeedsADropPointAndAModel() throws Exception {
        Home home = homeAt(MG_ROAD);
        // This Home has models but no drop yet, so the drop check is the one that refuses the
        // ride.
        click(home, R.id.btnRideNow);
        assertEquals("Please Enter Drop Location", snackbar(home));

        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, null); // no location: no models
        // A second Home signs in with no last known location, so no models load. The drop is then
        // set by search, so only the model check can refuse the ride.
        Home noModels = signIn(registeredCustomer("Ravi Rao", "pass123"), "pass123");
        // The drop is searched only once mGoogleMap exists.
        waitFor("map", () -> noModels.mGoogleMap != null);
        searchPlace(noModels, R.id.ic_searchDrop, KORAMANGALA);
        waitFor("drop marker", () -> noModels.mDropMarker != null);
        click(noModels, R.id.btnRideNow);
        assertEquals("Please select a cab model!", snackbar(noModels));
        // Neither refusal may start another screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void rideNowBooksAndShowsTheReference() throws Exception {
        Home home = homeAt(MG_ROAD);
        searchPlace(home, R.id.ic_searchDrop, KORAMANGALA);
        waitFor("drop address", () -> KORA.equals(show(home, R.id.tvDropAds)));
        // Taken just before the click, so the departure shown must lie within 120000 ms, two
        // minutes, of it.
        long now = System.currentTimeMillis();
        click(home, R.id.btnRideNow);
        Confirmation confirm = next(Confirmation.class);
        Calendar c = Calendar.getInstance();
        // Parsing the shown departure and adding the route's seconds gives the expected arrival;
        // for example, 10:05 AM plus 1500 seconds shows as 10:30 AM.
        c.setTime(UI.parse(show(confirm, R.id.tvDeparture)));
        assertTrue(Math.abs(c.getTimeInMillis() - now) < 120_000);
        c.add(Calendar.SECOND, routeSeconds(MG_ROAD, KORAMANGALA));
        assertEquals(UI.format(c.getTime()), show(confirm, R.id.tvArrival));
        // Mini is the model selected by default.
        assertEquals("Mini", show(confirm, R.id.tvTravelType));

        Activity greetings = choosePackage(confirm);
        // The reference must be JT followed by digits.
        assertTrue(show(greetings, R.id.tvReferenceId).matches("JT\\d+"));
        // A fresh customer has only this ride, so index 0 is the booking just made.
        JSONObject ride = rides("myrides", "ride_details").getJSONObject(0);
        assertEquals(MG, ride.getString("start_address"));
        assertEquals(KORA, ride.getString("end_address"));
        // OK on the greetings screen returns to Home.
        click(greetings, R.id.btnOk);
        next(Home.class);
    }

    /** At 11:30 PM to the airport: the arrival, past midnight, is the chosen departure plus the route's time. */
    @Test
    public void rideLaterBooksTheChosenTime() throws Exception {
        Home home = homeAt(MG_ROAD);
        searchPlace(home, R.id.ic_searchDrop, AIRPORT);
        waitFor("drop marker", () -> home.mDropMarker != null);
        click(home, R.id.btnRideLater);

        // The date picker's range must run from today to ten days ahead, comparing only the day of
        // the year.
        DatePickerDialog date = dialog(home, "Datepickerdialog");
        Calendar c = Calendar.getInstance();
        assertEquals(c.get(Calendar.DAY_OF_YEAR), date.getMinDate().get(Calendar.DAY_OF_YEAR));
        c.add(Calendar.DATE, 10);
        assertEquals(c.get(Calendar.DAY_OF_YEAR), date.getMaxDate().get(Calendar.DAY_OF_YEAR));
        // A net two days ahead: plus 10, then minus 8.
        c.add(Calendar.DATE, -8);
        date.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getDialog().findViewById(R.id.mdtp_ok).performClick();
        // Once the date is confirmed, the time picker appears under its tag; 23:30 is set on its
        // radial layout directly instead of by touching the clock face.
        DialogFragment time = dialog(home, "Timepickerdialog");
        ((RadialPickerLayout) time.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(23, 30));
        time.getDialog().findViewById(R.id.mdtp_ok).performClick();

        Confirmation confirm = next(Confirmation.class);
        // The expected departure is the chosen day at 23:30:00.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 30, 0);
        assertEquals(UI.format(c.getTime()), show(confirm, R.id.tvDeparture));
        // doj is the same moment in the server's yyyy-MM-dd HH:mm:ss form, compared with the
        // upcoming list below.
        String doj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(c.getTime());
        // Adding seconds to the Calendar rolls the day over by itself, so an arrival after
        // midnight is formatted with the next day's date.
        c.add(Calendar.SECOND, routeSeconds(MG_ROAD, AIRPORT));
        assertEquals(UI.format(c.getTime()), show(confirm, R.id.tvArrival));

        choosePackage(confirm);
        JSONArray upcoming = rides("upcoming", "accept");
        // A fresh customer has exactly one upcoming ride, the one just booked.
        assertEquals(1, upcoming.length());
        assertEquals(doj, upcoming.getJSONObject(0).getString("doj"));
        assertEquals(MG, upcoming.getJSONObject(0).getString("start_address"));
    }

    private Home homeAt(LatLng place) throws Exception {
        phoneAt(place);
        Home home = signIn(registeredCustomer("Asha Rao", "pass123"), "pass123");
        // Three model rows and an address ending in India mean that both the address answer and
        // the cab-model answer have arrived.
        waitFor("pickup address and models", () -> show(home, R.id.tvPickUpAds).endsWith("India")
                && ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildCount() == 3);
        return home;
    }

    private static String show(Activity a, int id) {
        // Looks up through the decor view, so any view in the window can be found, the snackbar
        // text included.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String models(Home home) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // Counts only rows currently laid out, so it reflects what is on screen.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.cabModelName));
        return names.toString();
    }

    private static View row(Home home, int position) {
        // Throws a NullPointerException when no row is laid out at that position.
        return ((RecyclerView) home.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Vehicle ids of the cab markers on the map. */
    private static String cabs(Home home) {
        // The TreeSet sorts the ids as strings and drops duplicates, giving a stable text such as
        // [101, 102].
        TreeSet<String> ids = new TreeSet<>();
        for (Marker m : home.mGoogleMap.getMarkers()) {
            // Keeps only markers whose title starts with "Model Id "; the regex removes everything
            // up to the last colon, leaving the vehicle id.
            if (m.getTitle().startsWith("Model Id ")) ids.add(m.getTitle().replaceAll(".*:", ""));
        }
        return ids.toString();
    }

    private static void assertNear(LatLng expected, Marker marker) {
        // Tolerance of 1e-6 degrees on each axis.
        assertEquals(expected.latitude, marker.getPosition().latitude, 1e-6);
        assertEquals(expected.longitude, marker.getPosition().longitude, 1e-6);
    }

    /** Real touch events: the finger goes down at the first point, through the others, and up at the last. */
    private static void touch(View v, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // Coordinates come as x,y pairs: the first pair is ACTION_DOWN, the last ACTION_UP,
            // and any in between ACTION_MOVE. A single pair would only press down and never lift.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event is created with down time and event time 0 and no meta state.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
        }
    }

    private static void tap(View v) {
        // Two identical pairs give DOWN then UP at (5, 5) with no movement.
        touch(v, 5, 5, 5, 5);
    }

    /** A finger drag on the map by (dx, dy) pixels. */
    private static void drag(Home home, float dx, float dy) {
        // Presses at (300, 600), moves by (dx, dy) and lifts at that end point, so the map sees
        // one MOVE before UP.
        touch(((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getView(),
                300, 600, 300 + dx, 600 + dy, 300 + dx, 600 + dy);
    }

    private void searchPlace(Home home, int icon, LatLng place) {
        click(home, icon);
        // The icon starts place search for a result, which the shadow records on the activity.
        Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
        // Removing this start keeps next and peekNextStartedActivity from finding the search
        // later.
        shadowOf(app).getNextStartedActivity(); // the app's list holds the same start
        assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, search.getAction());
        // Answers as a successful search whose only extras are the chosen latitude and longitude.
        shadowOf(home).receiveResult(search, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, place.latitude)
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, place.longitude));
    }

    private static String snackbar(Activity a) {
        // The snackbar text view exists only while a snackbar is shown, so its presence marks one.
        waitFor("a snackbar", () -> a.findViewById(android.support.design.R.id.snackbar_text) != null);
        return show(a, android.support.design.R.id.snackbar_text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(Activity a, String tag) {
        // Waits until the tagged fragment exists and has created its dialog, because the caller
        // reaches into the dialog's views right away.
        waitFor(tag, () -> a.getFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        // Unchecked cast: the caller's expected type must match the fragment under that tag, or
        // the cast fails where the result is used.
        return (T) a.getFragmentManager().findFragmentByTag(tag);
    }

    /** Chooses the first package; the booking opens the greetings screen. */
    private GreetingsScreen choosePackage(Confirmation confirm) {
        RecyclerView packages = confirm.findViewById(R.id.recycler_view_packages);
        // The adapter is set once packages load; the test needs three items and at least one
        // laid-out row before the first row can be clicked.
        waitFor("packages", () -> packages.getAdapter() != null && packages.getAdapter().getItemCount() == 3
                && packages.getChildCount() > 0);
        // The first package must be City ride.
        assertEquals("City ride", text(packages.getChildAt(0), R.id.vPackage));
        packages.getChildAt(0).findViewById(R.id.view_ripple).performClick();
        return next(GreetingsScreen.class);
    }

    /** The route's duration in seconds, as the directions server gives it for the two points. */
    private static int routeSeconds(LatLng from, LatLng to) throws Exception {
        try (InputStream in = new URL("https://maps.googleapis.com/maps/api/directions/xml?origin=" + from.latitude
                + "," + from.longitude + "&destination=" + to.latitude + "," + to.longitude).openStream()) {
            // Takes the first number found inside <duration><value> in the XML answer.
            Matcher m = Pattern.compile("<duration><value>(\\d+)<").matcher(new String(in.readAllBytes(), "UTF-8"));
            // Fails the test if the answer holds no duration.
            assertTrue(m.find());
            return Integer.parseInt(m.group(1));
        }
    }
}
