/*
 * Drives the customer app's ride screens under Robolectric. Each test signs a new customer in
 * through home(). Tests that need a ride book one from MG to KORA by tapping a package on
 * Confirmation in book(). They then open history, Upcoming or About us from the drawer header with
 * fromDrawer() and check the rows, the dialogs and the records rides() returns. Much of the app's
 * work finishes later, so the helpers wait with waitFor for lists to fill, dialogs to show and
 * picker fragments to appear before any view is touched. Cancelling and rescheduling both end on a
 * message dialog, and okAndReopen presses its OK button to bring Upcoming up again.
 */
package evredor.app.jiyataxicustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.evredor.applibrary.Config.Params;
import app.evredor.applibrary.Config.Pref;
import evredor.app.jiyataxicustomer.Activities.About.AboutUs;
import evredor.app.jiyataxicustomer.Activities.MyRides.MyRides;
import evredor.app.jiyataxicustomer.Activities.MyRides.Upcoming;
import evredor.app.jiyataxicustomer.Confirmation.Confirmation;
import evredor.app.jiyataxicustomer.Confirmation.GreetingsScreen;
import evredor.app.jiyataxicustomer.Confirmation.SDConfirmModel;
import evredor.app.jiyataxicustomer.Home.Home;

/** Jobs 10-12: ride history, upcoming and cancelled rides (cancel, reschedule), About us. */
public class RidesTest extends AppTestBase {

    /**
     * The texts book() sends as the start and end addresses, so rows can be compared with them, as
     * in "From : " + MG.
     */
    private static final String MG = "MG Road, Bengaluru", KORA = "Koramangala, Bengaluru";

