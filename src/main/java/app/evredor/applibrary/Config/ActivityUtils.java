/*
 * Keeps the app's main screens so they can all be closed together. Each setter stores its activity
 * in a named field and also appends it to activityList, and finishActivityUtils walks that list in
 * registration order and finishes each one.
 */
package app.evredor.applibrary.Config;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtils {

    /**
     * Grows by one entry per setter call, so a second call with the same activity lists it twice.
     */
    List<AppCompatActivity> activityList = new ArrayList<>();
    AppCompatActivity actHome, actMyaccount, actMyRides, actRateCard, actAbout;

    public void setActHome(AppCompatActivity actHome) {
        this.actHome = actHome;
        activityList.add(actHome);
    }

    public void setActMyaccount(AppCompatActivity actMyaccount) {
        this.actMyaccount = actMyaccount;
        activityList.add(actMyaccount);
    }

    public void setActMyRides(AppCompatActivity actMyRides) {
        this.actMyRides = actMyRides;
        activityList.add(actMyRides);
    }

    public void setActRateCard(AppCompatActivity actRateCard) {
        this.actRateCard = actRateCard;
        activityList.add(actRateCard);
    }

    public void setActAbout(AppCompatActivity actAbout) {
        this.actAbout = actAbout;
        activityList.add(actAbout);
    }

    /**
     * An exception from any finish call ends the loop early, leaving later activities open, and
     * its message is shown as a toast on mCon.
     */
    public void finishActivityUtils(Context mCon) {
        try {
            for (AppCompatActivity activity : activityList) {
                activity.finish();
            }
        } catch (Exception e) {
            Objs.alerts.showToast(mCon, e.getMessage());
        }
    }
}
