package com.elrilia.qtron.android.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 *  Database table of the appliance shortcuts a user created
 *  */
@Table(name = "Shortcut")
public class Shortcut extends Model {

    @Column(name = "shortcutOrder")
    public int shortcutOrder;

    @Column(name = "roomId")
    public String roomId;

    @Column(name = "slaveId")
    public String slaveId;

    @Column(name = "applianceId")
    public String applianceId;

    @Column(name = "dimmable")
    public boolean dimmable;

    @Column(name = "state")
    public boolean state;

    @Column(name = "applianceName")
    public String applianceName;

    @Column(name = "applianceType")
    public String applianceType;

    @Column(name = "applianceTypeId")
    public String applianceTypeId;

    @Column(name = "dimableValue")
    public int dimableValue;

    @Column(name = "roomName")
    public String roomName;

    @Column(name = "customerId")
    public String customerId;

    public Shortcut() {
        // Active android mandates you have an empty constructor
        super();
    }
}
