/*
 * Shows one room's page: the room name from the fragment arguments and three icons that open the
 * appliance, sensor and energy screens for that room. Whether a tap opens a screen depends on
 * static flags in GlobalApplication, and this fragment's two Firebase listeners keep those flags
 * current: .info/connected sets isMobileConnected and userOnline/<uid> sets isCloudConnected. The
 * listeners are attached in onActivityCreated and removed in onDestroyView. Caught errors go to
 * FirebaseCrash and are also written under notification/error/<uid>/<current millis>.
 */
package com.elrilia.qtron.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.elrilia.qtron.android.Offline.SocketCommunicationService;
import com.elrilia.qtron.android.user.ApplianceActivity;
import com.elrilia.qtron.android.user.OffLineModeSnackbarListener;
import com.elrilia.qtron.android.user.UserListofEnergyActivity;
import com.elrilia.qtron.android.user.UserSensorActivity;

import java.lang.reflect.Field;

public class RoomFragment extends Fragment {

    /**
     * Filled from the fragment arguments in onCreateView; roomId and roomType are later sent as
     * extras to the screens the icons open.
     */
    String roomType;
    String roomName;
    String roomId;
    TextView tvRoomName;
    ImageView ivAppliances;
    ImageView ivEnergy;
    ImageView ivSensors;
    /**
     * Copy of the last isMobileConnected value seen by the .info/connected listener; it selects
     * which branch of that listener runs.
     */
    private boolean tabFlag=false;
    RelativeLayout roomRootLayout;
    /**
     * The two snackbars are only shown or dismissed behind null checks, so while a field is null
     * those calls do nothing.
     */
    private Snackbar goOfflineSnackBar;
    private Snackbar offlineModeSnackBar;
    /**
     * Kept so that onDestroyView can unregister the same listener objects from the same paths.
     */
    private ValueEventListener connectedListener, tabListener;

