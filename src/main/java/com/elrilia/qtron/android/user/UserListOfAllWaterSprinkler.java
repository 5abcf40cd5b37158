/*
 * Shows the signed-in user's water sprinklers in a list, and offers a switch to a local offline
 * mode when the realtime database reports that the connection is lost. onCreateView inflates the
 * layout, shows a loading arc and calls setUpWaterSprinklerUI. That method subscribes to the
 * user's sprinkler node and rebuilds the adapter on every change. onActivityCreated then builds
 * the two snackbars, and only after that calls checkMobileConnection, because its callback uses
 * them. Connection state, the offline-mode flag and the sprinkler click guard are static fields of
 * GlobalApplication, so they outlive this fragment. onDestroyView detaches both database listeners
 * registered here.
 */
package com.elrilia.qtron.android.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.Offline.SocketCommunicationService;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.model.WaterSprinklerDetails;

import java.util.ArrayList;
import java.util.List;

public class UserListOfAllWaterSprinkler extends Fragment {
    View view;
    TextView text;
    private RecyclerView rvWaterSprinkler;
    private List<WaterSprinklerDetails> waterSprinklerDetailsList;
    private RecyclerView.Adapter adapterWaterSprinkler;
    /**
     * Root database reference, copied from GlobalApplication in onCreateView; every path read or
     * written here, the error log included, is built under it.
     */
    DatabaseReference localRef = null;
    private Context context;
    /**
     * Both snackbars are created in onActivityCreated with indefinite length, so they stay up
     * until code or their action dismisses them. goOfflineSnackBar offers the switch, and
     * offlineModeSnackBar reports that the switch was made.
     */
    private Snackbar offlineModeSnackBar,goOfflineSnackBar;
    private SimpleArcDialog mDialog;
    /**
     * Mirrors the latest .info/connected value; it is set and read only inside the connection
     * callback.
     */
    private boolean tabFlag = false;
    /**
     * The reference and both listeners are kept so onDestroyView can remove exactly what
     * setUpWaterSprinklerUI and checkMobileConnection registered.
     */
    private DatabaseReference waterSprinklerDetails;
    private ValueEventListener waterSprinklerListener, connectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A failure while building the view is sent to crash reporting. When a user is signed in,
        // its message is also written under notification/error/<uid>/<current millis>. Whatever
        // view was inflated is still returned.
        try {
            view = inflater.inflate(R.layout.activity_user_list_of_all_water_sprinkler, null);
            context = getContext();
            localRef = GlobalApplication.firebaseRef;

            text = (TextView) view.findViewById(R.id.txt_waterSprinkler);

            // The loader is cancelable and stays up until the first sprinkler read or a failed
            // read dismisses it. If no user is signed in, no read starts, so it stays until the
            // user cancels it.
            mDialog = new SimpleArcDialog(getContext());
            ArcConfiguration configuration = new ArcConfiguration(getContext(), SimpleArcLoader.STYLE.COMPLETE_ARC);
            mDialog.setConfiguration(configuration);
            mDialog.setCancelable(true);
            mDialog.show();

            setUpWaterSprinklerUI();
        } catch (Exception e) {
            FirebaseCrash.report(e);
            if(GlobalApplication.mAuth!=null && GlobalApplication.mAuth.getCurrentUser()!=null && GlobalApplication.mAuth.getCurrentUser().getUid()!=null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
        return view;
    }

    private void setUpWaterSprinklerUI() {
        try {
            rvWaterSprinkler = (RecyclerView) view.findViewById(R.id.recycler_view_user_all_water_sprinkler);

            // use a linear layout manager
            RecyclerView.LayoutManager lmWaterSprinkler = new LinearLayoutManager(context);

            rvWaterSprinkler.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            rvWaterSprinkler.setLayoutManager(lmWaterSprinkler);
            // Drives GlobalApplication.isWaterSprinklerClickable from the scroll state, where 0 is
            // RecyclerView.SCROLL_STATE_IDLE. The flag is therefore true only while the list is at
            // rest: onScrolled clears it during drags and flings, and onScrollStateChanged
            // restores it once scrolling stops.
            rvWaterSprinkler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == 0) {
                        GlobalApplication.isWaterSprinklerClickable = true;
                        // set it to true when scrolling has stopped.
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int scrollState = recyclerView.getScrollState();
                    if (scrollState == 0) {
                        GlobalApplication.isWaterSprinklerClickable = true;
                        // if it's not scrolling
                    } else {
                        GlobalApplication.isWaterSprinklerClickable = false;
                        // or else set clickable to false
                    }
                }
            });

