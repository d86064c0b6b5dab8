/*
 * Turns a push broadcast into a notification. Broadcasts without a "message" extra are dropped;
 * otherwise the text becomes the body of an auto-cancelling notification whose tap starts
 * HomeActivity with an extra that marks the launch as coming from a notification.
 */
package com.dalvonia.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dalvonia.R;
import com.dalvonia.activity.HomeActivity;

/**
 * Posts a push message (its text under "message") as a notification that opens the Notifications
 * screen.
 */
public class GcmMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        if (message == null) {
            return;
        }
        Intent open = new Intent(context, HomeActivity.class);
        // The value is the string "notification", not a boolean, so a reader must use
        // getStringExtra.
        open.putExtra("isFromNotification", "notification");
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP drops
        // activities above an existing HomeActivity so it comes to the front.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each message.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        // The notify id below is fixed at 1, so a new message replaces the notification already
        // shown instead of adding a second one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
    }
}
