package com.elrilia.qtron.android.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

/**
 *  Database table to store user logged in details
 *  */

public class UserLoggedIn  extends Model {

    @Column(name = "mobileNumber")
    public String mobileNumber;

    @Column(name = "imeiNumber")
    public String imeiNumber;

    public UserLoggedIn()
    {
        // Active android mandates you have an empty constructor
        super();
    }

    public UserLoggedIn(String mobileNumber, String imeiNumber) {
        this.mobileNumber = mobileNumber;
        this.imeiNumber = imeiNumber;
     }

    /**
     * Returns the first stored row, or null when no user is stored. Any further rows are ignored.
     */
    public static UserLoggedIn getLoggedInUser(){
        return new Select().from(UserLoggedIn.class).executeSingle();
    }

}