            // Without a signed-in user nothing is subscribed, the list stays empty and
            // waterSprinklerDetails stays null.
            if(GlobalApplication.mAuth !=null && GlobalApplication.mAuth.getCurrentUser()!=null && GlobalApplication.mAuth.getCurrentUser().getUid()!=null) {
                waterSprinklerDetails = localRef.child("waterSprinkler").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("waterSprinklerDetails");
                // Fires once with the current data and again on every change under
                // waterSprinkler/<uid>/waterSprinklerDetails. Each call replaces the whole list
                // and adapter rather than patching the old ones.
                waterSprinklerListener = waterSprinklerDetails.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // A fresh list per callback, so sprinklers deleted in the database also
                        // disappear from the screen.
                        waterSprinklerDetailsList = new ArrayList<WaterSprinklerDetails>();
                        for (DataSnapshot roomSnapshot : dataSnapshot.getChildren()) {

                            // Each child is one sprinkler. A missing string field reads as null
                            // and is passed through to the model unchanged.
                            String w_Name = roomSnapshot.child("waterSprinklerName").getValue(String.class);
                            String w_id = roomSnapshot.child("waterSprinklerId").getValue(String.class);
                            String roomId = roomSnapshot.child("roomId").getValue(String.class);
                            String roomName = roomSnapshot.child("roomName").getValue(String.class);
                            String slaveId = roomSnapshot.child("slaveId").getValue(String.class);
                            // toggle is read as a boxed Integer, so a missing value reaches the
                            // model as null.
                            Integer toggle = roomSnapshot.child("toggle").getValue(Integer.class);
                            boolean state = roomSnapshot.child("state").getValue(Boolean.class);


                            WaterSprinklerDetails wSD = new WaterSprinklerDetails(w_id, w_Name, roomId, roomName, slaveId, toggle,state);
                            waterSprinklerDetailsList.add(wSD);

                        }
                        // A node with at least one child hides the placeholder text and installs a
                        // new adapter with a fixed item colour. An absent or childless node shows
                        // the placeholder message instead. Both branches dismiss the loader.
                        if (waterSprinklerDetailsList.size() != 0) {
                            text.setVisibility(View.GONE);
                            adapterWaterSprinkler = new UserWaterSprinklerAdapter(waterSprinklerDetailsList, context, Color.parseColor("#4021272b"));
                            rvWaterSprinkler.setAdapter(adapterWaterSprinkler);
                            mDialog.dismiss();

                        } else {
                            text.setVisibility(View.VISIBLE);
                            text.setText("You Have Not Subscribed WaterSpinkler. Please Contact Us.");
                            mDialog.dismiss();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A denied or failed read is printed, the loader is dismissed and the
                        // message is shown in a toast; the list keeps whatever it showed before.
                        System.out.println("The read failed: " + databaseError.getMessage());
                        mDialog.dismiss();
                        Toast.makeText(context, "The read failed: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
            if(GlobalApplication.mAuth!=null && GlobalApplication.mAuth.getCurrentUser()!=null && GlobalApplication.mAuth.getCurrentUser().getUid()!=null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
    }

    /**
     * Listens to the database's special .info/connected location, which reports true while the
     * client holds a live connection to the server. This must run after onActivityCreated has
     * built goOfflineSnackBar, because the connected branch calls it without a null check.
     */
    private void checkMobileConnection() {
        DatabaseReference connectedRef = GlobalApplication.firebaseDatabase.getReference(".info/connected");
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                GlobalApplication.isMobileConnected = snapshot.getValue(Boolean.class);
                if (GlobalApplication.isMobileConnected ) {
                    tabFlag = true;
                } else {
                    tabFlag = false;
                }
                // Connected: hide both offline snackbars, clear offlineModeFlag, and stop the
                // socket service if it is running.
                if(tabFlag){
                    if (goOfflineSnackBar.isShown()) {
                        goOfflineSnackBar.dismiss();
                    }
                    if (offlineModeSnackBar!=null && offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.dismiss();
                    }
                    GlobalApplication.offlineModeFlag=false;
                    if (OffLineModeSnackbarListener.isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")) {
                        Intent i = new Intent(context, SocketCommunicationService.class);
                        getActivity().getApplicationContext().stopService(i);
                    }

                    // Dismisses offlineModeSnackBar again when the cloud link is also flagged up;
                    // it was already dismissed a few lines earlier in this branch.
                    if(GlobalApplication.isMobileConnected && GlobalApplication.isCloudConnected) {
                        if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                            offlineModeSnackBar.dismiss();
                        }
                    }
                }else {//not connected
                    // Disconnected: if offline mode is not on yet, offer it through
                    // goOfflineSnackBar without showing it twice; if it is already on, show the
                    // offline-mode notice again.
                    if(!GlobalApplication.offlineModeFlag) {
                        if (goOfflineSnackBar != null && !goOfflineSnackBar.isShown()) {
                            goOfflineSnackBar.show();
                        }
                    }else {
                        if (offlineModeSnackBar != null) {
                            offlineModeSnackBar.show();
                        }
                    }
                }
            }

            // Errors on the connection listener are ignored, and the last known state stays in
            // GlobalApplication.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both snackbars attach to root_layout in the view inflated by onCreateView, so this must
        // run after it.
        offlineModeSnackBar = Snackbar.make(view.findViewById(R.id.root_layout), "You are in Offline Mode", Snackbar.LENGTH_INDEFINITE);
        goOfflineSnackBar = Snackbar.make(view.findViewById(R.id.root_layout), "Offline Mode", Snackbar.LENGTH_INDEFINITE);
        // The action proceeds only when Wi-Fi is on and the device is joined to some network;
        // getNetworkId returns -1 when it is associated with none. Only in that case is offline
        // mode recorded in the database, the socket service started and the notice swapped.
        goOfflineSnackBar.setAction("GO OFFLINE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi.isWifiEnabled()) {
                    WifiInfo wifiInfo = wifi.getConnectionInfo();
                    if (wifiInfo.getNetworkId() == -1) {
                        Toast.makeText(getContext(), "Please connect to correct Wi-Fi", Toast.LENGTH_SHORT).show();
                    } else {
                        // Written before the running-service check, so the database flag is set
                        // even when the service already runs. offlineModeFlag, however, is set
                        // only when this call starts the service.
                        GlobalApplication.OfflineReference.setValue(true);
                        /** Start Offline service if not running and set offlineModeFlag true */
                        if (!OffLineModeSnackbarListener.isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")) {
                            Intent tempIntent = new Intent(context, SocketCommunicationService.class);
                            getActivity().getApplicationContext().startService(tempIntent);
                            GlobalApplication.offlineModeFlag = true;
                        }
                        goOfflineSnackBar.dismiss();
                        offlineModeSnackBar.show();
                    }
                } else {
                    // Tapping a snackbar action dismisses the snackbar, so it is dismissed and
                    // shown again to keep the prompt on screen while Wi-Fi is off.
                    Toast.makeText(getContext(), "Please Enable the Wi-Fi", Toast.LENGTH_SHORT).show();
                    goOfflineSnackBar.dismiss();
                    goOfflineSnackBar.show();
                }
            }
        });
        checkMobileConnection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the two listeners so that their callbacks stop touching views that are being
        // destroyed. Removal needs the same reference path and listener object that were used at
        // registration.
        waterSprinklerDetails.removeEventListener(waterSprinklerListener);
        GlobalApplication.firebaseDatabase.getReference(".info/connected").removeEventListener(connectedListener);
    }
}
