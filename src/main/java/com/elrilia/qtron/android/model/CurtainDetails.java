package com.elrilia.qtron.android.model;

/**
 * A curtain, as stored at curtain/<uid>/roomdetails/<roomId>/curtainDetails/<curtainId>.
 */
public class CurtainDetails {
    private String curtainName;
    private String curtainId;
    private String roomId;
    private boolean state;

    public CurtainDetails() {
        // Firebase needs an empty constructor
    }

    public String getCurtainName() {
        return curtainName;
    }

    public String getCurtainId() {
        return curtainId;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isState() {
        return state;
    }
}
