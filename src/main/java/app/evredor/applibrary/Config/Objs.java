/*
 * Holds process-wide helper singletons that every screen shares. They are created once when the
 * class is first used, and the Handler attaches to the looper of the thread that first touches
 * Objs.
 */
package app.evredor.applibrary.Config;

import android.os.Bundle;
import android.os.Handler;

import java.util.HashMap;

public class Objs {

    public static Alerts alerts = new Alerts();
    public static InternetConnectivity ic = new InternetConnectivity();
    public static HashMap<String, String> map = new HashMap<>();
    public static Handler handler = new Handler();
    public static Bundle bundle = new Bundle();
    public static ActivityUtils activityUtils = new ActivityUtils();
}
