/*
 * Lists the signed-in user's rooms in a RecyclerView and opens a RoomsTabFragment for a tapped
 * room. onCreateView inflates the layout, builds the snackbars and a blocking wait dialog, and
 * then calls setUpRoomsUI. That method fills the list either from a one-shot read of
 * rooms/<uid>/roomdetails in the Firebase database or from the shared cache in
 * GlobalApplication.roomList. onActivityCreated, which the lifecycle runs after onCreateView,
 * registers a listener on .info/connected; that listener updates GlobalApplication's connection
 * and offline-mode flags and switches the snackbars. onDestroyView removes the listener. Caught
 * errors go to FirebaseCrash and, when a user is signed in, are also written under
 * notification/error/<uid>/<millis>.
 */
package com.elrilia.qtron.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.leo.simplearcloader.SimpleArcDialog;
import com.elrilia.qtron.android.Offline.SocketCommunicationService;
import com.elrilia.qtron.android.model.RoomDetails;
import com.elrilia.qtron.android.user.DividerItemDecoration;
import com.elrilia.qtron.android.user.OffLineModeSnackbarListener;
import com.elrilia.qtron.android.user.RecyclerItemClickListenerAndDetector;
import com.elrilia.qtron.android.user.UserRoomAdapter;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * This class populates the list of Rooms that are
 * available for the specific user.
 */
public class RoomListFragment extends Fragment {
    /**
     * Taken from GlobalApplication.firebaseRef in onCreateView; used both for the room read and
     * for writing error reports.
     */
    private DatabaseReference localRef = null;
    private Menu actionMenu;
    private RecyclerView.Adapter adapterRoom;
    private RecyclerView.ItemAnimator itemAnimator;
    private RoomsTabFragment roomTabFragment;
    private SimpleArcDialog waitDialog;
    /**
     * Rooms shown by the adapter and passed to RoomsTabFragment; on the cached path this field
     * points to the same list object as GlobalApplication.roomList.
     */
    private List<RoomDetails> roomList = new ArrayList<>();
    private RecyclerView rvRoom;
    private View view;
    private TextView warningText;
    private Context context;

    private Snackbar goOfflineSnackBar;
    private Snackbar offlineModeSnackBar;
    /**
     * Mirrors the latest .info/connected value and picks which snackbar branch runs.
     */
    private boolean tabFlag;
    private ArrayList<ViewGroup> viewGroupArrayList;
    /**
     * Kept so that onDestroyView can remove the same listener instance that checkMobileConnection
     * registered.
     */
    private ValueEventListener connectedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated without a parent; the fragment framework attaches the returned view to the
            // container.
            view = inflater.inflate(R.layout.activity_user_room_list, null);
            context = getContext();
            localRef = GlobalApplication.firebaseRef;
            FirebaseCrash.log("");
            final FrameLayout rootLayout = (FrameLayout) view.findViewById(R.id.root_layout);

            viewGroupArrayList = new ArrayList<>();
            viewGroupArrayList.add(rootLayout);
            // Looks the view up in the hosting activity, so that layout must contain rootLayout1.
            viewGroupArrayList.add((LinearLayout) getActivity().findViewById(R.id.rootLayout1));
            goOfflineSnackBar = OffLineModeSnackbarListener.getGoOfflineSnackBar(context, rootLayout);
            offlineModeSnackBar = OffLineModeSnackbarListener.getSnackbar(rootLayout, "You are in Offline Mode");

            itemAnimator = new DefaultItemAnimator();
            // The 500 ms add and remove animations take effect once setUpRoomsUI installs this
            // animator on the RecyclerView.
            itemAnimator.setAddDuration(500);
            itemAnimator.setRemoveDuration(500);
            // One RoomsTabFragment instance is reused for every tap; each tap only replaces its
            // arguments.
            roomTabFragment = new RoomsTabFragment();

            // The dialog cannot be cancelled by the user and stays up until setUpRoomsUI dismisses
            // it after loading or on cancellation.
            waitDialog = new SimpleArcDialog(context);
            waitDialog.setTitle("Downloding Data.....");
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(false);
            // Shown only while the fragment is neither detached nor being removed; the dismiss
            // calls use the same guard.
            if (!this.isDetached() && !this.isRemoving()) {
                waitDialog.show();
            }

