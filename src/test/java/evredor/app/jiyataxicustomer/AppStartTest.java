/*
 * Checks that the activity named by the manifest's launch intent is UserLogin. It also checks that
 * this activity opens showing the mobile, password and sign-in controls, with the toolbar layout
 * hidden.
 */
package evredor.app.jiyataxicustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import evredor.app.jiyataxicustomer.Login.UserLogin;

/** Job 1: the launcher activity that the manifest names opens on the sign-in screen. */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensOnSignIn() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded from the name inside the launch intent, so the test follows the
        // manifest instead of assuming which activity launches.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and isShown is meaningful.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(UserLogin.class, launcher);
        assertTrue(screen.findViewById(R.id.txtMobile).isShown());
        assertTrue(screen.findViewById(R.id.txtPassword).isShown());
        assertTrue(screen.findViewById(R.id.btnLogin).isShown());
        // The toolbar layout must be GONE, not merely invisible.
        assertEquals(View.GONE, screen.findViewById(R.id.toolbarLy).getVisibility());
    }
}