    /**
     * Locale.ENGLISH keeps month abbreviations and the AM/PM marker in English whatever the
     * machine's default locale, so expected texts such as "06:30 PM" match.
     */
    private static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
    }

    /**
     * Counts from now and may be negative: inHours(-2) gives a departure two hours ago.
     * Calendar.add carries any overflow into the day, month and year.
     */
    private static Calendar inHours(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hours);
        return c;
    }

    /** Signs a new customer in and waits for the drawer's header to be set up. */
    private Home home() throws Exception {
        phoneAt(MG_ROAD);
        Home home = signIn(registeredCustomer("Asha Rao", "secret1"), "secret1");
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // tvMyRides having a click listener stands for the whole header being ready. fromDrawer
        // clicks header items, and performClick on a view without a listener does nothing.
        waitFor("drawer header", () -> header.findViewById(R.id.tvMyRides).hasOnClickListeners());
        return home;
    }

    /**
     * Clicks the header item with id item and returns the activity of class cls that next() yields
     * after the click.
     */
    private <T extends Activity> T fromDrawer(Home home, int item, Class<T> cls) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(item).performClick();
        return next(cls);
    }

    /** Books a ride MG Road to Koramangala through Confirmation's package list. */
    private void book(Calendar departure) {
        // The booking model goes to Confirmation as its Params.confirmation extra. The arrival
        // time is set equal to the departure, and the coordinates become strings through "" +
        // double.
        SDConfirmModel ride = new SDConfirmModel();
        ride.setDepartureTime(format("MMM dd, yyyy hh:mm a", departure));
        ride.setArrivalTime(ride.getDepartureTime());
        ride.setModelName("Mini");
        ride.setModelID("1");
        ride.setsAddress(MG);
        ride.seteAddress(KORA);
        ride.setStartLat("" + MG_ROAD.latitude);
        ride.setStartLng("" + MG_ROAD.longitude);
        ride.setEndLat("" + KORAMANGALA.latitude);
        ride.setEndLng("" + KORAMANGALA.longitude);
        Confirmation screen = launch(Confirmation.class, new Intent(app, Confirmation.class).putExtra(Params.confirmation, ride));
        RecyclerView packages = screen.findViewById(R.id.recycler_view_packages);
        // The package list fills later. The first row is tapped, and GreetingsScreen opening next
        // is taken as the booking having gone through.
        waitFor("packages", () -> packages.getChildCount() > 0);
        packages.getChildAt(0).findViewById(R.id.view_ripple).performClick();
        next(GreetingsScreen.class);
    }

    private static View firstRow(RecyclerView list) {
        // Waits until the list has at least one child, so getChildAt(0) is never null here.
        waitFor("a row", () -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** The showing dialog that holds the view id. */
    private static Dialog dialogWith(int id) {
        // Only the latest dialog is checked, and only once it shows and contains id. This lets a
        // call wait out a dialog that replaces the one before, as when choosing an option leads to
        // another view.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Accepts the server's message and opens the Upcoming screen the app starts again. */
    private Upcoming okAndReopen(String message) {
        // The message is checked before OK is pressed, so a wrong message fails here rather than
        // on a later screen.
        assertEquals(message, dialogMessage());
        ((AlertDialog) alert()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(Upcoming.class);
    }

    /** Picks day in the open date picker, then hour:minute in the time picker that follows, with their OK buttons. */
    private static void pick(Upcoming screen, Calendar day, int hour, int minute) {
        // The pickers live in the platform FragmentManager under these tags, so the test waits for
        // each to be added before casting it.
        waitFor("date picker", () -> screen.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog dpd = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The month goes in as Calendar's zero-based value. The picker's OK then closes it, and
        // the time picker that follows appears later, hence the second wait.
        dpd.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dpd.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        waitFor("time picker", () -> screen.getFragmentManager().findFragmentByTag("Timepickerdialog") != null);
        // The hour is given in 24-hour form: 18, 30 is later shown as "06:30 PM" and sent as
        // 18:30:00.
        Dialog tpd = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("Timepickerdialog")).getDialog();
        ((RadialPickerLayout) tpd.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)).setTime(new Timepoint(hour, minute));
        tpd.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    @Test
    public void rideHistoryShowsPastRides() throws Exception {
        Home home = home();
        // Two hours back makes the ride a past one, which is what the history list shows.
        Calendar departure = inHours(-2);
        book(departure);

        MyRides screen = fromDrawer(home, R.id.tvMyRideHistory, MyRides.class);
        View row = firstRow(screen.findViewById(R.id.recycler_view_my_rides));
        assertEquals("5.0 Kms", text(row, R.id.tvKm));
        assertEquals("99.6", text(row, R.id.vFare));
        // Date and time are checked with separate patterns from the same Calendar, so both follow
        // the minute of booking, and seconds play no part.
        assertEquals(format("MMM dd, yyyy", departure), text(row, R.id.vDate));
        assertEquals(format("hh:mm a", departure), text(row, R.id.vTime));
        assertEquals("From : " + MG, text(row, R.id.vFrom));
        assertEquals("To : " + KORA, text(row, R.id.vTo));
    }

    @Test
    public void upcomingRideIsCancelledWithAReason() throws Exception {
        Home home = home();
        // A day ahead keeps the ride among upcoming ones.
        Calendar departure = inHours(24);
        book(departure);

        Upcoming screen = fromDrawer(home, R.id.tvMyRides, Upcoming.class);
        View row = firstRow(screen.findViewById(R.id.recycler_view_my_rides));
        assertEquals("Upcoming", text(row, R.id.vStatus));
        assertEquals(format("hh:mm a", departure), text(row, R.id.vTime));
        // Tapping the row opens a dialog with radioGroup. Checking radio_cancel_ride on it brings
        // up the cancellation reasons list that the next lines wait for.
        row.findViewById(R.id.view_ripple).performClick();
        ((RadioButton) dialogWith(R.id.radioGroup).findViewById(R.id.radio_cancel_ride)).setChecked(true);
        RecyclerView reasons = dialogWith(R.id.recycler_view_cancellation_reasons).findViewById(R.id.recycler_view_cancellation_reasons);
        // The test waits for exactly four reasons. The text of the second is checked before it is
        // tapped, so a change in order fails here.
        waitFor("reasons", () -> reasons.getChildCount() == 4);
        assertEquals("My plans have changed", text(reasons.getChildAt(1), R.id.vReason));
        reasons.getChildAt(1).findViewById(R.id.view_ripple).performClick();

        Upcoming again = okAndReopen("Your ride has been cancelled");
        ((ViewPager) again.findViewById(R.id.container)).setCurrentItem(1);
        // Page 1 of the container is the cancelled tab set on the line above, and its list is read
        // here.
        View cancelled = firstRow(again.findViewById(R.id.recycler_view_cancelled_rides));
        assertEquals("Cancelled", text(cancelled, R.id.vStatus));
        assertEquals(MG, text(cancelled, R.id.vStartAddress));
        // The records must agree with the screen: no accepted upcoming ride is left, and one is
        // cancelled.
        assertEquals(0, rides("upcoming", "accept").length());
        assertEquals(1, rides("upcoming", "cancelled").length());
    }

    @Test
    public void cancelledRideIsRescheduled() throws Exception {
        Home home = home();
        book(inHours(24));
        String user = Pref.getPrefrenceValue(Params.user_id, app);
        // The ride is cancelled by a direct request rather than through the screens. It uses the
        // stored user id and the ride_id of the first accepted upcoming record.
        String ride = rides("upcoming", "accept").getJSONObject(0).getString("ride_id");
        get("https://taxi.example/json/customer_api/cancel.php?user_id=" + user + "&ride_id=" + ride + "&reason_id=3");

        Upcoming screen = fromDrawer(home, R.id.tvMyRides, Upcoming.class);
        ((ViewPager) screen.findViewById(R.id.container)).setCurrentItem(1);
        // Page 1 is set first so the cancelled tab's row is the one tapped. Its dialog offers
        // btnReschedule.
        firstRow(screen.findViewById(R.id.recycler_view_cancelled_rides)).findViewById(R.id.view_ripple).performClick();
        dialogWith(R.id.btnReschedule).findViewById(R.id.btnReschedule).performClick();
        Calendar day = inHours(48);
        pick(screen, day, 18, 30);

        // The expected doj is the picked day in yyyy-MM-dd plus the picked time with zero seconds.
        String doj = format("yyyy-MM-dd", day) + " 18:30:00";
        Upcoming again = okAndReopen("Your ride has been rescheduled to " + doj);
        View row = firstRow(again.findViewById(R.id.recycler_view_my_rides));
        assertEquals(format("MMM dd, yyyy", day), text(row, R.id.vDate));
        assertEquals("06:30 PM", text(row, R.id.vTime));
        JSONObject upcoming = rides("upcoming", "accept").getJSONObject(0);
        // The same ride_id shows that rescheduling brings the cancelled ride back instead of
        // booking a new one, which is also why the cancelled list ends empty.
        assertEquals(ride, upcoming.getString("ride_id"));
        assertEquals(doj, upcoming.getString("doj"));
        assertEquals(0, rides("upcoming", "cancelled").length());
    }

    @Test
    public void aboutUsLoadsTheServersLink() throws Exception {
        AboutUs screen = fromDrawer(home(), R.id.tvAboutUs, AboutUs.class);
        WebView web = screen.findViewById(R.id.webviewAbout);
        // The WebView loads later, so the test waits until some address has been loaded before
        // comparing it in full.
        waitFor("page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://taxi-app.example/about.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Rule: a customer without rides is told so, on the history and on both tabs. */
    @Test
    public void noRidesAreTold() throws Exception {
        Home home = home();
        fromDrawer(home, R.id.tvMyRideHistory, MyRides.class);
        // With no rides, history reports R.string.no_rides in a dialog, while Upcoming shows one
        // toast per tab.
        assertEquals(app.getString(R.string.no_rides), dialogMessage());

        fromDrawer(home, R.id.tvMyRides, Upcoming.class);
        // Using >= rather than == lets toasts shown earlier in the run count. showedToast then
        // checks both texts were among them.
        waitFor("toasts", () -> ShadowToast.shownToastCount() >= 2);
        assertTrue(ShadowToast.showedToast("No Upcoming ride details found!"));
        assertTrue(ShadowToast.showedToast("No Cancelled ride details found!"));
    }

    /** Rule: a reschedule from an upcoming ride sends the picked date and 9:05 as that date 09:05:00. */
    @Test
    public void rescheduleSendsPickedDateAndTime() throws Exception {
        Home home = home();
        book(inHours(24));
        Upcoming screen = fromDrawer(home, R.id.tvMyRides, Upcoming.class);
        // This time the row comes from the upcoming list, and the dialog's radio_reschedule leads
        // straight to the date picker.
        firstRow(screen.findViewById(R.id.recycler_view_my_rides)).findViewById(R.id.view_ripple).performClick();
        ((RadioButton) dialogWith(R.id.radioGroup).findViewById(R.id.radio_reschedule)).setChecked(true);
        // Here 9 and 5 check zero padding: the sent time must read 09:05:00, not 9:5:00.
        Calendar day = inHours(72);
        pick(screen, day, 9, 5);

        String doj = format("yyyy-MM-dd", day) + " 09:05:00";
        okAndReopen("Your ride has been rescheduled to " + doj);
        assertEquals(doj, rides("upcoming", "accept").getJSONObject(0).getString("doj"));
    }
}