    public RoomFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        final View view = inflater.inflate(R.layout.fragment_room, container, false);
        // Any failure below, such as a null arguments bundle, is reported and swallowed, so a view
        // is still returned, possibly without its text or click handlers.
        try {
            Bundle bundle = getArguments();
            roomName = bundle.getString("roomName");
            roomType = bundle.getString("roomType");
            roomId = bundle.getString("roomId");
            tvRoomName = (TextView) view.findViewById(R.id.tv_room_name);
            ivAppliances = (ImageView) view.findViewById(R.id.iv_appliances);
            ivSensors = (ImageView) view.findViewById(R.id.iv_sensors);
            ivEnergy = (ImageView) view.findViewById(R.id.iv_energy);
            tvRoomName.setText(roomName);

            roomRootLayout = (RelativeLayout) view.findViewById(R.id.room_root_layout);
            // The background is always blueback_qtron here, whatever the room type.
            roomRootLayout.setBackground(getResources().getDrawable(R.drawable.blueback_qtron));

            ivAppliances.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens a screen in two cases: offline mode is on and the cloud and
                    // mobile links are not both up, or offline mode is off and both are up. For
                    // example, offline mode on with cloud true and mobile false opens
                    // ApplianceActivity, while offline mode off with the same flags does nothing.
                    if (GlobalApplication.offlineModeFlag) {
                        if(GlobalApplication.isCloudConnected &&
                                GlobalApplication.isMobileConnected)
                        {

                        }
                        else {
                            Intent myIntent = new Intent(RoomFragment.this.getContext(), ApplianceActivity.class);
                            // The room id goes under the shared SELECTED_ROOM_ID key so the opened
                            // activity can tell which room to load.
                            myIntent.putExtra(GlobalApplication.SELECTED_ROOM_ID, roomId);
                            myIntent.putExtra("roomType", roomType);
                            RoomFragment.this.getContext().startActivity(myIntent);
                        }
                    }
                    else {
                        if(GlobalApplication.isCloudConnected &&
                                GlobalApplication.isMobileConnected)
                        {
                            Intent myIntent = new Intent(RoomFragment.this.getContext(), ApplianceActivity.class);
                            myIntent.putExtra(GlobalApplication.SELECTED_ROOM_ID, roomId);
                            myIntent.putExtra("roomType", roomType);
                            RoomFragment.this.getContext().startActivity(myIntent);
                        }
                    }
                }
            });

            ivSensors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same gating as the appliances icon, opening UserSensorActivity with the room
                    // id and type.
                    if (GlobalApplication.offlineModeFlag) {
                        if(GlobalApplication.isCloudConnected &&
                                GlobalApplication.isMobileConnected)
                        {

                        }
                        else {
                            Intent myIntent = new Intent(RoomFragment.this.getContext(), UserSensorActivity.class);
                            myIntent.putExtra(GlobalApplication.SELECTED_ROOM_ID, roomId);
                            myIntent.putExtra("roomType", roomType);
                            RoomFragment.this.getContext().startActivity(myIntent);
                        }
                    }
                    else {
                        if(GlobalApplication.isCloudConnected &&
                                GlobalApplication.isMobileConnected)
                        {
                            Intent myIntent = new Intent(RoomFragment.this.getContext(), UserSensorActivity.class);
                            myIntent.putExtra(GlobalApplication.SELECTED_ROOM_ID, roomId);
                            myIntent.putExtra("roomType", roomType);
                            RoomFragment.this.getContext().startActivity(myIntent);
                        }
                    }
                }
            });

            ivEnergy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same gating again, but UserListofEnergyActivity receives only the room id,
                    // not the room type.
                    if (GlobalApplication.offlineModeFlag) {
                        if(GlobalApplication.isCloudConnected &&
                                GlobalApplication.isMobileConnected)
                        {

                        }
                        else {
                            Intent myIntent = new Intent(RoomFragment.this.getContext(), UserListofEnergyActivity.class);
                            myIntent.putExtra(GlobalApplication.SELECTED_ROOM_ID, roomId);
                            RoomFragment.this.getContext().startActivity(myIntent);
                        }
                    }
                    else {
                        if(GlobalApplication.isCloudConnected &&
                                GlobalApplication.isMobileConnected)
                        {
                            Intent myIntent = new Intent(RoomFragment.this.getContext(), UserListofEnergyActivity.class);
                            myIntent.putExtra(GlobalApplication.SELECTED_ROOM_ID, roomId);
                            RoomFragment.this.getContext().startActivity(myIntent);
                        }
                    }
                }
            });
        }
        catch (Exception e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null &&
                    GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                // Each report gets its own child named by the current time in milliseconds, so
                // reports from the same user do not overwrite each other unless two share a
                // millisecond.
                DatabaseReference errorRef = GlobalApplication.firebaseRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                // The message is joined directly to the stack trace text, so a null message
                // appears as the text "null".
                String currentStatus = e.getMessage()+ "StackTrace " +android.util.Log.getStackTraceString(e);
                errorRef.setValue(currentStatus);
            }
        }
        return view;
    }

    public int getRoomBackgroundResourceId(String roomType) {
        // Checks roomType against the first seven entries of GlobalApplication.ROOM_TYPE in order.
        // Every branch, and the case with no match, returns living1. A null roomType throws
        // NullPointerException from equals.
        if (roomType.equals(GlobalApplication.ROOM_TYPE[0])) {
            return R.drawable.living1;
        } else if (roomType.equals(GlobalApplication.ROOM_TYPE[1])) {
            return R.drawable.living1;
        } else if (roomType.equals(GlobalApplication.ROOM_TYPE[2])) {
            return R.drawable.living1;
        } else if (roomType.equals(GlobalApplication.ROOM_TYPE[3])) {
            return R.drawable.living1;
        } else if (roomType.equals(GlobalApplication.ROOM_TYPE[4])) {
            return R.drawable.living1;
        } else if (roomType.equals(GlobalApplication.ROOM_TYPE[5])) {
            return R.drawable.living1;
        } else if (roomType.equals(GlobalApplication.ROOM_TYPE[6])) {
            return R.drawable.living1;
        }
        return R.drawable.living1;
    }

    private void checkMobileConnection() {
        // .info/connected is the Firebase Realtime Database's own flag for whether this client has
        // a live link to the server.
        DatabaseReference connectedRef = GlobalApplication.firebaseDatabase.getReference(".info/connected");
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The Boolean read here is assigned straight to the shared flag, which the click
                // handlers and the userOnline listener also read.
                GlobalApplication.isMobileConnected = snapshot.getValue(Boolean.class);
                if (GlobalApplication.isMobileConnected) {
                    tabFlag=true;
                } else {
                    tabFlag=false;
                }

                // Connected: hide both snackbars, leave offline mode, and stop the local socket
                // service if it is running, because communication then goes back through the
                // cloud.
                if(tabFlag) {
                    if (goOfflineSnackBar != null) {
                        if (goOfflineSnackBar.isShown()) {
                            goOfflineSnackBar.dismiss();
                        }
                    }

                    if (offlineModeSnackBar != null) {
                        if (offlineModeSnackBar.isShown()) {
                            offlineModeSnackBar.dismiss();
                        }
                    }

                    GlobalApplication.offlineModeFlag = false;

                    // The service is looked up by this fully qualified class name, so renaming or
                    // moving SocketCommunicationService means changing this string too.
                    if (OffLineModeSnackbarListener.isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")) {
                        Intent i = new Intent(getContext().getApplicationContext(), SocketCommunicationService.class);

                        // stopService is given the same component as the intent, so it stops the
                        // single running instance of that service.
                        getActivity().getApplicationContext().stopService(i);
                    }
                    if(GlobalApplication.isMobileConnected &&
                            GlobalApplication.isCloudConnected)
                    {
                    }

                }
                else {
                    // Disconnected and not yet in offline mode: show the go-offline prompt,
                    // guarded so an already visible one is not shown again. Already in offline
                    // mode: show the offline-mode snackbar instead.
                    if(!GlobalApplication.offlineModeFlag)
                    {
                        if (goOfflineSnackBar != null) {
                            if (!goOfflineSnackBar.isShown()) {
                                goOfflineSnackBar.show();
                            }
                        }
                    }
                    else {
                        if (offlineModeSnackBar != null) {
                            offlineModeSnackBar.show();
                        }
                    }

                }
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private void cloudAndTabConnectionListioner() {
        try {
            // If there is no signed-in user, getCurrentUser() returns null, and the
            // NullPointerException that follows is caught below, so no cloud listener is
            // registered.
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference lastOnline = GlobalApplication.firebaseRef.child("userOnline").child(GlobalApplication.mAuth.getCurrentUser().getUid());
                tabListener = lastOnline.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A missing value is ignored and the last isCloudConnected value is kept.
                        // Otherwise the offline-mode snackbar is hidden only while cloud and
                        // mobile are both up, and shown in every other case.
                        if (snapshot.getValue() != null) {
                            GlobalApplication.isCloudConnected = snapshot.getValue(Boolean.class);
                            if (GlobalApplication.isCloudConnected &&
                                    GlobalApplication.isMobileConnected) {
                                if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                                    offlineModeSnackBar.dismiss();
                                }
                            } else {
                                if(offlineModeSnackBar!=null){
                                    offlineModeSnackBar.show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
        catch (Exception e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null &&
                    GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = GlobalApplication.firebaseRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                // Unlike the other error reports in this class, only the exception message is
                // stored here, without the stack trace.
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Through reflection, clears the support Fragment's private child fragment manager. A
            // later reattach then creates a new one instead of reusing the manager tied to the old
            // activity.
            Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            childFragmentManagerField.set(this, null);
        }
        catch (NoSuchFieldException e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null &&
                    GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = GlobalApplication.firebaseRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage()+ "StackTrace " +android.util.Log.getStackTraceString(e);
                errorRef.setValue(currentStatus);
            }
        }
        catch (IllegalAccessException e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null &&
                    GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = GlobalApplication.firebaseRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage()+ "StackTrace " +android.util.Log.getStackTraceString(e);
                errorRef.setValue(currentStatus);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both listeners are registered only after the host activity exists. The getActivity() and
        // getContext() calls in their callbacks depend on the fragment still being attached.
        cloudAndTabConnectionListioner();
        checkMobileConnection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal has to name the same paths used at registration; this one also needs a signed-in
        // user, because the uid is read again here.
        GlobalApplication.firebaseDatabase.getReference(".info/connected").removeEventListener(connectedListener);
        GlobalApplication.firebaseRef.child("userOnline").child(GlobalApplication.mAuth.getCurrentUser().getUid()).removeEventListener(tabListener);
    }
}
