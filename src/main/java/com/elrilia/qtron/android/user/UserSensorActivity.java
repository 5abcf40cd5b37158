/*
 * Shows the sensors of one room and keeps the screen in step with the device's connection and the
 * tab's online flag. onCreate shows a blocking loader and builds three indefinite snackbars, then
 * attaches two connection listeners, reads the room id from the intent, and finally attaches the
 * room-details listener that fills the list. The listeners share static flags on GlobalApplication
 * (isMobileConnected, isCloudConnected, offlineModeFlag). Each listener writes one flag and reads
 * the others to pick which snackbar to show and whether rootLayout1 is enabled. onDestroy detaches
 * all three listeners.
 */
package com.elrilia.qtron.android.user;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.Offline.SocketCommunicationService;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.model.RoomAppliance;
import com.elrilia.qtron.android.model.Sensor;

import java.util.ArrayList;
import java.util.List;

public class UserSensorActivity extends AppCompatActivity{

    private Context context;
    /**
     * Room whose sensors are listed; it is replaced from the intent extra before setUpSensorUI
     * runs, and each room's "roomId" child is compared against it.
     */
    private String selectedRoomId="";
    private List<RoomAppliance> appliances = new ArrayList<>();
    /**
     * Rebuilt from scratch on every room-details change, so the list mirrors the latest snapshot
     * instead of accumulating entries.
     */
    private List<Sensor> sensorList = new ArrayList<>();
    private RecyclerView rvAppliance, rvSensor;
    private RecyclerView.Adapter adapterAppliance, adapterSensor;
    private RecyclerView.LayoutManager lmAppliance;
    private TextView textView;
    private SimpleArcDialog dialog;
    private DatabaseReference localRef;
    private RelativeLayout rootLayout1;
    /**
     * tabOffline is shown when the tab's flag is false and offline mode is off; offlineMode is
     * shown once offline mode is active; goOffline offers the switch into offline mode when the
     * device loses its connection.
     */
    private Snackbar tabOfflineSnackBar, offlineModeSnackBar, goOfflineSnackBar;
    private boolean tabFlag;
    /**
     * References and listener handles are kept so onDestroy can detach the same listeners it
     * attached.
     */
    private DatabaseReference roomDetails, lastOnline;
    private ValueEventListener roomListener, connectedListener, tabListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //        Loader shown while sensors load
        dialog = new SimpleArcDialog(this);
        com.leo.simplearcloader.ArcConfiguration configuration = new com.leo.simplearcloader.ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        // Neither a touch outside nor back closes the loader; only a room-details result, a read
        // failure or a report of no connection dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        setContentView(R.layout.activity_user_sensor);
        context=this;
        textView = (TextView) findViewById(R.id.msg_tv);
        // Shared root reference; both the room and the tab-online paths are built under it.
        localRef = GlobalApplication.firebaseRef;
//        Offline Mode
        rootLayout1 = (RelativeLayout) findViewById(R.id.rootLayout1);
        tabOfflineSnackBar = Snackbar.make(rootLayout1, "Check Tab Connection", Snackbar.LENGTH_INDEFINITE);
        offlineModeSnackBar = Snackbar.make(rootLayout1, "You are in Offline Mode", Snackbar.LENGTH_INDEFINITE);
        goOfflineSnackBar = Snackbar.make(rootLayout1, "Offline Mode", Snackbar.LENGTH_INDEFINITE);
        // Switches into offline mode only when Wi-Fi is enabled and associated with a network;
        // otherwise it asks the user to fix Wi-Fi.
        goOfflineSnackBar.setAction("GO OFFLINE",new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                if (wm.isWifiEnabled()) {
                    WifiInfo wim = wm.getConnectionInfo();
                    // getNetworkId returns -1 when Wi-Fi is on but not associated with any
                    // network, so the user is told to connect first.
                    if (wim.getNetworkId() == -1) {
                        Toast.makeText(UserSensorActivity.this, "Please connect to correct Wi-Fi", Toast.LENGTH_SHORT).show();
                    } else {
                        // Writes true to the shared offline reference and re-enables the layout.
                        // The socket service is started only if it is not already running, and
                        // offlineModeFlag is set only in that case.
                        GlobalApplication.OfflineReference.setValue(true);
                        OffLineModeSnackbarListener.disableEnableView(true, rootLayout1);
                        if (!OffLineModeSnackbarListener.isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")) {
                            Intent tempIntent = new Intent(context, SocketCommunicationService.class);
                                    startService(tempIntent);
                            GlobalApplication.offlineModeFlag = true;
                        }
                        goOfflineSnackBar.dismiss();
                        offlineModeSnackBar.show();
                    }
                } else {
                    Toast.makeText(context, "Please Enable the Wi-Fi", Toast.LENGTH_SHORT).show();
                    goOfflineSnackBar.dismiss();
                    // The action dismisses the snackbar when tapped, so it is shown again to keep
                    // the GO OFFLINE prompt on screen after the toast.
                    goOfflineSnackBar.show();
                }
            }
        });
        // selectedRoomId must be read before setUpSensorUI, because that method's listener
        // compares every room against it.
        checkMobileConnection();
        cloudAndTabConnectionListioner();
        Intent intent = getIntent();
        // If the extra is absent this becomes null, no roomId equals it, and the "no sensor"
        // message is shown.
        selectedRoomId = intent.getStringExtra(GlobalApplication.SELECTED_ROOM_ID);
        setUpSensorUI();
    }
    /**
     * Attaches a listener to rooms/<uid>/roomdetails; nothing is attached while no user is signed
     * in.
     */
    private void setUpSensorUI(){
        rvSensor = (RecyclerView) findViewById(R.id.recycler_view_user_sensor);
        RecyclerView.LayoutManager lmSensor = new LinearLayoutManager(this);
        rvSensor.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rvSensor.setLayoutManager(lmSensor);
        if(GlobalApplication.mAuth!=null && GlobalApplication.mAuth.getCurrentUser()!=null && GlobalApplication.mAuth.getCurrentUser().getUid()!=null){
            roomDetails = localRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails");
            roomListener = roomDetails.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // For each room whose roomId equals selectedRoomId, every child whose
                    // reference contains "sensors" is read as slaves, and each slave's children as
                    // sensors. For example, roomdetails/r1/sensors/s1/t1, with roomId "r1" under
                    // r1, yields one Sensor built from t1.
                    sensorList = new ArrayList<Sensor>();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        String roomId=postSnapshot.child("roomId").getValue(String.class);

                        if(roomId!=null && roomId.equals(selectedRoomId)){

                            for (DataSnapshot devices : postSnapshot.getChildren()) {
                                // The test is on the child's full reference string, not just its
                                // key.
                                if(devices.getRef().toString().contains("sensors")){
                                    for (DataSnapshot slave: devices.getChildren()) {
                                        for (DataSnapshot sensors : slave.getChildren()) {
                                            // The sensor is deserialized as a whole, then the int
                                            // under its "sensorTypeId" child is set through
                                            // setSensorTypeID.
                                            Sensor sensor = sensors.getValue(Sensor.class);
                                            for (DataSnapshot db : sensors.getChildren()) {
                                                if (db.getKey().equals("sensorTypeId")) {
                                                    sensor.setSensorTypeID(db.getValue(int.class));
                                                }
                                            }
                                            sensorList.add(sensor);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A new adapter is created on each change. An empty result clears the adapter
                    // and shows the message instead; otherwise the message is hidden and the
                    // adapter is attached.
                    adapterSensor = new UserSensorAdapter(sensorList);
                    if(sensorList.size()<=0){
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("No Senser found");
                        rvSensor.setAdapter(null);
                    }
                    else{
                        textView.setVisibility(View.GONE);
                        rvSensor.setAdapter(adapterSensor);
                    }
                    if(dialog.isShowing() && dialog!=null){
                        dialog.dismiss();
                    }


                    rvSensor.setNestedScrollingEnabled(false);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed read also closes the loader and only prints the database error's
                    // message.
                    if(dialog.isShowing() && dialog!=null){
                        dialog.dismiss();
                    }
                    System.out.println("The read failed: " + databaseError.getMessage());
                }
            });
        }
    }
    /**
     * Listens to the client's built-in ".info/connected" flag and stores it in isMobileConnected
     * for the other listener and the adapters to read.
     */
    private void checkMobileConnection(){
        DatabaseReference connectedRef = GlobalApplication.firebaseDatabase.getReference(".info/connected");
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                GlobalApplication.isMobileConnected = snapshot.getValue(Boolean.class); //isConnected boolean value
                if (GlobalApplication.isMobileConnected) { //Internet

                    // When both the device and the tab are online, all three snackbars are
                    // dismissed and the layout is enabled.
                    if (GlobalApplication.isMobileConnected && GlobalApplication.isCloudConnected) {
                        if(offlineModeSnackBar != null && (offlineModeSnackBar.isShown()) ) {
                            offlineModeSnackBar.dismiss();
                        }
                        if(goOfflineSnackBar!=null && goOfflineSnackBar.isShown()){
                            goOfflineSnackBar.dismiss();
                        }
                        if (tabOfflineSnackBar != null && tabOfflineSnackBar.isShown()) {
                            tabOfflineSnackBar.dismiss();
                        }
                        OffLineModeSnackbarListener.disableEnableView(true, rootLayout1);

                    }
                    else{
                        // Device online but tab offline: "Check Tab Connection" is shown and the
                        // layout is disabled, unless offline mode is already on, in which case
                        // nothing changes.
                        if (!GlobalApplication.isCloudConnected && !GlobalApplication.offlineModeFlag) {
                            if (tabOfflineSnackBar != null && !tabOfflineSnackBar.isShown()) {
                                tabOfflineSnackBar.show();
                            }
                            OffLineModeSnackbarListener.disableEnableView(false, rootLayout1);

                        }
                    }
                }
                else { //No Internet
                    // Device offline: the loader is closed. Without offline mode, the layout is
                    // disabled and the GO OFFLINE prompt is shown; with it, the offline notice is
                    // shown and the layout stays enabled.
                    if (GlobalApplication.isMobileConnected == false) {
                        if (dialog != null && dialog.isShowing()) {// To disable progress bar if no connection present
                            dialog.dismiss();
                        }
                        if (GlobalApplication.offlineModeFlag == false) {
                            OffLineModeSnackbarListener.disableEnableView(false, rootLayout1);
                            goOfflineSnackBar.show();
                        } else {
                            if (offlineModeSnackBar != null) {
                                offlineModeSnackBar.show();
                            }
                            OffLineModeSnackbarListener.disableEnableView(true, rootLayout1);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Detaches the three listeners attached earlier; the ".info/connected" reference is
        // rebuilt by path because only its listener was kept.
        super.onDestroy();
        roomDetails.removeEventListener(roomListener);
        GlobalApplication.firebaseDatabase.getReference(".info/connected").removeEventListener(connectedListener);
        lastOnline.removeEventListener(tabListener);
    }

    /**
     * Listens to userOnline/<uid>, the tab's online flag, and stores it in isCloudConnected. Any
     * exception while attaching, such as getCurrentUser() returning null when nobody is signed in,
     * is sent to crash reporting. If a user id is then available, the exception message is also
     * written to the database.
     */
    private void cloudAndTabConnectionListioner() {
        try {
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                lastOnline = localRef.child("userOnline").child(GlobalApplication.mAuth.getCurrentUser().getUid());
                tabListener = lastOnline.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing value is ignored, which leaves the flag and the screen
                        // unchanged.
                        if (dataSnapshot.getValue() != null) {
                            GlobalApplication.isCloudConnected = dataSnapshot.getValue(Boolean.class);
                            // When both are online, only the tab snackbar is dismissed here; the
                            // other snackbars are handled by the connection listener.
                            if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                if (tabOfflineSnackBar != null && (tabOfflineSnackBar.isShown())) {
                                    tabOfflineSnackBar.dismiss();
                                }
                            } else {
                                if (!GlobalApplication.isCloudConnected && !GlobalApplication.offlineModeFlag) {
                                    if (tabOfflineSnackBar != null && !tabOfflineSnackBar.isShown()) {
                                        tabOfflineSnackBar.show();
                                    }
                                } else {
                                    Log.v("ss", "ss");
                                }
                            }
                            // Outside offline mode, the layout's enabled state follows the tab
                            // flag directly: false disables it and true enables it.
                            if (!GlobalApplication.offlineModeFlag) {
                                OffLineModeSnackbarListener.disableEnableView(dataSnapshot.getValue(Boolean.class), rootLayout1);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });

            }
        }catch (Exception e){
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null
                    && GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                // The error is keyed by the current time in milliseconds, so each report becomes
                // its own child under notification/error/<uid>.
                DatabaseReference errorRef = localRef.child("notification")
                        .child("error")
                        .child(GlobalApplication.mAuth.getCurrentUser().getUid())
                        .child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
