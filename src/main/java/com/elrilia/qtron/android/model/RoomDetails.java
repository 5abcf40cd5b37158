package com.elrilia.qtron.android.model;

import java.io.Serializable;

public class RoomDetails implements Serializable {
    private String roomName;
    private String roomType;
    private String roomId;

    public RoomDetails(String roomName, String roomType, String roomId) {
        this.roomName = roomName;
        this.roomType = roomType;
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getRoomId() {
        return roomId;
    }
}
