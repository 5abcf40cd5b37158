/*
 * Lists the signed-in user's shortcut appliances and tracks the database connection to offer an
 * offline mode. onCreateView builds the list, shows a progress dialog and starts
 * GetFirebaseAppliance, which reads the user's room details once, gathers every appliance record
 * and then calls SetAdapter; SetAdapter joins those records with the locally stored shortcuts and
 * fills the list. onActivityCreated builds two indefinite snackbars before calling
 * checkMobileConnection, whose listener swaps those snackbars and stops the socket communication
 * service when the connection returns; onDestroyView removes that listener. Caught exceptions are
 * sent to crash reporting and also written under notification/error/<uid>/<milliseconds>.
 */
package com.elrilia.qtron.android.user;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.leo.simplearcloader.SimpleArcDialog;
import com.elrilia.qtron.android.CommonMethods;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.Offline.SocketCommunicationService;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.dataHelper.ShortcutDataHelper;
import com.elrilia.qtron.android.model.RoomAppliance;
import com.elrilia.qtron.android.model.Shortcut;

import java.util.ArrayList;
import java.util.List;

public class ShortcutFragment extends Fragment {
    private TextView msgTv;
    private Context context;
    private Snackbar goOfflineSnackBar;
    private SimpleArcDialog dialog;
    private CommonMethods commonMethods;
    private Snackbar offlineModeSnackBar;
    private RecyclerView rvShortcut;
    /**
     * Mirrors the latest connection value and is only read inside the same callback that sets it.
     */
    private boolean tabFlag = false;
    DatabaseReference localRef;
    /**
     * Every appliance found under the user's room details, rebuilt on each read; SetAdapter
     * iterates it, so it has to be filled before SetAdapter runs.
     */
    List<RoomAppliance> appliances;
    /**
     * The filtered list given to the adapter; onContextItemSelected reads it by index, so its
     * order has to match the adapter's positions.
     */
    List<RoomAppliance> roomAppliances;
    List<Shortcut> shortcutList;
    View view;
    RoomAppliance room;
    private ArrayList<ViewGroup> viewGroupArrayList;
    /**
     * Kept so onDestroyView can remove the same listener instance it registered.
     */
    private ValueEventListener connectedListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            //getting context
            context = getContext();

            //getting firebase reference
            localRef = GlobalApplication.firebaseRef;

            //inflating a view
            view = inflater.inflate(R.layout.user_shortcut_activity, null);

            //initializing the message textview
            msgTv = view.findViewById(R.id.msg_tv);

            //initializing common methods
            commonMethods = new CommonMethods();

            //initializing dialog box
            dialog = commonMethods.getDialog(getContext());

            //showing dialog
            dialog.show();

            //Recycler View for shortcut
            rvShortcut = view.findViewById(R.id.recycler_view_user_shortcut);

            //single-column grid layout manager
            LinearLayoutManager lmShortcut = new GridLayoutManager(getActivity(), 1);

            //implementing a divider item decoration
            rvShortcut.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            //setting layout manager
            rvShortcut.setLayoutManager(lmShortcut);

