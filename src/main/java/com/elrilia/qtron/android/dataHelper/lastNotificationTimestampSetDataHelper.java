/*
 * Stores when each kind of notification was last handled, as long values in the
 * LastNotificationTimeStamp table. addLastNotificationsTime inserts a new row per call inside a
 * transaction and reports failures to Firebase; the getters read all rows or the rows with a given
 * id, and updateLastTimeStamp changes one column of the row whose Id is 1. The update path
 * therefore needs a row with Id 1 to exist already.
 */
package com.elrilia.qtron.android.dataHelper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.firebase.database.DatabaseReference;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.model.LastNotificationTimeStamp;

import java.util.List;

public class lastNotificationTimestampSetDataHelper {

    public static void addLastNotificationsTime(long energyTimeStamp,
                                                long schedularyTimeStamp,
                                                long globalOffTimeStamp,
                                                long lockTimeStamp,
                                                long motionDetectionTimeStamp,
                                                long informationDetectionTimeStamp) {
        try {
            ActiveAndroid.beginTransaction();
            // Each call adds a row rather than replacing one, so repeated calls grow the table
            // while updateLastTimeStamp keeps editing row 1.
            LastNotificationTimeStamp lastNotificationTime = new LastNotificationTimeStamp();
            lastNotificationTime.setEnergyTimeStamp(energyTimeStamp);
            lastNotificationTime.setSchedularyTimeStamp(schedularyTimeStamp);
            lastNotificationTime.setGlobalOffTimeStamp(globalOffTimeStamp);
            lastNotificationTime.setLockTimeStamp(lockTimeStamp);
            lastNotificationTime.setMotionDetectionTimeStamp(motionDetectionTimeStamp);
            lastNotificationTime.setInformationDetectionTimeStamp(informationDetectionTimeStamp);
            lastNotificationTime.save();
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        } catch (Exception e) {
            if (ActiveAndroid.inTransaction()) {
                ActiveAndroid.endTransaction();
            }
            DatabaseReference localRef  = GlobalApplication.firebaseRef;
            if(GlobalApplication.mAuth!=null && GlobalApplication.mAuth.getCurrentUser()!=null && GlobalApplication.mAuth.getCurrentUser().getUid() !=null){
                String currentStatus  = e.getMessage();
                DatabaseReference error  =  localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                error.setValue(currentStatus);
            }
        }
    }


    public static List<LastNotificationTimeStamp> getAllastNotificationsTime(){
        return new Select().all().from(LastNotificationTimeStamp.class).execute();
    }

    public static List<LastNotificationTimeStamp> getLastNotificationTimestamp(int index){
        // SQLite column names ignore case, so id here matches the Id column ActiveAndroid adds;
        // the list is empty when no row has that id.
        return new Select().from(LastNotificationTimeStamp.class).where("id = ?" ,index).execute();
    }

    public static void updateLastTimeStamp(String timeStampKey, long timeStampValues){
       // The key is pasted into the SET clause as a column name, so it must be one of the model's
       // column names; for example ("lockTimeStamp", 5000) runs SET lockTimeStamp = 5000 on row Id
       // 1.
       new Update(LastNotificationTimeStamp.class).set(timeStampKey+" = "+timeStampValues).where("Id = ?",1).execute();
    }
}
