package com.elrilia.qtron.android.model;

public class WaterSprinklerDetails {
    private String waterSprinklerId;
    private String waterSprinklerName;
    private String roomId;
    private String roomName;
    private String slaveId;
    private Integer toggle;
    private boolean state;

    public WaterSprinklerDetails(String waterSprinklerId, String waterSprinklerName, String roomId, String roomName,
                                 String slaveId, Integer toggle, boolean state) {
        this.waterSprinklerId = waterSprinklerId;
        this.waterSprinklerName = waterSprinklerName;
        this.roomId = roomId;
        this.roomName = roomName;
        this.slaveId = slaveId;
        this.toggle = toggle;
        this.state = state;
    }

    public String getWaterSprinklerId() {
        return waterSprinklerId;
    }

    public String getWaterSprinklerName() {
        return waterSprinklerName;
    }

    public boolean isState() {
        return state;
    }

    public Integer isToggle() {
        return toggle;
    }
}
