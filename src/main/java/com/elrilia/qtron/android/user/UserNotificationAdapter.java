/*
 * Shows each notification with its content on the name line and its date-time text on the state
 * line. The rows have no click handling.
 */
package com.elrilia.qtron.android.user;

import android.content.Context;

import com.elrilia.qtron.android.model.NotificationDetails;

import java.util.List;

public class UserNotificationAdapter extends UserListItemAdapter<NotificationDetails> {

    public UserNotificationAdapter(Context context, List<NotificationDetails> notificationList) {
        super(notificationList);
    }

    @Override
    protected void bind(ViewHolder holder, NotificationDetails notification) {
        holder.tvName.setText(notification.getNotificationContent());
        holder.tvState.setText(notification.getNotificationDateTime());
    }
}
