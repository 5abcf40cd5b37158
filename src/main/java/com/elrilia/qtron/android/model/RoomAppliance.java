package com.elrilia.qtron.android.model;

/**
 * An appliance of a room, as stored at rooms/<uid>/roomdetails/<roomId>/<slaveId>/appliance/<id>.
 */
public class RoomAppliance {
    private String applianceName;
    private String applianceType;
    private String applianceTypeId;
    private String roomId;
    private String roomName;
    private String slaveId;
    private String id;
    private boolean state;
    private boolean dimmable;
    private int dimableValue;
    private int toggle;

    public RoomAppliance() {
        // Firebase needs an empty constructor
    }

    public String getApplianceName() {
        return applianceName;
    }

    public String getApplianceType() {
        return applianceType;
    }

    public String getApplianceTypeId() {
        return applianceTypeId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getSlaveId() {
        return slaveId;
    }

    public String getId() {
        return id;
    }

    public boolean isState() {
        return state;
    }

    public boolean isDimmable() {
        return dimmable;
    }

    public int getDimableValue() {
        return dimableValue;
    }

    public int isToggle() {
        return toggle;
    }
}
