/*
 * Shows the signed-in user's curtains in a vertical list fed live from the Firebase database, and
 * watches the database connection to offer or confirm an offline mode backed by a local socket
 * service. onCreateView inflates the layout, opens a blocking wait dialog and calls
 * setUpCurtainsUI, which attaches a scroll listener and a value listener on the user's room
 * details; each data change rebuilds the list and dismisses the dialog. onActivityCreated builds
 * the two snackbars before starting checkMobileConnection, whose callback reads goOfflineSnackBar.
 * onDestroyView detaches both listeners, and state shared with other screens lives in static flags
 * on GlobalApplication.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.leo.simplearcloader.SimpleArcDialog;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.Offline.SocketCommunicationService;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.model.CurtainDetails;

import java.util.ArrayList;
import java.util.List;

public class ListOfCurtainsFragment extends Fragment {

    View view;
    private Context context;
    private Snackbar offlineModeSnackBar;
    private Snackbar goOfflineSnackBar;
    private RecyclerView rvCurtains;
    /**
     * Replaced by a new list on every data change rather than cleared in place, so an adapter
     * built from an earlier snapshot keeps the list it was given.
     */
    private List<CurtainDetails> curatins = new ArrayList<CurtainDetails>();
    private RecyclerView.Adapter adapterCurtain;
    private RelativeLayout rootLayout;
    /**
     * Mirrors the last value read from ".info/connected": true while the client is connected to
     * the database server.
     */
    private boolean tabFlag = false;
    private SimpleArcDialog waitDialog;
    TextView text;
    DatabaseReference localRef;
    private Menu actionMenu;
    private DatabaseReference curtainDetails;
    /**
     * Kept so onDestroyView can detach exactly these listeners.
     */
    private ValueEventListener curtainListener, connectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            // Inflated without a parent, so the layout root's own layout params from the container
            // are not applied.
            view = inflater.inflate(R.layout.activity_list_of_curtains, null);
            context=getContext();
            localRef = GlobalApplication.firebaseRef;
            text=(TextView)view.findViewById(R.id.txt_curtain);
            // The dialog ignores outside touches and back presses, so it stays until one of the
            // data callbacks dismisses it.
            waitDialog = new SimpleArcDialog(context);
            waitDialog.setTitle("Downloding Data.....");
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(false);
            waitDialog.show();

            // The list uses a vertical linear layout with a divider between rows.
            rvCurtains = (RecyclerView) view.findViewById(R.id.recycler_view_user_all_curtains);
            RecyclerView.LayoutManager lmCurtain = new LinearLayoutManager(context);
            rvCurtains.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            rvCurtains.setLayoutManager(lmCurtain);

            rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            // Must run last: the data callback it registers uses rvCurtains, text and waitDialog,
            // which are all set above.
            setUpCurtainsUI();
        } catch (Exception e) {
            // Any failure is reported to crash reporting and its message stored under
            // notification/error/<uid>/<current time in millis>, so two errors in the same
            // millisecond overwrite one key.
            FirebaseCrash.report(e);
            if(GlobalApplication.mAuth.getCurrentUser().getUid()!=null)
            {
                DatabaseReference errorRef=localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus=e.getMessage();
                errorRef.setValue(currentStatus);
            }

        }
        // If setup threw part way, the partly configured view is still returned.
        return view;
    }

    /**
     * Registers the scroll tracking and the live data listener; both only run when the current
     * user has a uid.
     */
    private void setUpCurtainsUI() {
        try {
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                rvCurtains.addOnScrollListener(
                        new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the global flag
                                // turns true once the list stops moving.
                                if (newState == 0) {

                                    GlobalApplication.isCurtainClickable = true;
                                }
                            }

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                                // Called during movement, so the flag is false while the list is
                                // dragging or settling and true only when idle.
                                int state = recyclerView.getScrollState();
                                if (state == 0) {

                                    GlobalApplication.isCurtainClickable = true;
                                } else {
                                    GlobalApplication.isCurtainClickable = false;
                                }
                            }
                        }
                );

                // Data lives at curtain/<uid>/roomdetails, with one child per room.
                curtainDetails = localRef.child("curtain").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails");
                // The listener fires once with the current data and then on every change under
                // roomdetails, until onDestroyView removes it.
                curtainListener = curtainDetails.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // A fresh list per snapshot keeps repeated callbacks from piling up
                        // duplicate entries.
                        curatins = new ArrayList<>();
                        for (DataSnapshot room : dataSnapshot.getChildren()) {

                            for (DataSnapshot curt : room.getChildren()) {

                                // Within a room, only the first child whose reference URL contains
                                // "curtainDetails" is read, then the loop breaks; each of that
                                // child's children becomes one CurtainDetails. For example, two
                                // rooms holding 2 and 3 curtain entries give a list of 5.
                                if (curt.getRef().toString().indexOf("curtainDetails") != -1) {
                                    for (DataSnapshot curtain : curt.getChildren()) {

                                        CurtainDetails curtaindetails = curtain.getValue(CurtainDetails.class);
                                        curatins.add(curtaindetails);
                                    }
                                    break;
                                }
                            }
                        }
                        // Non-empty result: hide the message text, build a new adapter over this
                        // snapshot's list and close the dialog if it is still open.
                        if (curatins.size() != 0) {
                            text.setVisibility(View.GONE);
                            adapterCurtain = new UserCurtainAdapter(curatins, context);
                            if (waitDialog != null && waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                            rvCurtains.setAdapter(adapterCurtain);
                        } else {
                            // Empty result shows the "not subscribed" text and a toast; this also
                            // happens when roomdetails does not exist.
                            waitDialog.dismiss();
                            text.setVisibility(View.VISIBLE);
                            text.setText("You Have Not Subscribed Curtains. Please Contact Us.");
                            Toast.makeText(getActivity(), "You Have Not Subscribed Curtains. Please Contact Us.", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read is only printed; the dialog is closed so the screen is not
                        // left blocked.
                        System.out.println("The read failed: " + databaseError.getMessage());
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                });
            }

        } catch (Exception e) {
            FirebaseCrash.report(e);
            if(GlobalApplication.mAuth.getCurrentUser().getUid()!=null)
            {
                DatabaseReference errorRef=localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus=e.getMessage();
                errorRef.setValue(currentStatus);
            }

        }

    }


    /**
     * Tracks Firebase's ".info/connected" flag and switches the offline snackbars and socket
     * service to match; runs on every connection change until removed.
     */
    private void checkMobileConnection() {
        final DatabaseReference connectedRef = GlobalApplication.firebaseDatabase.getReference(".info/connected");
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {


                // Stored globally so other code can read the connection state.
                GlobalApplication.isMobileConnected = snapshot.getValue(Boolean.class);
                if (GlobalApplication.isMobileConnected) {

                    tabFlag = true;
                } else {
                    tabFlag = false;
                }


                // Connected: hide both snackbars, leave offline mode and stop the socket service
                // if it is running.
                if (tabFlag) {
                    // goOfflineSnackBar is created in onActivityCreated before this listener is
                    // registered.
                    if (goOfflineSnackBar.isShown()) {
                        goOfflineSnackBar.dismiss();
                    }
                    if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.dismiss();
                    }

                    GlobalApplication.offlineModeFlag = false;
                    if (OffLineModeSnackbarListener.isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")) {
                        Intent i = new Intent(context, SocketCommunicationService.class);
                        getActivity().getApplicationContext().stopService(i);
                    }

                    if (GlobalApplication.isMobileConnected && GlobalApplication.isCloudConnected) {

                        if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                            offlineModeSnackBar.dismiss();
                        }
                    }
                } else {

                    // Disconnected: if offline mode is not on, offer the "GO OFFLINE" action
                    // (shown at most once); otherwise show the offline notice.
                    if (!GlobalApplication.offlineModeFlag) {
                        if (goOfflineSnackBar != null) {
                            if (!goOfflineSnackBar.isShown()) {
                                goOfflineSnackBar.show();
                            }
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

    /**
     * Builds the snackbars once the view exists, then starts connection tracking, which depends on
     * them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both snackbars are anchored to curtain_root_layout and stay until dismissed.
        offlineModeSnackBar = Snackbar.make(view.findViewById(R.id.curtain_root_layout), "You are in Offline Mode", Snackbar.LENGTH_INDEFINITE);
        goOfflineSnackBar = Snackbar.make(view.findViewById(R.id.curtain_root_layout), "Offline Mode", Snackbar.LENGTH_INDEFINITE);
        goOfflineSnackBar.setAction("GO OFFLINE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going offline needs Wi-Fi enabled and joined to a network; getNetworkId()
                // returns -1 when it is not associated with any configured network.
                WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi.isWifiEnabled()) {
                    WifiInfo info = wifi.getConnectionInfo();
                    if (info.getNetworkId() == -1) {

                        Toast.makeText(getContext(), "Please connect to correct Wi-Fi", Toast.LENGTH_SHORT).show();

                    } else {

                        // Marks offline mode in the database, then starts the socket service only
                        // if it is not already running; the global flag is set only in that
                        // branch.
                        GlobalApplication.OfflineReference.setValue(true);

                        if (!OffLineModeSnackbarListener.isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")) {

                            Intent tempIntent = new Intent(context, SocketCommunicationService.class);
                            getActivity().getApplicationContext().startService(tempIntent);


                            GlobalApplication.offlineModeFlag = true;
                        }
                        goOfflineSnackBar.dismiss();
                        offlineModeSnackBar.show();
                    }

                } else {
                    Toast.makeText(getContext(), "Please Enable the Wi-Fi", Toast.LENGTH_SHORT).show();
                    // Dismissing and reshowing keeps the prompt on screen after the toast.
                    goOfflineSnackBar.dismiss();
                    goOfflineSnackBar.show();
                }

            }
        });
        // Must follow the snackbar creation above.
        checkMobileConnection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching both listeners stops callbacks from touching views after they are destroyed;
        // the connected listener is removed through a new reference to the same path.
        curtainDetails.removeEventListener(curtainListener);
        GlobalApplication.firebaseDatabase.getReference(".info/connected").removeEventListener(connectedListener);
    }
}
