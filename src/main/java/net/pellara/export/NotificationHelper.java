/*
 * Posts a notification that opens a given activity when tapped, numbering notifications from 10
 * upward in process-wide static state.
 */
package net.pellara.export;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;

public class NotificationHelper {
    /**
     * Refetched on every call from the context passed to showNotification.
     */
    private static NotificationManager notificationManager;
    private static int nextNotificationId = 10;
    /**
     * Keeps each notification built here, keyed by its id.
     */
    private static HashMap<Integer, Notification> notifications = new HashMap<>();

    public static int showNotification(Context context, Class cls, String text) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id used for this notification is the one returned; the counter advances only after
        // the notification is posted.
        int nId = nextNotificationId;

        Intent notificationIntent = new Intent(context, cls);
        // The truncated clock value serves as the request code, so each call normally gets its own
        // PendingIntent rather than one shared and rewritten under FLAG_UPDATE_CURRENT.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification noti = new NotificationCompat.Builder(context)
                .setSmallIcon(net.pellara.demo.R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setTicker(text)
                .setContentText(text)
                .setContentIntent(pIntent).setWhen(System.currentTimeMillis())
                .setContentTitle(context.getResources().getString(net.pellara.demo.R.string.app_name))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .build();

        notificationManager.notify(nId, noti);
        notifications.put(nId, noti);
        return nextNotificationId++;
    }
}
