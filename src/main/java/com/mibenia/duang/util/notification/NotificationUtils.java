/*
 * Registers a low-importance channel when constructed on Android O and later. It then builds
 * notifications in that channel, each with the app icon, a title and text. Alerts are limited to
 * once, so posting an update to a shown notification makes no new sound or vibration. The builders
 * are returned unbuilt; the caller posts them through getManager.
 */
package com.mibenia.duang.util.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mibenia.duang.R;

/**
 * The notifications of the sync and upload services, in the channel "default".
 */
public class NotificationUtils {
    public static final String CHANNEL_ID = "default";
    private final Context context;
    private final NotificationManager manager;

    public NotificationUtils(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. On older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not fail, so each new instance can
            // repeat this.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    public NotificationManager getManager() {
        return manager;
    }

    /**
     * Returns the builder so callers can still add progress, actions or an intent before building.
     */
    public NotificationCompat.Builder getNotification(String title, String content) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setOnlyAlertOnce(true);
    }

    public NotificationCompat.Builder getNotificationProgress(String title, String content, int progress, PendingIntent intent) {
        // The maximum is 100, so progress is a percent; for example, 40 fills two fifths of the
        // bar. False makes the bar determinate.
        return getNotification(title, content)
                .setProgress(100, progress, false)
                .setContentIntent(intent);
    }
}
