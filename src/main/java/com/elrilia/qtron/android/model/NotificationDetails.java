package com.elrilia.qtron.android.model;

public class NotificationDetails {
    private String notificationDateTime;
    private String notificationContent;

    public NotificationDetails(String notificationDateTime, String notificationContent) {
        this.notificationDateTime = notificationDateTime;
        this.notificationContent = notificationContent;
    }

    public String getNotificationDateTime() {
        return notificationDateTime;
    }

    public String getNotificationContent() {
        return notificationContent;
    }
}
