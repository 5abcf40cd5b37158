/*
 * ActiveAndroid model for the UserProfile table, one email and one password string per row,
 * written and queried by UserProfileDataHelper.
 */
package com.elrilia.qtron.android.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "UserProfile")
public class UserProfile  extends Model {

    @Column(name = "customerEmail")
    public String customerEmail;

    @Column(name = "customerPassword")
    public String customerPassword;

    public UserProfile()
    {
        // Active android mandates you have an empty constructor
        super();
    }

    /**
     * Sets only the two fields and does not save; call save() to store the row.
     */
    public UserProfile(String  customerEmail, String customerPassword,String dbName) {
        this.customerEmail = customerEmail;
        this.customerPassword=customerPassword;

    }

    }
