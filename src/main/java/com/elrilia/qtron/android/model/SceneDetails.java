package com.elrilia.qtron.android.model;

/**
 * A scene, as stored at scene/<uid>/sceneDetails/<scene>.
 */
public class SceneDetails {
    private String notificationDetails;

    public String getNotificationDetails() {
        return notificationDetails;
    }
}
