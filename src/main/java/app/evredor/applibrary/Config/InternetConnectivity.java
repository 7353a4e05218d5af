/*
 * Reports whether the device has an active network that is currently connected.
 */
package app.evredor.applibrary.Config;

import android.content.Context;
import android.net.ConnectivityManager;

public class InternetConnectivity {

    public static Boolean isConnected(Context mCon) {
        ConnectivityManager cm =
                (ConnectivityManager) mCon.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network this returns false without calling isConnected.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected();
    }
}
