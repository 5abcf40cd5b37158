package com.elrilia.qtron.android.model;

/**
 * A sensor of a room, as stored at rooms/<uid>/roomdetails/<roomId>/sensors/<slave>/<sensor>.
 */
public class Sensor {
    private String sensorName;
    private boolean state;
    private int sensorTypeID;

    public Sensor() {
        // Firebase needs an empty constructor
    }

    public String getSensorName() {
        return sensorName;
    }

    public boolean isState() {
        return state;
    }

    public void setSensorTypeID(int sensorTypeID) {
        this.sensorTypeID = sensorTypeID;
    }
}
