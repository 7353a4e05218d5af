/*
 * Posts a notification on its own channel. When tapped, it launches the given intent in a new task
 * and then removes itself. Each call takes a fresh id from the clock, so notifications stack
 * instead of replacing one another.
 */
package evredor.app.jiyataxicustomer.fcm.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import evredor.app.jiyataxicustomer.R;

/**
 * <h1>NotificationUtils</h1>
 * <p>
 * Shows a message in the notification bar; tapping it opens the given intent.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "rides";
    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /* timeStamp is shown as the notification's time when it holds milliseconds; imageUrl is not drawn. */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // A channel is required on API 26 and above. Creating one that already exists leaves
            // it in place, so this can run on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates its extras to the newest intent. FLAG_IMMUTABLE stops whoever fires it from
        // changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long when;
        try {
            // A null or non-numeric timestamp falls back to 0, which leaves the builder's default
            // time in place.
            when = Long.parseLong(timeStamp);
        } catch (NumberFormatException e) {
            when = 0;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_taxi_in_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (when > 0) {
            builder.setWhen(when);
        }
        // The id is the current time cut down to an int. It may be negative, and notify accepts
        // that.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
