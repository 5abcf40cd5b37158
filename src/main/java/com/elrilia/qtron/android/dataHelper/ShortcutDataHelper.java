package com.elrilia.qtron.android.dataHelper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.firebase.database.DatabaseReference;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.model.Shortcut;

import java.util.List;

public class ShortcutDataHelper {

    public static void addShortcut(int shortcutOrder, String roomId, String slaveId, String applianceId, boolean dimmable,
                                   boolean state, String applianceName, String applianceType, String applianceTypeId,
                                   int dimableValue, String roomName, String customerId) {
        try {
            ActiveAndroid.beginTransaction();
            Shortcut shortcut = new Shortcut();
            shortcut.shortcutOrder = shortcutOrder;
            shortcut.roomId = roomId;
            shortcut.slaveId = slaveId;
            shortcut.applianceId = applianceId;
            shortcut.dimmable = dimmable;
            shortcut.state = state;
            shortcut.applianceName = applianceName;
            shortcut.applianceType = applianceType;
            shortcut.applianceTypeId = applianceTypeId;
            shortcut.dimableValue = dimableValue;
            shortcut.roomName = roomName;
            shortcut.customerId = customerId;
            shortcut.save();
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

    public static List<Shortcut> getAllShortcuts(){
        return new Select().all().from(Shortcut.class).execute();
    }

    public static void deleteShortcut(String applianceName){
        new Delete().from(Shortcut.class).where("applianceName = ?", applianceName).execute();
    }
}
