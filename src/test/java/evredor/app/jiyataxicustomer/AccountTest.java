/*
 * Drives the sign-in, registration, drawer, log-out, exit and account screens through their views,
 * and checks the results both on screen and against the server. Each test makes its own customer
 * with registeredCustomer or newMobile, so no two tests share an account. The helpers homeOf and
 * drawerOf chain phoneAt, signIn and a wait until the drawer header is filled. Server answers
 * arrive on other threads, so every check that depends on one goes through waitFor, next or
 * dialogMessage instead of reading views at once.
 */
package evredor.app.jiyataxicustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.evredor.applibrary.Config.Params;
import app.evredor.applibrary.Config.Pref;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import evredor.app.jiyataxicustomer.Activities.About.AboutUs;
import evredor.app.jiyataxicustomer.Activities.MyAccount.MyAccount;
import evredor.app.jiyataxicustomer.Activities.MyRides.MyRides;
import evredor.app.jiyataxicustomer.Activities.MyRides.Upcoming;
import evredor.app.jiyataxicustomer.Home.Home;
import evredor.app.jiyataxicustomer.Login.OTPverification;
import evredor.app.jiyataxicustomer.Login.UserLogin;
import evredor.app.jiyataxicustomer.Login.UserRegistration;
import standin.server.StandInServer;

/** Jobs 2, 3, 8 and 9: sign in, register, the drawer, my account; and their error paths. */
public class AccountTest extends AppTestBase {

    @Test
    public void signInOpensHomeForThatCustomer() throws Exception {
        // The password given here must match the one passed to signIn below; otherwise sign-in
        // stops at the refusal dialog and next(Home.class) times out.
        String mobile = registeredCustomer("Asha Rao", "secret1");
        // Asks the login endpoint directly, outside the app, so the assertion compares against the
        // user_id the server actually assigned.
        String userId = get("https://taxi.example/json/customer_api/login.php?mobile=" + mobile + "&password=secret1")
                .getJSONObject("data").getString("user_id");

        signIn(mobile, "secret1");

        // Sign-in must have stored that same user_id in the app's preferences; the rides helper
        // and later screens read it from there.
        assertEquals(userId, Pref.getPrefrenceValue(Params.user_id, app));
    }

    @Test
    public void registerWithTheSentCodeCreatesTheAccount() throws Exception {
        String mobile = newMobile();
        UserLogin login = launch(UserLogin.class, new Intent(app, UserLogin.class));
        // The sign-up link must start UserRegistration; next fails on a timeout or when a
        // different activity starts first.
        click(login, R.id.tvSignUp);
        UserRegistration registration = next(UserRegistration.class);
        fillRegistration(registration, "Ravi Kumar", "ravi@mail.example", mobile, "pass12", "pass12");
        click(registration, R.id.btnRegister);

        OTPverification otp = next(OTPverification.class);
        // The verification screen's hint must name the mobile the code was sent to.
        assertTrue(text(otp.getWindow().getDecorView(), R.id.tvOTP_hint).contains(mobile));
        // StandInServer.sentCode returns the code the server generated for this mobile, so the
        // right code can be typed without reading any message.
        type(otp, R.id.txtOtp, StandInServer.sentCode(mobile));
        click(otp, R.id.btnNext);
        next(Home.class);

        // The account exists only once the code is accepted, so a successful login with the
        // registration password shows the whole flow completed.
        assertTrue(get("https://taxi.example/json/customer_api/login.php?mobile=" + mobile + "&password=pass12")
                .getJSONObject("meta").getBoolean("status"));
    }

