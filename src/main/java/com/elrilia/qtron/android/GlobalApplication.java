package com.elrilia.qtron.android;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.leo.simplearcloader.SimpleArcDialog;
import com.elrilia.qtron.android.model.RoomDetails;
import com.elrilia.qtron.android.model.Shortcut;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: creates the Firebase and ActiveAndroid objects and holds the state the screens share.
 */
public class GlobalApplication extends Application {
    public static final String[] ROOM_TYPE = {"Bedroom", "Living Room", "Kitchen", "Dining Room", "Bathroom", "Study Room", "Guest Room"};
    /** Name of the extra that carries the selected room's id. */
    public static final String SELECTED_ROOM_ID = "selectedRoomId";

    public static Context context;
    public static FirebaseDatabase firebaseDatabase;
    public static DatabaseReference firebaseRef;
    public static FirebaseAuth mAuth;
    /** userOffline/<uid>: set true when the user goes to offline mode. */
    public static DatabaseReference OfflineReference;

    public static boolean isMobileConnected, isCloudConnected, offlineModeFlag;
    public static boolean isApplianceClickable, isOnDevicesClickable, isCurtainClickable, isLockClickable, isWaterSprinklerClickable, isShortcutClickable;
    public static List<RoomDetails> roomList;
    public static List<Shortcut> shortcutApplianceList;
    public static SimpleArcDialog waitDialog;
    public static int position;
    public static int DeftServicePid;
    public static String password, mobileNumber, IMEI;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        FirebaseApp.initializeApp(this);
        firebaseDatabase = FirebaseDatabase.getInstance();
        firebaseRef = firebaseDatabase.getReference();
        mAuth = FirebaseAuth.getInstance();
        ActiveAndroid.initialize(this);

        isMobileConnected = isCloudConnected = offlineModeFlag = false;
        isApplianceClickable = isOnDevicesClickable = isCurtainClickable = isLockClickable = isWaterSprinklerClickable = isShortcutClickable = true;
        roomList = new ArrayList<>();
        shortcutApplianceList = null;
        waitDialog = null;
        position = -1;
    }
}