            //implementing on click listener
            rvShortcut.addOnItemTouchListener(new RecyclerItemClickListenerAndDetector(getContext(), new RecyclerItemClickListenerAndDetector.OnItemClickListener() {

                @Override public void onItemClick(View view, int position) {
                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                    }
                }
            }));

            //loading appliances from firebase
            GetFirebaseAppliance();
        } catch (Exception e) {
            FirebaseCrash.report(e);
            // A failure caught at millisecond 123456 is stored as the exception message under
            // notification/error/<uid>/123456.
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
        return view;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // The menu item is matched by its title text, and its group id is then used as a
            // position in roomAppliances.
            if (item.getTitle().equals("Delete Shortcut")) {
                RoomAppliance appliance = roomAppliances.get(item.getGroupId());
                // The shortcut is removed by appliance name, and SetAdapter then reloads the local
                // shortcuts so the removed entry drops out of the list.
                ShortcutDataHelper.deleteShortcut(appliance.getApplianceName());

                Toast.makeText(getActivity(), "Shortcut Deleted", Toast.LENGTH_SHORT).show();
                SetAdapter();
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
        // The superclass result is returned even when the item was handled here.
        return super.onContextItemSelected(item);

    }

    //Retriving appliance from firebase
    private void GetFirebaseAppliance() {
        try {

            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                // Reads rooms/<uid>/roomdetails, the same user id that SetAdapter later uses to
                // filter shortcuts.
                DatabaseReference roomDetails = localRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails");
                // A single-value read fires once, so later changes to the rooms are not seen until
                // this method runs again.
                roomDetails.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A fresh list on each callback keeps a repeated read from duplicating
                        // appliances.
                        appliances = new ArrayList<>();

                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            for (DataSnapshot type : child.getChildren()) {
                                for (DataSnapshot slave : type.getChildren()) {
                                    // The test is on the full reference string, so the word
                                    // anywhere in the path counts; for
                                    // roomdetails/r1/t1/appliance/a1 the node "appliance" matches
                                    // and a1 becomes a RoomAppliance.
                                    if (slave.getRef().toString().contains("appliance")) {
                                        for (DataSnapshot applianceSnapshot : slave.getChildren()) {

                                            RoomAppliance roomAppliance = applianceSnapshot.getValue(RoomAppliance.class);
                                            appliances.add(roomAppliance);
                                        }
                                        // After the first matching node under a type, its
                                        // remaining siblings are skipped, so at most one appliance
                                        // group is read per type node.
                                        break;
                                    }
                                }
                            }
                        }

                        //Calling Adapter method
                        SetAdapter();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Failed to read value
                        System.out.println("The read failed: " + error.getMessage());
                        // On a failed read the dialog is closed but SetAdapter is never called, so
                        // no adapter is set.
                        dialog.dismiss();
                    }
                });
            }

        } catch (Exception e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
    }

    //Set Shortcut Adapter Method
    private void SetAdapter() {
        try {

            //loading shortcuts from local database into shortcutApplianceList
            GlobalApplication.shortcutApplianceList = ShortcutDataHelper.getAllShortcuts();

            shortcutList = GlobalApplication.shortcutApplianceList;

            roomAppliances = new ArrayList<>();

            for (int i = 0; i < shortcutList.size(); i++) {
                Shortcut shortcut = shortcutList.get(i);

                // Only shortcuts stored for the current user are kept.
                if (shortcut.customerId.equals(GlobalApplication.mAuth.getCurrentUser().getUid())) {
                    // For each shortcut every appliance is scanned and kept when both id and room
                    // id match; two shortcuts to the same appliance add it twice, and the list
                    // follows the shortcut order.
                    for (RoomAppliance roomAppliance : appliances) {
                        if (roomAppliance.getId().equals(shortcut.applianceId) && roomAppliance.getRoomId().equals(shortcut.roomId)) {
                            roomAppliances.add(roomAppliance);
                        }
                    }
                }
            }

            RecyclerView.Adapter<UserShortcutAdapter.ViewHolder> adapterShortcut = new UserShortcutAdapter(roomAppliances, context);

            // With no matches the "No Shortcuts" message replaces the list.
            if (roomAppliances.size() == 0) {
                msgTv.setVisibility(View.VISIBLE);
                dialog.dismiss();
                msgTv.setText("No Shortcuts");
            } else {
                msgTv.setVisibility(View.GONE);
            }

            //Setting Shortcut adapter
            rvShortcut.setAdapter(adapterShortcut);

            dialog.dismiss();

            // Clearing first keeps repeated SetAdapter calls, such as after a deletion, from
            // stacking scroll listeners.
            rvShortcut.clearOnScrollListeners();
            rvShortcut.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // The shared clickable flag goes back to true once scrolling stops.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        GlobalApplication.isShortcutClickable = true;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    //Getting the Scroll State
                    int scrollState = recyclerView.getScrollState();
                    // During any scroll step the flag is false unless the list is already idle.
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        GlobalApplication.isShortcutClickable = true;
                    } else {
                        GlobalApplication.isShortcutClickable = false;
                    }
                }
            });

        } catch (Exception e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
    }

    //Checking internet connection of mobile
    private void checkMobileConnection() {
        // The special .info/connected location reports whether this client is connected to the
        // database backend.
        DatabaseReference connectedRef = GlobalApplication.firebaseDatabase.getReference(".info/connected");
        // The returned listener is stored so the same one can be removed in onDestroyView.
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The Boolean value is unboxed straight into the shared mobile-connection flag.
                GlobalApplication.isMobileConnected = snapshot.getValue(Boolean.class);
                if (GlobalApplication.isMobileConnected) {
                    tabFlag = true;
                } else {
                    tabFlag = false;
                }
                if (tabFlag) {
                    if (goOfflineSnackBar.isShown()) {
                        goOfflineSnackBar.dismiss();
                    }
                    GlobalApplication.offlineModeFlag = false;
                    // On reconnect, offline mode is cleared and the socket service is stopped if a
                    // service with that class name is running.
                    if (OffLineModeSnackbarListener.isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")) {
                        //stopping the already running service
                        Intent i = new Intent(context, SocketCommunicationService.class);
                        getActivity().getApplicationContext().stopService(i);
                    }

                    // The offline-mode snackbar is only dismissed when the cloud connection is
                    // also up.
                    if (GlobalApplication.isMobileConnected && GlobalApplication.isCloudConnected) {
                        if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                            offlineModeSnackBar.dismiss();
                        }
                    }
                } else {
                    // On disconnect the user is offered to go offline, unless offline mode was
                    // already chosen, in which case the offline-mode snackbar is shown instead.
                    if (!GlobalApplication.offlineModeFlag) {
                        if (goOfflineSnackBar != null && !goOfflineSnackBar.isShown()) {
                            goOfflineSnackBar.show();
                        }
                    } else {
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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //snack bar shown while in offline mode
        offlineModeSnackBar = Snackbar.make(view.findViewById(R.id.root_layout), "You are in Offline Mode", Snackbar.LENGTH_INDEFINITE);

        //snack bar offering to switch to offline mode
        goOfflineSnackBar = Snackbar.make(view.findViewById(R.id.root_layout), "Offline Mode", Snackbar.LENGTH_INDEFINITE);
        goOfflineSnackBar.setAction("GO OFFLINE", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Offline mode needs Wi-Fi enabled and joined to a network, checked in that order.
                WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                //checking if wifi is enabled or not
                if (wifi.isWifiEnabled()) {
                    WifiInfo info = wifi.getConnectionInfo();
                    //network id -1 means not connected to any network
                    if (info.getNetworkId() == -1) {
                        //showing toast
                        Toast.makeText(getContext(), "Please connect to correct Wi-Fi", Toast.LENGTH_SHORT).show();
                    } else {
                        // Updating the status in the firebase
                        GlobalApplication.OfflineReference.setValue(true);

                        //checking if the service is already running
                        if (!OffLineModeSnackbarListener.isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")) {
                            //starting socket communication service
                            Intent tempIntent = new Intent(context, SocketCommunicationService.class);
                            getActivity().getApplicationContext().startService(tempIntent);

                            // The flag is only set here when this click starts the service; if it
                            // was already running the flag keeps its previous value.
                            GlobalApplication.offlineModeFlag = true;
                        }
                        //dismissing go offline Snack Bar
                        goOfflineSnackBar.dismiss();
                        //showing you are offline message
                        offlineModeSnackBar.show();
                    }
                } else {
                    Toast.makeText(getContext(), "Please Enable the Wi-Fi", Toast.LENGTH_SHORT).show();
                    //dismiss and show the go offline snackBar again
                    goOfflineSnackBar.dismiss();
                    // Dismissing and showing again puts the indefinite snackbar back so the user
                    // can retry after enabling Wi-Fi.
                    goOfflineSnackBar.show();
                }
            }
        });
        // Called last so the connection callback finds both snackbars already built.
        checkMobileConnection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //detaching the adapter lets it stop following the tab's connection
        rvShortcut.setAdapter(null);
        // The listener has to be removed with the same instance from the same path, or connection
        // callbacks keep arriving after the view is gone.
        GlobalApplication.firebaseDatabase.getReference(".info/connected").removeEventListener(connectedListener);
    }
}
