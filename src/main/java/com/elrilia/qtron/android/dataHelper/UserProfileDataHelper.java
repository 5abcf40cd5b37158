/*
 * Reads and writes email and password rows in the local UserProfile table through ActiveAndroid.
 * addUserProfile inserts inside a transaction and reports failures to Firebase in the same way as
 * the other helpers, while the lookup and delete methods filter on the stored columns.
 */
package com.elrilia.qtron.android.dataHelper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.firebase.database.DatabaseReference;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.model.UserProfile;

import java.util.List;

public class UserProfileDataHelper {

    /**
     * Inserts without checking for an existing row, so calling it twice with the same email stores
     * two rows.
     */
    public static void addUserProfile(String customerEmail,String customerPassword) {
        try {
            ActiveAndroid.beginTransaction();
            UserProfile userProfile = new UserProfile();
            userProfile.customerEmail= customerEmail;
            userProfile.customerPassword=customerPassword;
            userProfile.save();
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

    public static List<UserProfile> getAllUserProfiles(){
        return new Select().all().from(UserProfile.class).execute();
    }

    public  static UserProfile getUserProfile(String customerEmail){
        // executeSingle gives the first matching row, or null when no row has that email.
        return new Select().from(UserProfile.class).where("customerEmail = ?" ,customerEmail).executeSingle();
    }

    public static List<UserProfile> delete(String customerEmail,String customerPassword){
        // Builds a delete filtered on both the email and the password columns.
        return  new Delete().from(UserProfile.class).where("customerEmail = ?" ,customerEmail).where("customerPassword = ?" ,customerPassword).execute();
    }
}
