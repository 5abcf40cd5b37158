/*
 * Shows the appliances of one room as a two-column grid that updates live from the Firebase
 * Realtime Database, and lets the user switch, dim and make shortcuts for them. onCreate shows a
 * loader that cannot be cancelled, creates three snackbars and registers two connection listeners:
 * one on ".info/connected" and one on "userOnline/<uid>". It then calls setUpApplianceUI, which
 * builds four FirebaseRecyclerAdapters, one for each slave child "1" to "4" of the room, and
 * merges them into one RecyclerView. A tap on a tile's switch goes through doOperationOnIconClick,
 * which sets the appliance's "toggle" to 1. A tap on the dim value goes through
 * setUpApplianceDialog, which writes "dimableValue" and "dimableToggle". These paths share the
 * connection flags, offlineModeFlag, waitDialog and position as static fields of
 * GlobalApplication, and onDestroy releases the adapters and both listeners.
 */
package com.elrilia.qtron.android.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.GridSpacingItemDecoration;
import com.elrilia.qtron.android.Offline.SocketCommunicationService;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.dataHelper.ShortcutDataHelper;
import com.elrilia.qtron.android.model.RoomAppliance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.mvdw.recyclerviewmergeadapter.adapter.RecyclerViewMergeAdapter;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ApplianceActivity extends AppCompatActivity {
    /**
     * One entry per distinct (id, roomId) pair that offerShortcut has bound, kept in the order
     * first seen. An entry's index is the group id of its "Create Shortcut" menu item, and
     * onContextItemSelected reads the appliance back by that index.
     */
    private List<RoomAppliance> appliances = new ArrayList<>();
    /**
     * Application context, set in onCreate and used to build the Intent for
     * SocketCommunicationService.
     */
    private Context context;
    /**
     * Room key taken from the launching Intent. It is joined to "" when the database path is
     * built, so a missing extra becomes the child key "null".
     */
    private String selectedRoomId;
    private Context context1;

    /**
     * Rebuilt by setUpApplianceDialog on every tap of a dim value; the click handlers call show()
     * on it only after that method has replaced it.
     */
    private Dialog applianceSettingsDialog;
    /**
     * Seek bar inside the most recently built settings dialog.
     */
    DiscreteSeekBar discreteSeekBarAppliance;

    /**
     * The same view as roomRootLayout. It is passed to
     * OffLineModeSnackbarListener.disableEnableView to turn the screen's controls on or off.
     */
    private RelativeLayout rootLayout;

    /**
     * Blocking loader shown from onCreate. It closes when any of the four adapters reports data or
     * binds a row, or when setUpApplianceUI fails.
     */
    private SimpleArcDialog dialog;
    private ValueEventListener valueEventListener;
    private boolean receivedData = false;
    ArrayList<RoomAppliance> model1 = new ArrayList<>();
    private GoogleApiClient client;
    /**
     * Root database reference taken from GlobalApplication.firebaseRef; every path in this
     * activity is built under it.
     */
    private DatabaseReference localRef;
    private RelativeLayout roomRootLayout;
    /**
     * Points at rooms/<uid>/roomdetails/<selectedRoomId>, the parent of the four slave children.
     */
    private DatabaseReference roomDetails;
    /**
     * Three indefinite snackbars, each shown and dismissed only in code. offlineModeSnackBar marks
     * offline mode as on. tabOfflineSnackBar appears when the userOnline flag is false.
     * goOfflineSnackBar offers the GO OFFLINE action when the database connection drops.
     */
    private Snackbar offlineModeSnackBar;
    private Snackbar tabOfflineSnackBar;
    private Snackbar goOfflineSnackBar;
    private DefaultItemAnimator itemAnimator;
    /**
     * Copy of the latest ".info/connected" value, written and read only in checkMobileConnection.
     */
    private boolean tabFlag;

    private RecyclerView rvAppliance;
    private RecyclerView.Adapter adapterAppliance;
    /**
     * Four references of the form <roomDetails>/<n>/appliance for n = 1..4, one for each adapter.
     */
    DatabaseReference slave1REf;
    DatabaseReference slave2REf;
    DatabaseReference slave3REf;
    DatabaseReference slave4REf;
    /**
     * Starts empty so that the cleanup loop in onDestroy does nothing if setUpApplianceUI failed
     * before assigning the four adapters.
     */
    private List<FirebaseRecyclerAdapter<RoomAppliance, ViewHolder>> slaveAdapters = new ArrayList<>();
    /**
     * Kept so that onDestroy can remove exactly the listeners that were registered on
     * ".info/connected" and on userOnline/<uid>.
     */
    private ValueEventListener connectedListener, tabListener;

    /**
     * The order of steps matters. setContentView must run before findViewById and Snackbar.make,
     * which need the inflated room layout. The snackbars must exist before the listeners are
     * registered, because the listener callbacks show and dismiss them. selectedRoomId must be
     * read before setUpApplianceUI builds its paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader is set up and shown before the content view exists so that it covers the
        // screen while the adapters wait for their first data.
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        // With both cancel options off, the user cannot dismiss the loader; only the adapter
        // callbacks or the catch block in setUpApplianceUI close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        context = getApplicationContext();
        localRef = GlobalApplication.firebaseRef;

        setContentView(R.layout.activity_list_appliance);
        context1 = this;
        roomRootLayout = (RelativeLayout) findViewById(R.id.room_background_layout);
        rootLayout = roomRootLayout;
        // Snackbar.make needs a view inside the inflated layout, so these calls must follow
        // setContentView; each snackbar is created once and reused.
        offlineModeSnackBar = Snackbar.make(roomRootLayout, "You are in Offline Mode", Snackbar.LENGTH_INDEFINITE);
        tabOfflineSnackBar = Snackbar.make(roomRootLayout, "Check Tab Connection", Snackbar.LENGTH_INDEFINITE);
        goOfflineSnackBar = Snackbar.make(roomRootLayout, "Offline Mode", Snackbar.LENGTH_INDEFINITE);

        // The GO OFFLINE action switches to local control only when Wi-Fi is on and joined to a
        // network. In every other case it explains why and leaves the snackbar offered.
        goOfflineSnackBar.setAction("GO OFFLINE", new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The Wi-Fi state is read from the system WifiManager through the application
                // context.
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi.isWifiEnabled()) {

                    WifiInfo wifiInfo = wifi.getConnectionInfo();
                    // WifiInfo reports a network id of -1 when the device is not joined to any
                    // configured network, so Wi-Fi is on but no local network can be reached.
                    if (wifiInfo.getNetworkId() == -1) {
                        Toast.makeText(ApplianceActivity.this, "Please connect to correct Wi-Fi", Toast.LENGTH_SHORT).show();
                    } else {

                        // Entering offline mode writes true to GlobalApplication.OfflineReference
                        // and turns the views on. It then starts SocketCommunicationService if it
                        // is not already running; offlineModeFlag is set only when this call
                        // starts the service.
                        GlobalApplication.OfflineReference.setValue(true);
                        OffLineModeSnackbarListener.disableEnableView(true, rootLayout);
                        if (!OffLineModeSnackbarListener.isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")) {
                            Intent tempIntent = new Intent(context, SocketCommunicationService.class);
                            startService(tempIntent);
                            GlobalApplication.offlineModeFlag = true;
                        }
                        // The GO OFFLINE prompt is swapped for the offline banner, which stays up
                        // until checkMobileConnection sees the connection return.
                        goOfflineSnackBar.dismiss();
                        offlineModeSnackBar.show();
                    }
                } else {
                    Toast.makeText(ApplianceActivity.this, "Please Enable the Wi-Fi", Toast.LENGTH_SHORT).show();
                    // Tapping a snackbar action dismisses the snackbar, so it is shown again to
                    // keep the offer on screen after the toast.
                    goOfflineSnackBar.dismiss();
                    goOfflineSnackBar.show();
                }


            }
        });

        // Both listeners deliver their values later. The offlineModeFlag check below therefore
        // sees whatever the flag already holds, which may have been set by an earlier screen.
        checkMobileConnection();
        cloudAndTabConnectionListioner();
        if (GlobalApplication.offlineModeFlag) {
            offlineModeSnackBar.show();
        }


        itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(500);

        Intent intent = getIntent();
        // The room id must be read before setUpApplianceUI, which builds every database path from
        // it.
        selectedRoomId = intent.getStringExtra(GlobalApplication.SELECTED_ROOM_ID);
        roomRootLayout = (RelativeLayout) findViewById(R.id.room_background_layout);
        setUpApplianceUI();

        // A GoogleApiClient with the App Indexing API is built here; nothing else in the shown
        // code uses it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Wires the grid to the four slave paths of the selected room. Any exception inside is
     * reported to FirebaseCrash, closes the loader, and stores its message under
     * notification/error/<uid>/<current millis>.
     */
    private void setUpApplianceUI() {
        try {
            rvAppliance = (RecyclerView) findViewById(R.id.recycler_view_user_appliance);
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                // The path is rooms/<uid>/roomdetails/<room>. Joining the room id to "" turns a
                // null id into the key "null" instead of failing in child().
                roomDetails = localRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails").child("" + selectedRoomId);
                // Slave keys "1" to "4" are fixed strings, so a room is shown with exactly these
                // four appliance lists whether or not each one exists in the database.
                slave1REf = roomDetails.child("1").child("appliance");
                slave2REf = roomDetails.child("2").child("appliance");
                slave3REf = roomDetails.child("3").child("appliance");
                slave4REf = roomDetails.child("4").child("appliance");
                model1 = new ArrayList<>();

                // FirebaseUI maps each child of slave1REf to a RoomAppliance and binds it to a
                // ViewHolder inflated from grid_appliance_item. The other three adapters repeat
                // this binding word for word and differ only in the reference they read.
                FirebaseRecyclerAdapter<RoomAppliance, ViewHolder> adapter1 = new FirebaseRecyclerAdapter<RoomAppliance, ViewHolder>(

                        RoomAppliance.class,
                        R.layout.grid_appliance_item,
                        ViewHolder.class,
                        slave1REf) {

                    // Called by FirebaseUI after this adapter's data changes. Whichever of the
                    // four slaves answers first closes the loader, even if the other three are
                    // still empty.
                    @Override
                    protected void onDataChanged() {
                        dialog.dismiss();
                    }

                    @Override
                    protected void populateViewHolder(final ViewHolder holder, final RoomAppliance model, final int position) {
                        // The loader is also closed during binding, checking isShowing first so
                        // that repeated binds do not dismiss it again.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // An appliance named "NA" in any letter case marks an empty slot. Its card
                        // is set to GONE, but the row stays in the adapter, so positions still
                        // match the children under the slave path.
                        if (!model.getApplianceName().equalsIgnoreCase("NA")) {
                            holder.cardView.setVisibility(View.VISIBLE);
                            holder.tvApplianceName.setText(model.getApplianceName());
                            // Records the appliance for shortcuts and attaches the long-press
                            // context menu to the tile.
                            offerShortcut(holder, model);
                            // The room label comes from GlobalApplication.roomList through
                            // getRoomName; it is empty when no room matches.
                            holder.tvApplianceRoomName.setText(getRoomName(model.getRoomId()));
                            // The tile always uses the "off" icon for its type; the on/off state
                            // is shown by the switch below.
                            holder.appTypeIcon.setImageResource(getImageFromApplianceType(model.getApplianceType()));

                            // The switch mirrors the stored state on every bind, so a change made
                            // elsewhere in the database flips it here too.
                            if (model.isState()) {
                                holder.userApplianceIcon.setChecked(true);
                            } else {
                                holder.userApplianceIcon.setChecked(false);
                            }

                            // The dim value is shown only for dimmable appliances. It doubles as
                            // the button that opens the dimming dialog, so non-dimmable tiles have
                            // no way to reach that dialog.
                            holder.tvAppDimValue.setVisibility(model.isDimmable() ? View.VISIBLE : View.GONE);
                            holder.tvAppDimValue.setText("" + model.getDimableValue());

                            // a pending toggle shows a short wait dialog
                            if (model.isToggle() == 1 && !GlobalApplication.offlineModeFlag) {
                                GlobalApplication.waitDialog = new SimpleArcDialog(holder.itemView.getContext());
                                GlobalApplication.waitDialog.setTitle("Processing.....");
                                GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                                GlobalApplication.waitDialog.setCancelable(true);
                                GlobalApplication.waitDialog.show();
                                // A Handler built on the main thread posts to the main looper, so
                                // the dialog closes after at most 2500 ms even if the toggle value
                                // never changes back.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != GlobalApplication.waitDialog && GlobalApplication.waitDialog.isShowing()) {
                                            GlobalApplication.waitDialog.dismiss();
                                        }
                                    }
                                }, 2500);

                                GlobalApplication.position = position;
                            } else {
                                // When the same position is bound again and toggle is no longer 1,
                                // the wait dialog opened for it is closed at once instead of
                                // waiting for the timer.
                                if (position == GlobalApplication.position && GlobalApplication.waitDialog != null) {
                                    GlobalApplication.waitDialog.dismiss();
                                }
                            }
                            // Dimming is allowed when both the cloud flag and the database
                            // connection flag are true, or when offline mode is on. In either case
                            // the appliance must be on, otherwise a toast asks the user to switch
                            // it on first.
                            holder.tvAppDimValue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                        if (model.isState()) {
                                            // The settings dialog is built first. Then a fresh,
                                            // unshown wait dialog is stored, because the seek
                                            // bar's release handler calls show() on
                                            // GlobalApplication.waitDialog and needs it to be set.
                                            setUpApplianceDialog(view, model);
                                            GlobalApplication.waitDialog = new SimpleArcDialog(view.getContext());
                                            GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                                            GlobalApplication.waitDialog.setCancelable(true);
                                            applianceSettingsDialog.show();
                                        } else {
                                            Toast.makeText(view.getContext(), "PLEASE SWITCH ON " + model.getApplianceName().toUpperCase(), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // This branch is reached only after the online test has
                                        // failed, so at least one flag is already false and the
                                        // inner test passes whenever offline mode is on.
                                        if (GlobalApplication.offlineModeFlag) {
                                            if (!GlobalApplication.isCloudConnected || !GlobalApplication.isMobileConnected) {

                                                if (model.isState()) {
                                                    setUpApplianceDialog(view, model);
                                                    GlobalApplication.waitDialog = new SimpleArcDialog(view.getContext());
                                                    GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                                                    GlobalApplication.waitDialog.setCancelable(true);
                                                    applianceSettingsDialog.show();
                                                } else {
                                                    Toast.makeText(view.getContext(), "PLEASE SWITCH ON " + model.getApplianceName().toUpperCase(), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } else {
                                            // Neither online nor in offline mode: the tap changes
                                            // nothing and only closes any wait dialog still
                                            // showing.
                                            if (GlobalApplication.waitDialog != null && GlobalApplication.waitDialog.isShowing()) {
                                                GlobalApplication.waitDialog.dismiss();
                                            }
                                        }
                                    }
                                }
                            });
                            // The switch tap uses the same online-or-offline gate as the dim value
                            // and sends the appliance to doOperationOnIconClick. When the gate
                            // fails, the tap only closes a showing wait dialog.
                            holder.userApplianceIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                        doOperationOnIconClick(v.getContext(), model);
                                    } else {
                                        if (GlobalApplication.offlineModeFlag) {
                                            if (!GlobalApplication.isCloudConnected || !GlobalApplication.isMobileConnected) {
                                                doOperationOnIconClick(v.getContext(), model);
                                            }
                                        } else {
                                            if (GlobalApplication.waitDialog != null && GlobalApplication.waitDialog.isShowing()) {
                                                GlobalApplication.waitDialog.dismiss();
                                            }
                                        }
                                    }
                                }
                            });

                        } else {
                            holder.cardView.setVisibility(View.GONE);
                        }
                    }

                    ;
                };
                // The second slave's list (child "2"), bound exactly as adapter1.
                FirebaseRecyclerAdapter<RoomAppliance, ViewHolder> adapter2 = new FirebaseRecyclerAdapter<RoomAppliance, ViewHolder>(

                        RoomAppliance.class,
                        R.layout.grid_appliance_item,
                        ViewHolder.class,
                        slave2REf) {

                    @Override
                    protected void onDataChanged() {
                        dialog.dismiss();
                    }

                    @Override
                    protected void populateViewHolder(final ViewHolder holder, final RoomAppliance model, final int position) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (!model.getApplianceName().equalsIgnoreCase("NA")) {
                            holder.cardView.setVisibility(View.VISIBLE);
                            holder.tvApplianceName.setText(model.getApplianceName());
                            offerShortcut(holder, model);
                            holder.tvApplianceRoomName.setText(getRoomName(model.getRoomId()));
                            holder.appTypeIcon.setImageResource(getImageFromApplianceType(model.getApplianceType()));

                            if (model.isState()) {
                                holder.userApplianceIcon.setChecked(true);
                            } else {
                                holder.userApplianceIcon.setChecked(false);
                            }

                            holder.tvAppDimValue.setVisibility(model.isDimmable() ? View.VISIBLE : View.GONE);
                            holder.tvAppDimValue.setText("" + model.getDimableValue());

                            if (model.isToggle() == 1 && !GlobalApplication.offlineModeFlag) {
                                GlobalApplication.waitDialog = new SimpleArcDialog(holder.itemView.getContext());
                                GlobalApplication.waitDialog.setTitle("Processing.....");
                                GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                                GlobalApplication.waitDialog.setCancelable(true);
                                GlobalApplication.waitDialog.show();
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != GlobalApplication.waitDialog && GlobalApplication.waitDialog.isShowing()) {
                                            GlobalApplication.waitDialog.dismiss();
                                        }
                                    }
                                }, 2500);

                                // GlobalApplication.position is one static int shared by all four
                                // adapters, so it holds the position of whichever pending toggle
                                // was bound last.
                                GlobalApplication.position = position;
                            } else {
                                if (position == GlobalApplication.position && GlobalApplication.waitDialog != null) {
                                    GlobalApplication.waitDialog.dismiss();
                                }
                            }
                            holder.tvAppDimValue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                        if (model.isState()) {
                                            setUpApplianceDialog(view, model);
                                            GlobalApplication.waitDialog = new SimpleArcDialog(view.getContext());
                                            GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                                            GlobalApplication.waitDialog.setCancelable(true);
                                            applianceSettingsDialog.show();
                                        } else {
                                            Toast.makeText(view.getContext(), "PLEASE SWITCH ON " + model.getApplianceName().toUpperCase(), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        if (GlobalApplication.offlineModeFlag) {
                                            if (!GlobalApplication.isCloudConnected || !GlobalApplication.isMobileConnected) {

                                                if (model.isState()) {
                                                    setUpApplianceDialog(view, model);
                                                    GlobalApplication.waitDialog = new SimpleArcDialog(view.getContext());
                                                    GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                                                    GlobalApplication.waitDialog.setCancelable(true);
                                                    applianceSettingsDialog.show();
                                                } else {
                                                    Toast.makeText(view.getContext(), "PLEASE SWITCH ON " + model.getApplianceName().toUpperCase(), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } else {
                                            if (GlobalApplication.waitDialog != null && GlobalApplication.waitDialog.isShowing()) {
                                                GlobalApplication.waitDialog.dismiss();
                                            }
                                        }
                                    }
                                }
                            });
                            holder.userApplianceIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                        doOperationOnIconClick(v.getContext(), model);
                                    } else {
                                        if (GlobalApplication.offlineModeFlag) {
                                            if (!GlobalApplication.isCloudConnected || !GlobalApplication.isMobileConnected) {
                                                doOperationOnIconClick(v.getContext(), model);
                                            }
                                        } else {
                                            if (GlobalApplication.waitDialog != null && GlobalApplication.waitDialog.isShowing()) {
                                                GlobalApplication.waitDialog.dismiss();
                                            }
                                        }
                                    }
                                }
                            });

                        } else {
                            holder.cardView.setVisibility(View.GONE);
                        }
                    }

                };

                // The third slave's list (child "3"), bound exactly as adapter1.
                FirebaseRecyclerAdapter<RoomAppliance, ViewHolder> adapter3 = new FirebaseRecyclerAdapter<RoomAppliance, ViewHolder>(

                        RoomAppliance.class,
                        R.layout.grid_appliance_item,
                        ViewHolder.class,
                        slave3REf) {

                    @Override
                    protected void onDataChanged() {
                        dialog.dismiss();
                    }

                    @Override
                    protected void populateViewHolder(final ViewHolder holder, final RoomAppliance model, final int position) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (!model.getApplianceName().equalsIgnoreCase("NA")) {
                            holder.cardView.setVisibility(View.VISIBLE);
                            holder.tvApplianceName.setText(model.getApplianceName());
                            offerShortcut(holder, model);
                            holder.tvApplianceRoomName.setText(getRoomName(model.getRoomId()));
                            holder.appTypeIcon.setImageResource(getImageFromApplianceType(model.getApplianceType()));

                            if (model.isState()) {
                                holder.userApplianceIcon.setChecked(true);
                            } else {
                                holder.userApplianceIcon.setChecked(false);
                            }

                            holder.tvAppDimValue.setVisibility(model.isDimmable() ? View.VISIBLE : View.GONE);
                            holder.tvAppDimValue.setText("" + model.getDimableValue());

                            if (model.isToggle() == 1 && !GlobalApplication.offlineModeFlag) {
                                GlobalApplication.waitDialog = new SimpleArcDialog(holder.itemView.getContext());
                                GlobalApplication.waitDialog.setTitle("Processing.....");
                                GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                                GlobalApplication.waitDialog.setCancelable(true);
                                GlobalApplication.waitDialog.show();
                                // Each bind that sees a pending toggle posts its own 2500 ms
                                // timer. An older timer closes whatever dialog
                                // GlobalApplication.waitDialog holds when it fires, not
                                // necessarily the one it was posted for.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != GlobalApplication.waitDialog && GlobalApplication.waitDialog.isShowing()) {
                                            GlobalApplication.waitDialog.dismiss();
                                        }
                                    }
                                }, 2500);

                                GlobalApplication.position = position;
                            } else {
                                if (position == GlobalApplication.position && GlobalApplication.waitDialog != null) {
                                    GlobalApplication.waitDialog.dismiss();
                                }
                            }
                            holder.tvAppDimValue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                        if (model.isState()) {
                                            setUpApplianceDialog(view, model);
                                            GlobalApplication.waitDialog = new SimpleArcDialog(view.getContext());
                                            GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                                            GlobalApplication.waitDialog.setCancelable(true);
                                            applianceSettingsDialog.show();
                                        } else {
                                            Toast.makeText(view.getContext(), "PLEASE SWITCH ON " + model.getApplianceName().toUpperCase(), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        if (GlobalApplication.offlineModeFlag) {
                                            if (!GlobalApplication.isCloudConnected || !GlobalApplication.isMobileConnected) {

                                                if (model.isState()) {
                                                    setUpApplianceDialog(view, model);
                                                    GlobalApplication.waitDialog = new SimpleArcDialog(view.getContext());
                                                    GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                                                    GlobalApplication.waitDialog.setCancelable(true);
                                                    applianceSettingsDialog.show();
                                                } else {
                                                    Toast.makeText(view.getContext(), "PLEASE SWITCH ON " + model.getApplianceName().toUpperCase(), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } else {
                                            if (GlobalApplication.waitDialog != null && GlobalApplication.waitDialog.isShowing()) {
                                                GlobalApplication.waitDialog.dismiss();
                                            }
                                        }
                                    }
                                }
                            });
                            holder.userApplianceIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                        doOperationOnIconClick(v.getContext(), model);
                                    } else {
                                        if (GlobalApplication.offlineModeFlag) {
                                            if (!GlobalApplication.isCloudConnected || !GlobalApplication.isMobileConnected) {
                                                doOperationOnIconClick(v.getContext(), model);
                                            }
                                        } else {
                                            if (GlobalApplication.waitDialog != null && GlobalApplication.waitDialog.isShowing()) {
                                                GlobalApplication.waitDialog.dismiss();
                                            }
                                        }
                                    }
                                }
                            });

                        } else {
                            holder.cardView.setVisibility(View.GONE);
                        }
                    }

                };

                // The fourth slave's list (child "4"), bound exactly as adapter1.
                FirebaseRecyclerAdapter<RoomAppliance, ViewHolder> adapter4 = new FirebaseRecyclerAdapter<RoomAppliance, ViewHolder>(

                        RoomAppliance.class,
                        R.layout.grid_appliance_item,
                        ViewHolder.class,
                        slave4REf) {

                    @Override
                    protected void onDataChanged() {
                        dialog.dismiss();
                    }

                    @Override
                    protected void populateViewHolder(final ViewHolder holder, final RoomAppliance model, final int position) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (!model.getApplianceName().equalsIgnoreCase("NA")) {
                            holder.cardView.setVisibility(View.VISIBLE);
                            holder.tvApplianceName.setText(model.getApplianceName());
                            offerShortcut(holder, model);
                            holder.tvApplianceRoomName.setText(getRoomName(model.getRoomId()));
                            holder.appTypeIcon.setImageResource(getImageFromApplianceType(model.getApplianceType()));

                            if (model.isState()) {
                                holder.userApplianceIcon.setChecked(true);
                            } else {
                                holder.userApplianceIcon.setChecked(false);
                            }

                            holder.tvAppDimValue.setVisibility(model.isDimmable() ? View.VISIBLE : View.GONE);
                            holder.tvAppDimValue.setText("" + model.getDimableValue());

                            if (model.isToggle() == 1 && !GlobalApplication.offlineModeFlag) {
                                GlobalApplication.waitDialog = new SimpleArcDialog(holder.itemView.getContext());
                                GlobalApplication.waitDialog.setTitle("Processing.....");
                                GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                                GlobalApplication.waitDialog.setCancelable(true);
                                GlobalApplication.waitDialog.show();
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != GlobalApplication.waitDialog && GlobalApplication.waitDialog.isShowing()) {
                                            GlobalApplication.waitDialog.dismiss();
                                        }
                                    }
                                }, 2500);

                                GlobalApplication.position = position;
                            } else {
                                if (position == GlobalApplication.position && GlobalApplication.waitDialog != null) {
                                    GlobalApplication.waitDialog.dismiss();
                                }
                            }
                            holder.tvAppDimValue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                        if (model.isState()) {
                                            setUpApplianceDialog(view, model);
                                            GlobalApplication.waitDialog = new SimpleArcDialog(view.getContext());
                                            GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                                            GlobalApplication.waitDialog.setCancelable(true);
                                            applianceSettingsDialog.show();
                                        } else {
                                            Toast.makeText(view.getContext(), "PLEASE SWITCH ON " + model.getApplianceName().toUpperCase(), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        if (GlobalApplication.offlineModeFlag) {
                                            if (!GlobalApplication.isCloudConnected || !GlobalApplication.isMobileConnected) {

                                                if (model.isState()) {
                                                    setUpApplianceDialog(view, model);
                                                    GlobalApplication.waitDialog = new SimpleArcDialog(view.getContext());
                                                    GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                                                    GlobalApplication.waitDialog.setCancelable(true);
                                                    applianceSettingsDialog.show();
                                                } else {
                                                    Toast.makeText(view.getContext(), "PLEASE SWITCH ON " + model.getApplianceName().toUpperCase(), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } else {
                                            if (GlobalApplication.waitDialog != null && GlobalApplication.waitDialog.isShowing()) {
                                                GlobalApplication.waitDialog.dismiss();
                                            }
                                        }
                                    }
                                }
                            });
                            holder.userApplianceIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                        doOperationOnIconClick(v.getContext(), model);
                                    } else {
                                        if (GlobalApplication.offlineModeFlag) {
                                            if (!GlobalApplication.isCloudConnected || !GlobalApplication.isMobileConnected) {
                                                doOperationOnIconClick(v.getContext(), model);
                                            }
                                        } else {
                                            if (GlobalApplication.waitDialog != null && GlobalApplication.waitDialog.isShowing()) {
                                                GlobalApplication.waitDialog.dismiss();
                                            }
                                        }
                                    }
                                }
                            });

                        } else {
                            holder.cardView.setVisibility(View.GONE);
                        }
                    }

                };
                // Arrays.asList gives a fixed-size list of the four adapters; onDestroy walks it
                // to call cleanup on each one.
                slaveAdapters = Arrays.asList(adapter1, adapter2, adapter3, adapter4);
                // use a grid layout manager
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                // The two-column GridLayoutManager built just above gets a
                // GridSpacingItemDecoration created with 15.
                rvAppliance.addItemDecoration(new GridSpacingItemDecoration(15));
                // Declares that the RecyclerView's own size does not change with its content, so
                // adapter updates do not force the view to be measured again.
                rvAppliance.setHasFixedSize(true);
                rvAppliance.setLayoutManager(gridLayoutManager);

                // one adapter per slave, shown as a single list
                RecyclerViewMergeAdapter mergeAdapter = new RecyclerViewMergeAdapter();
                // Adding the adapters in the order 1, 2, 3, 4 makes the grid list every appliance
                // of slave 1 first, then slave 2, and so on; hidden "NA" rows keep their places.
                mergeAdapter.addAdapter(adapter1);
                mergeAdapter.addAdapter(adapter2);
                mergeAdapter.addAdapter(adapter3);
                mergeAdapter.addAdapter(adapter4);
                rvAppliance.setAdapter(mergeAdapter);
            }

        } catch (Exception e) {
            // On failure the loader must still be closed, since it cannot be cancelled by the
            // user.
            FirebaseCrash.report(e);
            dialog.dismiss();

            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                // The exception message is stored under a key made from the current time in
                // milliseconds, so each report gets its own child under the user's error node.
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }

    }

    /**
     * Asks the device side to flip an appliance by setting its "toggle" child to 1. A fresh wait
     * dialog replaces GlobalApplication.waitDialog and is shown. It closes inside the transaction,
     * on its completion, after 2500 ms, or at once when neither clickable flag is set.
     */
    private void doOperationOnIconClick(Context context, final RoomAppliance model) {
        GlobalApplication.waitDialog = new SimpleArcDialog(context);
        GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
        GlobalApplication.waitDialog.setCancelable(true);
        // The dialog was just created, so isShowing is false and show() always runs here.
        if (!GlobalApplication.waitDialog.isShowing()) {
            GlobalApplication.waitDialog.show();
        }
        // When both GlobalApplication.isApplianceClickable and isOnDevicesClickable are false,
        // nothing is written and the wait dialog is closed straight away.
        if (GlobalApplication.isApplianceClickable || GlobalApplication.isOnDevicesClickable) {
            try {
                if (null != GlobalApplication.mAuth && null != GlobalApplication.mAuth.getCurrentUser() && GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                    // The path uses the appliance's own roomId and slaveId, not selectedRoomId:
                    // rooms/<uid>/roomdetails/<roomId>/<slaveId>/appliance/<id>/toggle.
                    DatabaseReference applianceRef = GlobalApplication.firebaseRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails").child(model.getRoomId()).child(model.getSlaveId()).child("appliance").child(model.getId()).child("toggle");
                    applianceRef.runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData currentData) {
                            // The transaction writes 1 whatever the current value is, so a second
                            // tap before the value changes back leaves it at 1.
                            currentData.setValue(1);
                            if (GlobalApplication.waitDialog != null && GlobalApplication.waitDialog.isShowing()) {
                                GlobalApplication.waitDialog.dismiss();
                            }
                            return Transaction.success(currentData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                            // The dialog is closed whether the transaction committed, was aborted
                            // or failed; databaseError is not inspected.
                            if (GlobalApplication.waitDialog != null) {
                                GlobalApplication.waitDialog.dismiss();
                            }

                        }
                    });
                }
            } catch (Exception e) {
                FirebaseCrash.report(e);
                e.printStackTrace();
            }
            // Fallback timer: the dialog closes after 2500 ms even if the transaction callbacks
            // never run.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != GlobalApplication.waitDialog && GlobalApplication.waitDialog.isShowing()) {
                        GlobalApplication.waitDialog.dismiss();
                    }
                }
            }, 2500);
        } else {
            GlobalApplication.waitDialog.dismiss();
        }
    }

    /**
     * Builds a fresh settings dialog with a seek bar that starts at the appliance's stored dim
     * value and is hidden for non-dimmable appliances. Releasing the bar writes the new value and
     * sets dimableToggle to 1. A failure is reported to FirebaseCrash and to
     * notification/error/<uid>/<millis>.
     */
    private void setUpApplianceDialog(View v, final RoomAppliance model) {
        try {
            applianceSettingsDialog = new Dialog(v.getContext());
            applianceSettingsDialog.setContentView(R.layout.appliance);
            applianceSettingsDialog.setCanceledOnTouchOutside(true);
            // The seek bar is looked up inside the dialog's own content (layout "appliance"), so
            // setContentView must run first.
            discreteSeekBarAppliance = (DiscreteSeekBar) applianceSettingsDialog.findViewById(R.id.discrete_seek_bar_curtain);
            discreteSeekBarAppliance.setVisibility(model.isDimmable() ? View.VISIBLE : View.GONE);
            discreteSeekBarAppliance.setProgress(model.getDimableValue());
            // Only onStopTrackingTouch acts, so a drag writes one value when the finger lifts, not
            // one per step.
            discreteSeekBarAppliance.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

                }

                @Override
                public void onStopTrackingTouch(final DiscreteSeekBar discreteSeekBar) {

                    // When both clickable flags are false, releasing the bar writes nothing and
                    // the dialog stays open.
                    if (GlobalApplication.isApplianceClickable || GlobalApplication.isOnDevicesClickable) {
                        // Shows the wait dialog that the dim-value click stored after building
                        // this dialog, then closes the settings dialog.
                        GlobalApplication.waitDialog.show();
                        applianceSettingsDialog.dismiss();
                        if (null != GlobalApplication.mAuth && null != GlobalApplication.mAuth.getCurrentUser() && null != GlobalApplication.mAuth.getCurrentUser().getUid()) {
                            DatabaseReference applianceRef = GlobalApplication.firebaseRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails").child(model.getRoomId())
                                    .child(model.getSlaveId()).child("appliance").child(model.getId()).child("dimableValue");
                            // The progress is read inside doTransaction, so if the transaction is
                            // retried it writes the bar's progress at that moment. Example:
                            // releasing at 60 stores 60 under .../<id>/dimableValue.
                            applianceRef.runTransaction(new Transaction.Handler() {
                                @Override
                                public Transaction.Result doTransaction(MutableData currentData) {
                                    if (currentData.getValue() == null) {
                                        currentData.setValue(discreteSeekBar.getProgress());
                                    } else {

                                        currentData.setValue(discreteSeekBar.getProgress());
                                    }
                                    return Transaction.success(currentData);
                                }

                                @Override
                                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                                    if (GlobalApplication.waitDialog != null && GlobalApplication.waitDialog.isShowing()) {
                                        GlobalApplication.waitDialog.dismiss();
                                    }
                                }
                            });

                            // dimableToggle is written with a plain setValue right after the
                            // transaction starts. It does not wait for the transaction's outcome,
                            // and the two writes are not atomic.
                            DatabaseReference dimableRef = GlobalApplication.firebaseRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails").child(model.getRoomId())
                                    .child(model.getSlaveId()).child("appliance").child(model.getId()).child("dimableToggle");
                            dimableRef.setValue(1);

                            // Fallback timer: the wait dialog closes after 2500 ms even if
                            // onComplete never arrives.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != GlobalApplication.waitDialog && GlobalApplication.waitDialog.isShowing()) {
                                        GlobalApplication.waitDialog.dismiss();
                                    }
                                }
                            }, 2500);

                        }
                    }
                }
            });
        } catch (
                Exception e) {
            FirebaseCrash.report(e);

            if (null != GlobalApplication.mAuth && null != GlobalApplication.mAuth.getCurrentUser() && GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }

    }

    /**
     * Maps an appliance type to its "off" icon, comparing exact, case-sensitive strings. Example:
     * "Fan" gives fan_off, while "fan" or any unknown type falls through to sockets_off, as does
     * "Geyser". A null type throws inside the try, is reported, and also yields sockets_off.
     */
    public int getImageFromApplianceType(String type) {
        int resourceId = R.drawable.sockets_off;
        try {
            if (type.equals("Light")) {
                resourceId = R.drawable.light_off;
            } else if (type.equals("Fan")) {
                resourceId = R.drawable.fan_off;
            } else if (type.equals("TV")) {
                resourceId = R.drawable.tv_off;
            } else if (type.equals("Refrigerator")) {
                resourceId = R.drawable.refrigerator_off;
            } else if (type.equals("Washing Machine")) {
                resourceId = R.drawable.washing_machine_off;
            } else if (type.equals("Geyser")) {
                resourceId = R.drawable.sockets_off;
            } else if (type.equals("Music System")) {
                resourceId = R.drawable.music_system_off;
            } else if (type.equals("Sockets")) {
                resourceId = R.drawable.sockets_off;
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);

            if (null != GlobalApplication.mAuth && null != GlobalApplication.mAuth.getCurrentUser() && GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
            resourceId = R.drawable.sockets_off;
        }

        return resourceId;
    }

    /**
     * The "on" counterpart of getImageFromApplianceType, with the same matches and sockets_on as
     * the default. On an exception the initial sockets_on is returned.
     */
    public int getOnImageResourceId(String type) {
        int resourceId = R.drawable.sockets_on;
        try {
            if (type.equals("Light")) {
                resourceId = R.drawable.light_on;
            } else if (type.equals("Fan")) {
                resourceId = R.drawable.fan_on;
            } else if (type.equals("TV")) {
                resourceId = R.drawable.tv_on;
            } else if (type.equals("Refrigerator")) {
                resourceId = R.drawable.refrigerator_on;
            } else if (type.equals("Washing Machine")) {
                resourceId = R.drawable.washing_machine_on;
            } else if (type.equals("Geyser")) {
                resourceId = R.drawable.sockets_on;
            } else if (type.equals("Music System")) {
                resourceId = R.drawable.music_system_on;
            } else if (type.equals("Sockets")) {
                resourceId = R.drawable.sockets_on;
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);

            if (null != GlobalApplication.mAuth && GlobalApplication.mAuth.getCurrentUser() != null && GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }

        return resourceId;
    }

    /**
     * Returns the same drawable as getImageFromApplianceType for every input. An exception can
     * only come from the first equals call, before any assignment, so the result stays
     * sockets_off.
     */
    public int getOffImageResourceId(String type) {
        int resourceId = R.drawable.sockets_off;
        try {
            if (type.equals("Light")) {
                resourceId = R.drawable.light_off;
            } else if (type.equals("Fan")) {
                resourceId = R.drawable.fan_off;
            } else if (type.equals("TV")) {
                resourceId = R.drawable.tv_off;
            } else if (type.equals("Refrigerator")) {
                resourceId = R.drawable.refrigerator_off;
            } else if (type.equals("Washing Machine")) {
                resourceId = R.drawable.washing_machine_off;
            } else if (type.equals("Geyser")) {
                resourceId = R.drawable.sockets_off;
            } else if (type.equals("Music System")) {
                resourceId = R.drawable.music_system_off;
            } else if (type.equals("Sockets")) {
                resourceId = R.drawable.sockets_off;
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);

            if (null != GlobalApplication.mAuth && null != GlobalApplication.mAuth.getCurrentUser() && GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }

        return resourceId;
    }

    /**
     * Scans GlobalApplication.roomList in order and returns the upper-cased name of the first room
     * whose id matches. Example: an entry with id "r2" and name "Kitchen" gives "KITCHEN" for
     * "r2". It returns "" when nothing matches or the scan throws.
     */
    private String getRoomName(String currentRoomId) {
        String roomName = "";
        try {
            for (int i = 0; i < GlobalApplication.roomList.size(); i++) {
                if (GlobalApplication.roomList.get(i).getRoomId().equals(currentRoomId)) {
                    roomName = GlobalApplication.roomList.get(i).getRoomName().toUpperCase();

                    break;
                }
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);

            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
        return roomName;
    }


    /** Keeps the shown appliance in appliances and offers "Create Shortcut" on its tile, as UserApplianceAdapter does. */
    private void offerShortcut(ViewHolder holder, RoomAppliance model) {
        // Linear search on the (id, roomId) pair. Example: with appliances [(1, r), (2, r)], a
        // model (2, r) gives index 1 and replaces that entry, while a model (3, r) reaches index 2
        // == size and is appended.
        int index = 0;
        while (index < appliances.size() && !(appliances.get(index).getId().equals(model.getId()) && appliances.get(index).getRoomId().equals(model.getRoomId()))) {
            index++;
        }
        if (index == appliances.size()) {
            appliances.add(model);
        } else {
            appliances.set(index, model);
        }
        // The index is copied into a final local so that the menu listener keeps the slot for this
        // bind.
        final int groupId = index;
        // Setting a context-menu listener also makes the layout long-clickable, so a long press on
        // the tile opens the menu.
        holder.appliancelayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The menu order is one more than the current number of shortcuts, or 1 when that
                // list is null. onContextItemSelected passes this order on as the new shortcut's
                // position.
                int i = 1;
                if (GlobalApplication.shortcutApplianceList != null) {
                    i = GlobalApplication.shortcutApplianceList.size() + i;
                }
                // The group id carries the appliances index and the title is the text
                // onContextItemSelected matches on, so the two must stay equal.
                menu.add(groupId, v.getId(), i, "Create Shortcut");
            }
        });
    }

    public void Layout_hide(CardView appliancelayout) {

    }


    /**
     * FirebaseRecyclerAdapter receives ViewHolder.class and creates holders from it, which is why
     * the class is public static and has a public constructor that takes a View.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvApplianceEnergy;
        public TextView tvAppDimValue;
        public TextView tvApplianceName;
        public SwitchCompat userApplianceIcon;
        public RelativeLayout appliancelayout;
        public CardView cardView;
        public TextView tvApplianceRoomName;
        public ImageView appTypeIcon;

        public ViewHolder(View v) {
            super(v);
            // Each view is looked up once per holder in grid_appliance_item and reused on every
            // later bind.
            cardView = (CardView) v.findViewById(R.id.card_appliance);
            userApplianceIcon = (SwitchCompat) v.findViewById(R.id.user_icon);
            tvApplianceName = (TextView) v.findViewById(R.id.tv_name);
            tvAppDimValue = (TextView) v.findViewById(R.id.tv_dim_value);
            tvApplianceRoomName = (TextView) v.findViewById(R.id.tvRoomName);
            appTypeIcon = (ImageView) v.findViewById(R.id.appliance_icon);
            appliancelayout = (RelativeLayout) v.findViewById(R.id.rl_appliance_layout);
        }


    }

    /**
     * Listens to userOnline/<uid> and copies its boolean into GlobalApplication.isCloudConnected.
     * It shows or hides the tab snackbar and, outside offline mode, turns the screen's views on or
     * off to match. The listener is kept in tabListener for removal in onDestroy.
     */
    private void cloudAndTabConnectionListioner() {
        try {
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference lastOnline = localRef.child("userOnline").child(GlobalApplication.mAuth.getCurrentUser().getUid());
                tabListener = lastOnline.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A missing value leaves isCloudConnected and the views as they were.
                        if (snapshot.getValue() != null) {
                            GlobalApplication.isCloudConnected = snapshot.getValue(Boolean.class);
                            // Both flags true: hide the tab warning. Cloud false and offline mode
                            // off: show it if not already shown. Any other mix, such as cloud true
                            // with the database connection down, changes no snackbar.
                            if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                if (tabOfflineSnackBar != null && tabOfflineSnackBar.isShown()) {
                                    tabOfflineSnackBar.dismiss();
                                }
                            } else if (!GlobalApplication.isCloudConnected && !GlobalApplication.offlineModeFlag) {
                                if ((tabOfflineSnackBar != null && !tabOfflineSnackBar.isShown())) {
                                    tabOfflineSnackBar.show();
                                }
                            } else {
                                Log.v("ss", "ss");
                            }
                            // In offline mode the views stay as checkMobileConnection or the GO
                            // OFFLINE action left them, so the cloud flag does not disable them.
                            if (!GlobalApplication.offlineModeFlag) {
                                OffLineModeSnackbarListener.disableEnableView(snapshot.getValue(Boolean.class), rootLayout);
                            }
                        }
                    }

                    // Errors are ignored, so isCloudConnected keeps its last value.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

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

    /**
     * Listens to Firebase's ".info/connected", which reports whether this client is connected to
     * the database server, and stores it in GlobalApplication.isMobileConnected. Example: the
     * connection drops with offline mode off, so GO OFFLINE is offered and the views are turned
     * off. When it returns, offline mode is cleared, the socket service is stopped, and the views
     * follow the cloud flag.
     */
    private void checkMobileConnection() {
        final DatabaseReference connectedRef = GlobalApplication.firebaseDatabase.getReference(".info/connected");
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // The value is unboxed straight into a boolean.
                boolean connected = snapshot.getValue(Boolean.class);
                GlobalApplication.isMobileConnected = connected;
                if (connected) {
                    tabFlag = true;
                } else {
                    tabFlag = false;
                }

                // Connected again: both offline snackbars are hidden, offlineModeFlag is cleared
                // and SocketCommunicationService is stopped if running, so control returns to the
                // database path.
                if (tabFlag) {
                    if (goOfflineSnackBar != null && goOfflineSnackBar.isShown()) {
                        goOfflineSnackBar.dismiss();
                    }
                    if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.dismiss();
                    }
                    GlobalApplication.offlineModeFlag = false;
                    if (OffLineModeSnackbarListener.isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")) {
                        Intent i = new Intent(context, SocketCommunicationService.class);
                        stopService(i);
                    }

                    // isMobileConnected was just set to true, so this test depends only on
                    // isCloudConnected. The views are turned on when it is true; otherwise the tab
                    // warning is shown and the views are turned off.
                    if (GlobalApplication.isMobileConnected && GlobalApplication.isCloudConnected) {
                        if (tabOfflineSnackBar != null && tabOfflineSnackBar.isShown()) {
                            tabOfflineSnackBar.dismiss();
                        }

                        OffLineModeSnackbarListener.disableEnableView(true, rootLayout);
                    } else if (!GlobalApplication.isCloudConnected) {
                        if (tabOfflineSnackBar != null) {
                            tabOfflineSnackBar.show();
                        }

                        OffLineModeSnackbarListener.disableEnableView(false, rootLayout);
                    }

                } else {
                    // Disconnected: without offline mode, GO OFFLINE is offered and the views are
                    // turned off. With offline mode on, the offline banner is shown and the views
                    // stay on.
                    if (!GlobalApplication.offlineModeFlag) {
                        if (goOfflineSnackBar != null && !goOfflineSnackBar.isShown()) {
                            goOfflineSnackBar.show();
                        }
                        OffLineModeSnackbarListener.disableEnableView(false, rootLayout);

                    } else {
                        if (offlineModeSnackBar != null) {
                            offlineModeSnackBar.show();
                        }
                        OffLineModeSnackbarListener.disableEnableView(true, rootLayout);
                    }
                }
            }


            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private int getRoomBackgroundResourceId(String roomType) {
        try {
            if (roomType.equals(GlobalApplication.ROOM_TYPE[0])) {

            } else if (roomType.equals(GlobalApplication.ROOM_TYPE[1])) {

            } else if (roomType.equals(GlobalApplication.ROOM_TYPE[2])) {

            } else if (roomType.equals(GlobalApplication.ROOM_TYPE[3])) {

            } else if (roomType.equals(GlobalApplication.ROOM_TYPE[4])) {

            } else if (roomType.equals(GlobalApplication.ROOM_TYPE[5])) {

            } else if (roomType.equals(GlobalApplication.ROOM_TYPE[6])) {

            }
        } catch (Exception e) {
            FirebaseCrash.report(e);

            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
        return R.drawable.living1;
    }

    /**
     * Handles the "Create Shortcut" item added by offerShortcut. The group id picks the appliance
     * from appliances, and the item order becomes the shortcut position passed to
     * ShortcutDataHelper.addShortcut together with the appliance's fields and the user's uid.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        try {
            if (item.getTitle().equals("Create Shortcut")) {
                // The group id is the index offerShortcut assigned when the tile was bound, so it
                // points at the entry for the tile that was long-pressed.
                RoomAppliance appliance = appliances.get(item.getGroupId());
                ShortcutDataHelper.addShortcut(item.getOrder(), appliance.getRoomId(), appliance.getSlaveId(), appliance.getId(), appliance.isDimmable(), appliance.isState(), appliance.getApplianceName(), appliance.getApplianceType(),
                        appliance.getApplianceTypeId(), appliance.getDimableValue(), appliance.getRoomName(), GlobalApplication.mAuth.getCurrentUser().getUid());
                Toast.makeText(getApplicationContext(), "Shortcut Created", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Failures are reported to FirebaseCrash and to notification/error/<uid>/<millis>; no
            // toast is shown in that case.
            FirebaseCrash.report(e);

            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
        return super.onContextItemSelected(item);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases what onCreate registered. Each FirebaseRecyclerAdapter's cleanup removes its
     * database listener, and both connection listeners are removed from the same paths they were
     * added to.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (FirebaseRecyclerAdapter<RoomAppliance, ViewHolder> adapter : slaveAdapters) {
            adapter.cleanup();
        }
        GlobalApplication.firebaseDatabase.getReference(".info/connected").removeEventListener(connectedListener);
        localRef.child("userOnline").child(GlobalApplication.mAuth.getCurrentUser().getUid()).removeEventListener(tabListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }
}
