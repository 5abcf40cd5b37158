/*
 * Keeps the user's notification subscription flags as one row in the local LocalNotification
 * table. addLocalNotification clears the table and inserts a fresh row inside one ActiveAndroid
 * transaction, and getAllLocalNotificationSettings reads back whatever rows exist. A failed write
 * is rolled back and its message sent to Firebase when a signed-in user with a uid is available.
 */
package com.elrilia.qtron.android.dataHelper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.firebase.database.DatabaseReference;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.model.LocalNotification;

import java.util.List;

public class LocalNotificationDataHelper {

    public static void addLocalNotification(boolean isEnergyNotificationSubscribe,
                                            boolean isSchedularNotificationSubscribe,
                                            boolean isGlobalOffNotificationSubscribe,
                                            boolean isLockNotificationSubscribe,
                                            boolean isMotionDetectionSubscribe,
                                            boolean isErrorNotificationSubscribe) {
        try {
            ActiveAndroid.beginTransaction();
            // Deleting every row before inserting means a successful call leaves exactly one row,
            // so readers can take the first list element.
            new Delete().from(LocalNotification.class).execute();
            LocalNotification localNotification = new LocalNotification();
            localNotification.isEnergyNotificationSubscribe=isEnergyNotificationSubscribe;
            localNotification.isSchedularNotificationSubscribe=isSchedularNotificationSubscribe;
            localNotification.isGlobalOffNotificationSubscribe=isGlobalOffNotificationSubscribe;
            localNotification.isLockNotificationSubscribe=isLockNotificationSubscribe;
            localNotification.isMotionDetectionSubscribe=isMotionDetectionSubscribe;
            localNotification.isErrorNotificationSubscribe=isErrorNotificationSubscribe;
            localNotification.save();
            // Marking success before ending is what commits the delete and the insert together;
            // without it endTransaction rolls both back.
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        } catch (Exception e) {
            // Ends the transaction only if one is still open; when the failure came before success
            // was marked, the delete is undone and the old row survives.
            if (ActiveAndroid.inTransaction()) {
                ActiveAndroid.endTransaction();
            }
            DatabaseReference localRef  = GlobalApplication.firebaseRef;
            // Skips the Firebase report when there is no auth object, signed-in user or uid, so
            // the failure is then dropped silently.
            if(GlobalApplication.mAuth!=null && GlobalApplication.mAuth.getCurrentUser()!=null && GlobalApplication.mAuth.getCurrentUser().getUid() !=null){
                String currentStatus  = e.getMessage();
                DatabaseReference error  =  localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                error.setValue(currentStatus);
            }
        }
    }


    public static List<LocalNotification> getAllLocalNotificationSettings(){
        // Returns an empty list before any settings have been saved.
        return new Select().all().from(LocalNotification.class).execute();
    }


}