            setUpRoomsUI();

        } catch (Exception e) {
            // Any failure during setup is reported here, and the view is still returned even if
            // only partly built.
            FirebaseCrash.report(e);
            if(( GlobalApplication.mAuth != null)
                    && (GlobalApplication.mAuth.getCurrentUser() != null)
                    && (GlobalApplication.mAuth.getCurrentUser().getUid() != null)){
                // Each error gets its own child keyed by the current time in milliseconds, so a
                // later error never overwrites an earlier one.
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage() + "StackTrace " + android.util.Log.getStackTraceString(e);
                errorRef.setValue(currentStatus);
            }
        }
        return view;
    }

    /**
     * Called once per onCreateView; each call adds a fresh divider, layout manager and touch
     * listener to the newly inflated RecyclerView.
     */
    private void setUpRoomsUI(){
        try{
            rvRoom = (RecyclerView) view.findViewById(R.id.recycler_view_user_all_rooms);
            warningText = (TextView) view.findViewById(R.id.warningText);
            RecyclerView.LayoutManager lmRoom = new LinearLayoutManager(context);
            rvRoom.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            rvRoom.setLayoutManager(lmRoom);

            // The database is read only when the shared cache is empty. For example, on the first
            // open the size is 0 and the read runs; on a later open the cache holds the rooms and
            // the else branch reuses it.
            if(GlobalApplication.mAuth.getCurrentUser().getUid() != null
                    && GlobalApplication.roomList.size() == 0) {
                DatabaseReference roomDetails = localRef.child("rooms").
                        child(GlobalApplication.mAuth.getCurrentUser().getUid())
                        .child("roomdetails");

                // Cycles the database connection off and then on before issuing the read.
                if(GlobalApplication.firebaseDatabase != null){
                    GlobalApplication.firebaseDatabase.goOffline();
                }
                GlobalApplication.firebaseDatabase.goOnline();
                // A single-value listener fires once with every child of roomdetails and then
                // detaches, so later changes in the database do not refresh this list.
                roomDetails.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot roomSnapshot : dataSnapshot.getChildren()) {
                            // Skips any child whose reference path contains "globalOff", and adds
                            // nothing if the user signs out while the read is in progress.
                            if (!roomSnapshot.getRef().toString().contains("globalOff") && (GlobalApplication.mAuth != null)
                                    && (GlobalApplication.mAuth.getCurrentUser() != null)
                                    && (GlobalApplication.mAuth.getCurrentUser().getUid() != null)) {

                                String roomType = roomSnapshot.child("roomType").getValue(String.class);
                                String roomName = roomSnapshot.child("roomName").getValue(String.class);
                                String roomId = roomSnapshot.child("roomId").getValue(String.class);

                                // The constructor takes name, type and id, in that order.
                                RoomDetails room = new RoomDetails(roomName, roomType, roomId);
                                roomList.add(room);
                            }
                        }

                        if (!RoomListFragment.this.isDetached() && !RoomListFragment.this.isRemoving()) {
                            waitDialog.dismiss();
                        }

                        adapterRoom = new UserRoomAdapter(roomList, context);
                        rvRoom.setItemAnimator(itemAnimator);
                        rvRoom.setAdapter(adapterRoom);
                        rvRoom.addOnItemTouchListener(new RecyclerItemClickListenerAndDetector(RoomListFragment.this.getContext(), new RecyclerItemClickListenerAndDetector.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Navigation rule: in offline mode a tap opens the room only when
                                // cloud and mobile are not both connected; outside offline mode it
                                // opens only when both are connected. For example, with offline
                                // mode off and the cloud down, the tap does nothing.
                                if (GlobalApplication.offlineModeFlag) {
                                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {

                                    } else {

                                        Bundle bundle = new Bundle();
                                        bundle.putInt("position", position);
                                        // The list is passed whole together with the tapped
                                        // position, so RoomsTabFragment selects the room itself;
                                        // this relies on the list being Serializable, as the
                                        // ArrayList created for this field is.
                                        bundle.putSerializable("roomDetails", (Serializable) roomList);
                                        roomTabFragment.setArguments(bundle);
                                        FragmentManager fragmentManager = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        // Adding the transaction to the back stack lets Back
                                        // return to this list instead of leaving the activity.
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.replace(R.id.containerView, roomTabFragment).commit();

                                    }
                                } else {

                                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {

                                        Bundle bundle = new Bundle();
                                        bundle.putInt("position", position);
                                        bundle.putSerializable("roomDetails", (Serializable) roomList);
                                        roomTabFragment.setArguments(bundle);
                                        FragmentManager fragmentManager = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.replace(R.id.containerView, roomTabFragment).commit();

                                    }

                                }
                            }
                        }));

                        // When rooms are found, the old cache is cleared and then replaced by this
                        // list. When none are found, the warning is shown and the empty list is
                        // cached, so the next open reads the database again.
                        if (roomList.size() > 0) {
                            GlobalApplication.roomList.clear();

                        } else {
                            warningText.setText("No Room Found");
                        }

                        GlobalApplication.roomList = roomList;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On cancellation only the dialog is dismissed; the list stays empty and
                        // no warning text is set.
                        waitDialog.dismiss();
                    }

                });
            }else{
                // Reuses the cached list by reference, so it reflects whatever the last database
                // read stored.
                roomList = GlobalApplication.roomList;
                if (!RoomListFragment.this.isDetached() && !RoomListFragment.this.isRemoving()) {
                    waitDialog.dismiss();
                }
                adapterRoom = new UserRoomAdapter(roomList, context);
                rvRoom.setItemAnimator(itemAnimator);
                rvRoom.setAdapter(adapterRoom);
                // Same tap rule as the database path above, with the two connection flags checked
                // in the other order.
                rvRoom.addOnItemTouchListener(new RecyclerItemClickListenerAndDetector(RoomListFragment.this.getContext(), new RecyclerItemClickListenerAndDetector.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (GlobalApplication.offlineModeFlag) {
                            if (GlobalApplication.isMobileConnected && GlobalApplication.isCloudConnected) {

                            } else {

                                Bundle bundle = new Bundle();
                                bundle.putInt("position", position);
                                bundle.putSerializable("roomDetails", (Serializable) roomList);
                                roomTabFragment.setArguments(bundle);
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.replace(R.id.containerView, roomTabFragment).commit();

                            }
                        } else {

                            if (GlobalApplication.isMobileConnected && GlobalApplication.isCloudConnected) {

                                Bundle bundle = new Bundle();
                                bundle.putInt("position", position);
                                bundle.putSerializable("roomDetails", (Serializable) roomList);
                                roomTabFragment.setArguments(bundle);
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.replace(R.id.containerView, roomTabFragment).commit();

                            }

                        }
                    }
                }));
            }
        }catch (Exception e){
            // Uses the same reporting as onCreateView; because of this catch, a failure here never
            // reaches onCreateView's handler.
            FirebaseCrash.report(e);
            if(( GlobalApplication.mAuth != null)
                    && (GlobalApplication.mAuth.getCurrentUser() != null)
                    && (GlobalApplication.mAuth.getCurrentUser().getUid() != null)){
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage() + "StackTrace " + android.util.Log.getStackTraceString(e);
                errorRef.setValue(currentStatus);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here rather than in onCreateView because the listener needs the snackbars and
        // context that onCreateView sets up.
        checkMobileConnection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal needs the exact instance stored in connectedListener; without it the listener
        // would keep touching this fragment's snackbars after its view is gone.
        GlobalApplication.firebaseDatabase.getReference(".info/connected").removeEventListener(connectedListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reset the support library's child fragment manager so it is not reused after detach
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);

            childFragmentManager.set(this, null);
        }catch (NoSuchFieldException e) {
            FirebaseCrash.report(e);
            if(( GlobalApplication.mAuth != null)
                    && (GlobalApplication.mAuth.getCurrentUser() != null)
                    && (GlobalApplication.mAuth.getCurrentUser().getUid() != null)){
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage() + "StackTrace " + android.util.Log.getStackTraceString(e);
                errorRef.setValue(currentStatus);
            }
        } catch (IllegalAccessException e) {
            FirebaseCrash.report(e);
            if(( GlobalApplication.mAuth != null)
                    && (GlobalApplication.mAuth.getCurrentUser() != null)
                    && (GlobalApplication.mAuth.getCurrentUser().getUid() != null)){
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage() + "StackTrace " + android.util.Log.getStackTraceString(e);
                errorRef.setValue(currentStatus);
            }
        }
    }

    /**
     * Keeps GlobalApplication.isMobileConnected in step with the database's connection state for
     * as long as the view exists.
     */
    private void checkMobileConnection() {
        DatabaseReference connectedRef = GlobalApplication.firebaseDatabase.getReference(".info/connected");
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Reads the connection state as a Boolean from the .info/connected snapshot.
                GlobalApplication.isMobileConnected = dataSnapshot.getValue(Boolean.class);
                if(GlobalApplication.isMobileConnected) {
                    tabFlag = true;
                }else{
                    tabFlag = false;
                }
                if (tabFlag) {
                    if (goOfflineSnackBar.isShown()) {
                        goOfflineSnackBar.dismiss();
                    }
                    // Regaining the connection always ends offline mode and stops the socket
                    // service if it is running.
                    GlobalApplication.offlineModeFlag = false;
                    // The service is found by its fully qualified class name, so this string must
                    // stay equal to SocketCommunicationService's name.
                    if (OffLineModeSnackbarListener.isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")) {
                        Intent i = new Intent(context, SocketCommunicationService.class);
                        getActivity().getApplicationContext().stopService(i);
                    }
                    // The offline-mode bar is hidden only when the cloud is also connected; with
                    // mobile up but the cloud down it stays visible.
                    if (GlobalApplication.isMobileConnected && GlobalApplication.isCloudConnected) {
                        if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                            offlineModeSnackBar.dismiss();
                        }
                    }
                } else {

                    // When the connection drops, the offline-mode bar is shown if offline mode is
                    // already on; otherwise the bar offering to go offline is shown, unless it is
                    // already visible.
                    if (GlobalApplication.offlineModeFlag) {
                        if (offlineModeSnackBar != null) {
                            offlineModeSnackBar.show();
                        }
                    } else {
                        if (goOfflineSnackBar != null && !goOfflineSnackBar.isShown()) {

                            goOfflineSnackBar.show();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }

        });
    }
}