    @Test
    public void drawerShowsTheNameAndOpensEachScreen() throws Exception {
        View header = drawerOf(homeOf("Meera Nair"), "Meera Nair");

        // items and screens are parallel arrays: clicking items[i] must start screens[i]. Both
        // must keep the same length and order.
        int[] items = {R.id.tvMyAccount, R.id.tvMyRideHistory, R.id.tvMyRides, R.id.tvAboutUs};
        Class<?>[] screens = {MyAccount.class, MyRides.class, Upcoming.class, AboutUs.class};
        for (int i = 0; i < items.length; i++) {
            header.findViewById(items[i]).performClick();
            // getNextStartedActivity removes the start it returns, so each pass checks only the
            // start its own click caused. A missing start gives null and a NullPointerException
            // here.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logOutAsksThenClearsTheCustomerAndReturnsToSignIn() throws Exception {
        Home home = homeOf("Kiran Das");
        View header = drawerOf(home, "Kiran Das");

        header.findViewById(R.id.tvLogOut).performClick();
        // Logging out must first ask for confirmation with the logoff_msg text instead of signing
        // out at once.
        assertEquals(app.getString(R.string.logoff_msg), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);

        next(UserLogin.class);
        // After the positive answer the stored user_id is the empty string rather than absent.
        assertEquals("", Pref.getPrefrenceValue(Params.user_id, app));
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitAsksThenClosesTheScreens() throws Exception {
        Home home = homeOf("Lata Iyer");
        NavigationView nav = home.findViewById(R.id.nav_view);

        // The exit item lives in the NavigationView menu, not in the header, so it is triggered
        // through performIdentifierAction.
        nav.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertEquals(app.getString(R.string.exit_hint), dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // A negative answer must dismiss the dialog and leave Home running.
        assertTrue(!home.isFinishing());

        nav.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        // Called only to wait until the second exit dialog is showing; its text was already
        // checked above.
        dialogMessage();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void myAccountShowsNameEmailAndMobile() throws Exception {
        String mobile = registeredCustomer("Nikhil Shah", "pw");
        phoneAt(MG_ROAD);
        Home home = signIn(mobile, "pw");
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header's click listeners are only attached once Home has loaded, so an earlier click
        // would do nothing and next would time out.
        waitFor("the drawer", () -> header.findViewById(R.id.tvMyAccount).hasOnClickListeners());
        header.findViewById(R.id.tvMyAccount).performClick();

        MyAccount account = next(MyAccount.class);
        View root = account.getWindow().getDecorView();
        // The account screen fills its fields from a server answer, so the test waits on the
        // contact field before reading the name and email.
        waitFor("the account", () -> text(root, R.id.tvContact).equals(mobile));
        assertEquals("Nikhil Shah", text(root, R.id.tvUserName));
        // registeredCustomer builds the email from the letter c, the mobile and a fixed example
        // domain, so the screen must show exactly that.
        assertEquals("c" + mobile + "@mail.example", text(root, R.id.tvEmail));
    }

    @Test
    public void signInMarksAnEmptyFieldAndShowsTheServersRefusal() throws Exception {
        String mobile = registeredCustomer("Om Prakash", "right");
        UserLogin login = launch(UserLogin.class, new Intent(app, UserLogin.class));

        type(login, R.id.txtMobile, mobile);
        click(login, R.id.btnLogin);
        // With the password empty, the field gets an error and no request is sent, which is why no
        // dialog may appear.
        assertTrue(((EditText) login.findViewById(R.id.txtPassword)).getError() != null);
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.txtPassword, "wrong");
        click(login, R.id.btnLogin);
        // A wrong password does reach the server; its refusal text is shown in an alert, and Home
        // is not started.
        assertEquals("Invalid mobile number or password", dialogMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registrationTellsBadEmailUnequalPasswordsKnownMobileAndWrongCode() throws Exception {
        UserRegistration registration = launch(UserRegistration.class, new Intent(app, UserRegistration.class));
        String mobile = newMobile();

        // The four cases run in turn on one registration screen. Each fillRegistration overwrites
        // all five fields, so input from one case does not carry into the next.
        fillRegistration(registration, "Ravi", "not-an-email", mobile, "a1", "a1");
        click(registration, R.id.btnRegister);
        assertEquals(app.getString(R.string.invalid_email),
                ((EditText) registration.findViewById(R.id.txtEmail)).getError().toString());

        fillRegistration(registration, "Ravi", "ravi@mail.example", mobile, "a1", "b2");
        click(registration, R.id.btnRegister);
        // Mismatched passwords are caught on the device with a toast. The null sentCode shows that
        // no registration request reached the server.
        assertEquals(app.getString(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());
        assertNull(StandInServer.sentCode(mobile));

        // A second, already registered customer supplies a mobile the server knows, so only the
        // mobile can make this attempt fail.
        fillRegistration(registration, "Ravi", "ravi@mail.example", registeredCustomer("Old", "pw"), "a1", "a1");
        click(registration, R.id.btnRegister);
        assertEquals("Mobile number already registered", dialogMessage());

        fillRegistration(registration, "Ravi", "ravi@mail.example", mobile, "a1", "a1");
        click(registration, R.id.btnRegister);
        OTPverification otp = next(OTPverification.class);
        // Types a code that cannot be the sent one: if the server sent 000000, it types 111111;
        // otherwise it types 000000.
        type(otp, R.id.txtOtp, "000000".equals(StandInServer.sentCode(mobile)) ? "111111" : "000000");
        click(otp, R.id.btnNext);
        assertEquals(app.getString(R.string.invalid_otp), dialogMessage());
        // A wrong code shows invalid_otp and must not open Home.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Every drawer test starts from a signed-in Home, with the phone at MG_ROAD and a fresh
     * customer whose password is pw.
     */
    private Home homeOf(String name) throws Exception {
        phoneAt(MG_ROAD);
        return signIn(registeredCustomer(name, "pw"), "pw");
    }

    /** The drawer's header, once it greets the customer by name. */
    private static View drawerOf(Home home, String name) {
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // The customer's name appears in the header view whose id is tvEmail; seeing it there
        // means Home has received the customer's details.
        waitFor("the customer's name", () -> text(header, R.id.tvEmail).equals(name));
        return header;
    }

    /**
     * Fills the fields in form order. repeat goes into the second password field, so passing a
     * different value there triggers the mismatch check.
     */
    private static void fillRegistration(UserRegistration screen, String name, String email, String mobile,
                                         String password, String repeat) {
        type(screen, R.id.txtName, name);
        type(screen, R.id.txtEmail, email);
        type(screen, R.id.txtContact, mobile);
        type(screen, R.id.txtPassword, password);
        type(screen, R.id.txtRePassword, repeat);
    }

    /**
     * Clicks one button, given as a DialogInterface button constant, on the latest showing alert;
     * alert() waits until such a dialog is up.
     */
    private static void answer(int which) {
        ((AlertDialog) alert()).getButton(which).performClick();
        // An always-true condition makes waitFor idle the main looper exactly once, so whatever
        // the click posted runs before the caller checks the outcome.
        waitFor("the answer", () -> true);
    }
}
