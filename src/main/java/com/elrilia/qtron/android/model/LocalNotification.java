/*
 * ActiveAndroid model for the LocalNotification table, one boolean column per notification
 * category a user can subscribe to. LocalNotificationDataHelper fills a fresh instance through its
 * public fields and saves it as the table's single row. The six-argument constructor sets the same
 * fields without saving and reports any exception to Firebase under the user's uid.
 */
package com.elrilia.qtron.android.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.firebase.database.DatabaseReference;
import com.elrilia.qtron.android.GlobalApplication;

@Table(name = "LocalNotification")
public class LocalNotification  extends Model {

    /**
     * Each flag defaults to false on a new instance until it is assigned.
     */
    @Column(name = "isEnergyNotificationSubscribe")
    public boolean isEnergyNotificationSubscribe;

    @Column(name = "isSchedularNotificationSubscribe")
    public boolean isSchedularNotificationSubscribe;


    @Column(name = "isGlobalOffNotificationSubscribe")
    public boolean isGlobalOffNotificationSubscribe;


    @Column(name = "isLockNotificationSubscribe")
    public boolean isLockNotificationSubscribe;


    @Column(name = "isMotionDetectionSubscribe")
    public boolean isMotionDetectionSubscribe;


    @Column(name = "isErrorNotificationSubscribe")
    public boolean isErrorNotificationSubscribe;

    public LocalNotification()
    {
        // Active android mandates you have an empty constructor
        super();

    }

    /**
     * Argument order matches the column order above; swapping two booleans still compiles, so
     * callers must keep that order.
     */
    public LocalNotification(boolean  isEnergyNotificationSubscribe,
                              boolean isSchedularNotificationSubscribe,
                              boolean isGlobalOffNotificationSubscribe,
                              boolean isLockNotificationSubscribe,
                              boolean isMotionDetectionSubscribe,
                              boolean isErrorNotificationSubscribe) {
        try {
           this.isEnergyNotificationSubscribe = isEnergyNotificationSubscribe;
           this.isSchedularNotificationSubscribe = isSchedularNotificationSubscribe;
           this.isGlobalOffNotificationSubscribe = isGlobalOffNotificationSubscribe;
           this.isLockNotificationSubscribe = isLockNotificationSubscribe;
           this.isMotionDetectionSubscribe = isMotionDetectionSubscribe;
           this.isErrorNotificationSubscribe = isErrorNotificationSubscribe;

        }catch (Exception e) {
            // Error reports follow the shared notification/error/<uid>/<current millis> layout
            // used by the data helpers.
            DatabaseReference localRef  = GlobalApplication.firebaseRef;
            if(GlobalApplication.mAuth.getCurrentUser().getUid() !=null){
                String currentStatus  = e.getMessage();
                DatabaseReference error  =  localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                error.setValue(currentStatus);
            }
        }



    }





}
