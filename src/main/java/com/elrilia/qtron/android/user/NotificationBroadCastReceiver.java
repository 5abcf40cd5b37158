package com.elrilia.qtron.android.user;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Yes and No actions of a scene notification and cancels that notification.
 */
public class NotificationBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification whose id came in the intent extra. Without that extra it
        // cancels NOTIFICATION_ID.
        notificationManager.cancel(intent.getIntExtra(UserListofScenesActivity.notificationId, UserListofScenesActivity.NOTIFICATION_ID));
    }
}
