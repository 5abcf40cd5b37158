/*
 * Shows each RoomAppliance as a grid cell with its name, room name, type icon, on/off switch and
 * dim value, and sends the user's actions to the Firebase Realtime Database. Tapping the switch
 * runs a transaction that sets the appliance's "toggle" node to 1. Tapping the dim value opens a
 * dialog with a seek bar; releasing it writes "dimableValue" and sets "dimableToggle" to 1. Both
 * paths show the shared waitDialog, call AdapterCallback with true before writing and false
 * afterwards, and post a 2.5-second dismiss as a fallback. While the adapter is attached, a
 * listener on userOnline/<uid> keeps GlobalApplication.isCloudConnected current and closes open
 * dialogs when that value turns false.
 */
package com.elrilia.qtron.android.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.leo.simplearcloader.SimpleArcDialog;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.model.RoomAppliance;

import java.io.IOException;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Every row shares one waitDialog and one applianceSettingsDialog per adapter. Each click replaces
 * them, so a delayed dismiss or a transaction callback acts on whichever dialog is current when it
 * runs, which may not be the one it showed.
 */
public class UserApplianceAdapter extends RecyclerView.Adapter<UserApplianceAdapter.ViewHolder> {

    /**
     * Held by reference and read by position. The position captured in each row's listeners
     * indexes this list as it is when those listeners run.
     */
    private List<RoomAppliance> appliances;
    private Snackbar offlineModeSnackBar;
    private Context context;
    /**
     * Root reference from GlobalApplication. It is used to build the userOnline listener path and
     * the notification/error log paths.
     */
    private DatabaseReference localRef;
    /**
     * Replaced each time setUpApplianceDialog inflates a new settings dialog.
     */
    DiscreteSeekBar discreteSeekBarAppliance;
    /**
     * Receives true when a write or pending toggle begins and false when this adapter considers it
     * finished.
     */
    AdapterCallback mAdapterCallback;
    /**
     * Title of the one item added to each row's context menu.
     */
    String menuTitle = "Create Shortcut";

    /**
     * Created by a switch click or a dim-value click. The seek-bar release handler calls show() on
     * it, so a dim-value click must create it first.
     */
    SimpleArcDialog waitDialog;
    /**
     * The constructor builds it from the application context, but setUpApplianceDialog rebuilds it
     * from the row's view context before every show.
     */
    private Dialog applianceSettingsDialog;
    /**
     * Set only when the online listener is registered on attach. The detach callback uses it to
     * unregister.
     */
    private DatabaseReference localUserRef;
    private ValueEventListener tabListener;

    /**
     * The single method is called with true when processing starts and with false when it ends or
     * times out.
     */
    public interface AdapterCallback {
        void onMethodCallback(boolean status);
    }

    /**
     * Takes the list and callback as given. No listener is registered until the adapter is
     * attached to a RecyclerView.
     */
    public UserApplianceAdapter(List<RoomAppliance> appliances, Context context, AdapterCallback callback) {
        this.appliances = appliances;
        this.context = context;
        localRef = GlobalApplication.firebaseRef;
        mAdapterCallback = callback;
        applianceSettingsDialog = new Dialog(context.getApplicationContext());
    }

    @Override
    public UserApplianceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_appliance_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Registers the userOnline listener each time the adapter is attached. The matching
        // removal happens on detach.
        cloudAndTabConnectionListioner();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Unregisters the listener stored on attach, so connection changes stop touching this
        // adapter's dialogs.
        localUserRef.removeEventListener(tabListener);
    }

    @Override
    public void onBindViewHolder(final UserApplianceAdapter.ViewHolder holder, final int position) {
        try {
            // Everything below is inside one try. An out-of-range position or a null field stops
            // binding partway, and the exception is reported instead of thrown.
            final RoomAppliance appliance = appliances.get(position);
            String s = appliances.get(position).getApplianceName();
            holder.tvApplianceName.setText(s);
            // Looks up the room by id. The name is shown upper-cased, or empty when no room
            // matches.
            holder.tvApplianceRoomName.setText(getRoomName(appliances.get(position).getRoomId()));
            holder.appTypeIcon.setImageResource(getImageFromApplianceType(appliance.getApplianceType()));
            // The switch mirrors the stored state. Clicks are handled by the listener below, not
            // by a checked-change listener, so setting it here triggers no write.
            if (appliance.isState()) {
                holder.userApplianceIcon.setChecked(true);
            } else {
                holder.userApplianceIcon.setChecked(false);
            }

            // The listener is replaced on every bind, so it always uses the latest position.
            holder.appliancelayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // Menu order is one past the number of shortcuts; for example, 3 saved
                    // shortcuts give order 4. The group id is the adapter position, which tells
                    // the menu handler which appliance was pressed.
                    int i = 1;
                    if (GlobalApplication.shortcutApplianceList != null) {
                        i = GlobalApplication.shortcutApplianceList.size() + i;
                    }
                    menu.add(position, v.getId(), i, menuTitle);
                }
            });

            // Only dimmable appliances show the value that opens the dim dialog.
            if (appliances.get(position).isDimmable()) {
                holder.tvAppDimValue.setVisibility(View.VISIBLE);
            } else {
                holder.tvAppDimValue.setVisibility(View.GONE);
            }

            // The text is set even when hidden, so a recycled cell never keeps another appliance's
            // value.
            holder.tvAppDimValue.setText("" + appliances.get(position).getDimableValue());

            // A toggle value of 1 marks a request that is still pending in the bound data. Outside
            // offline mode, binding such a row replaces the global wait dialog and signals busy.
            if (appliances.get(position).isToggle() == 1 && !GlobalApplication.offlineModeFlag) {
                // Dismissed first so a dialog from an earlier pending row is not left on screen
                // when the reference is overwritten.
                if (GlobalApplication.waitDialog != null) {
                    GlobalApplication.waitDialog.dismiss();
                }
                GlobalApplication.waitDialog = new SimpleArcDialog(holder.itemView.getContext());
                GlobalApplication.waitDialog.setTitle("Processing.....");
                GlobalApplication.waitDialog.setCanceledOnTouchOutside(true);
                GlobalApplication.waitDialog.setCancelable(true);
                GlobalApplication.waitDialog.show();
                mAdapterCallback.onMethodCallback(true);

                // Fallback timer: after 2500 ms, if the dialog is still showing, it is closed and
                // the callback gets false.
                Handler handler = new Handler();
                // Dismiss the wait dialog after 2.5 seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalApplication.waitDialog != null) {
                            if (GlobalApplication.waitDialog.isShowing()) {
                                GlobalApplication.waitDialog.dismiss();
                                mAdapterCallback.onMethodCallback(false);
                            }
                        }
                    }
                }, 2500);

                // Remembered so a later bind of the same row, once its toggle is no longer 1, can
                // close the dialog early through the branch below.
                GlobalApplication.position = position;

            } else if (position == GlobalApplication.position) {
                // Reached when the pending toggle has cleared, or offline mode is on, for the row
                // that last started one. It closes the wait dialog without waiting for the timer.
                if (GlobalApplication.waitDialog != null) {
                    GlobalApplication.waitDialog.dismiss();
                }
            }

            // The settings dialog opens when cloud and mobile are both connected, or when offline
            // mode is on and either is down. Otherwise the click only closes a showing wait
            // dialog.
            holder.tvAppDimValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                        if (appliance.isState()) {
                            // Rebuilds applianceSettingsDialog for this position before it is
                            // shown. The waitDialog created next is the one the seek-bar release
                            // handler will show.
                            setUpApplianceDialog(v, position);
                            waitDialog = new SimpleArcDialog(v.getContext());
                            waitDialog.setCanceledOnTouchOutside(true);
                            waitDialog.setCancelable(true);
                            applianceSettingsDialog.show();
                        } else {
                            // Dimming is refused while the appliance is off; the toast names it in
                            // upper case.
                            Toast.makeText(v.getContext(), "PLEASE SWITCH ON " + appliance.getApplianceName().toUpperCase(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (GlobalApplication.offlineModeFlag) {
                            if (!GlobalApplication.isCloudConnected || !GlobalApplication.isMobileConnected) {

                                if (appliance.isState()) {
                                    setUpApplianceDialog(v, position);
                                    waitDialog = new SimpleArcDialog(v.getContext());
                                    waitDialog.setCanceledOnTouchOutside(true);
                                    waitDialog.setCancelable(true);
                                    applianceSettingsDialog.show();
                                } else {
                                    Toast.makeText(v.getContext(), "PLEASE SWITCH ON " + appliance.getApplianceName().toUpperCase(), Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            // With no connection and offline mode off, the click sends nothing.
                            if (waitDialog != null)
                                if (waitDialog.isShowing())
                                    waitDialog.dismiss();
                        }
                    }
                }
            });

            // Uses the same connection rules as the dim-value click, but sends a toggle write
            // instead of opening a dialog.
            holder.userApplianceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                        // Passes the click's view context so the wait dialog is attached to the
                        // current screen.
                        doOperationOnIconClick(v.getContext(), position);
                    } else {
                        if (GlobalApplication.offlineModeFlag) {
                            if (!GlobalApplication.isCloudConnected || !GlobalApplication.isMobileConnected) {
                                doOperationOnIconClick(v.getContext(), position);
                            }
                        } else {
                            if (waitDialog != null)
                                if (waitDialog.isShowing())
                                    waitDialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // The same error-reporting pattern recurs in this file. The error is sent to
            // FirebaseCrash, then its message is written under notification/error/<uid>/<current
            // millis>, only when a user with a uid is signed in.
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth!=null) {
                if (GlobalApplication.mAuth.getCurrentUser() != null) {
                    if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                        DatabaseReference reference = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                        String currentStatus = e.getMessage();
                        reference.setValue(currentStatus);
                    }
                }
            }
        }

    }

    /**
     * Maps a type name to its "off" drawable. Geyser, Sockets and any unknown name give
     * sockets_off. A null type throws in equals; that is caught, logged, and sockets_off is
     * returned.
     */
    public int getImageFromApplianceType(String applianceType) {
        int imageId = R.drawable.sockets_off;
        try {
            if (applianceType.equals("Light")) {
                imageId = R.drawable.light_off;
            } else if (applianceType.equals("Fan")) {
                imageId = R.drawable.fan_off;
            } else if (applianceType.equals("TV")) {
                imageId = R.drawable.tv_off;
            } else if (applianceType.equals("Refrigerator")) {
                imageId = R.drawable.refrigerator_off;
            } else if (applianceType.equals("Washing Machine")) {
                imageId = R.drawable.washing_machine_off;
            } else if (applianceType.equals("Geyser")) {
                // Geyser keeps the default image
            } else if (applianceType.equals("Music System")) {
                imageId = R.drawable.music_system_off;
            } else if (applianceType.equals("Sockets")) {
                // Sockets keep the default image
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth != null) {
                if (GlobalApplication.mAuth.getCurrentUser() != null) {
                    if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                        DatabaseReference reference = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                        String currentStatus = e.getMessage();
                        reference.setValue(currentStatus);
                    }
                }
            }
            // Resets to the default so an exception always gives the socket image.
            imageId = R.drawable.sockets_off;
        }

        return imageId;
    }


    /**
     * Watches the boolean at userOnline/<uid> and mirrors it into
     * GlobalApplication.isCloudConnected, which the click handlers read before sending anything.
     */
    private void cloudAndTabConnectionListioner() {
        try {
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                localUserRef = localRef.child("userOnline").child(GlobalApplication.mAuth.getCurrentUser().getUid());
                // The listener returned here is stored so onDetachedFromRecyclerView can remove
                // exactly this registration.
                tabListener = localUserRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A missing node leaves the previous flag value unchanged.
                        if (snapshot.getValue() != null) {
                            GlobalApplication.isCloudConnected = snapshot.getValue(Boolean.class);
                            // When the cloud reports offline, any open wait or settings dialog is
                            // closed, so the user cannot finish an action that cannot reach the
                            // device.
                            if (!GlobalApplication.isCloudConnected) {
                                if (waitDialog != null)
                                    if (waitDialog.isShowing())
                                        waitDialog.dismiss();
                                if (applianceSettingsDialog != null)
                                    if (applianceSettingsDialog.isShowing())
                                        applianceSettingsDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference reference = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                reference.setValue(currentStatus);
            }
        }


    }


    /**
     * Creates a fresh wait dialog for this click and shows it. If neither clickable flag is set,
     * it closes the dialog at once. Otherwise it writes 1 to the appliance's toggle node through a
     * transaction.
     */
    private void doOperationOnIconClick(Context context, final int position) {
        waitDialog = new SimpleArcDialog(context);
        waitDialog.setCanceledOnTouchOutside(true);
        waitDialog.setCancelable(true);
        if (!waitDialog.isShowing())
            waitDialog.show();
        // At least one of the two global clickable flags must be true for the click to send
        // anything.
        if (GlobalApplication.isApplianceClickable || GlobalApplication.isOnDevicesClickable) {
            try {
                final RoomAppliance roomAppliance = appliances.get(position);

                if (GlobalApplication.mAuth != null) {
                    if (GlobalApplication.mAuth.getCurrentUser() != null) {
                        if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {

                            mAdapterCallback.onMethodCallback(true);
                            // Path:
                            // rooms/<uid>/roomdetails/<roomId>/<slaveId>/appliance/<applianceId>/toggle.
                            // A null roomId, slaveId or id makes child() throw, and the catch
                            // below only logs it.
                            DatabaseReference reference = GlobalApplication.firebaseRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails")
                                    .child(roomAppliance.getRoomId()).child(roomAppliance.getSlaveId()).child("appliance").child(roomAppliance.getId()).child("toggle");

                            reference.runTransaction(new Transaction.Handler() {
                                @Override
                                public Transaction.Result doTransaction(MutableData mutableData) {
                                    // Sets the node to 1 whatever its current value. Firebase may
                                    // run doTransaction more than once if the server value
                                    // differs, and each run writes the same 1.
                                    mutableData.setValue(1);

                                    if (waitDialog != null) {
                                        if (waitDialog.isShowing()) {
                                            waitDialog.dismiss();
                                        }
                                    }
                                    return Transaction.success(mutableData);
                                }

                                @Override
                                public void onComplete(DatabaseError databaseError, boolean b,
                                                       DataSnapshot dataSnapshot) {
                                    // Transaction completed
                                    GlobalApplication.position = position;
                                    mAdapterCallback.onMethodCallback(false);
                                    if (waitDialog != null) {
                                        waitDialog.dismiss();
                                    }
                                }
                            });

                        }
                    }
                }

            } catch (Exception e) {
                FirebaseCrash.report(e);
                e.printStackTrace();
            }

            // Fallback that closes the dialog after 2500 ms if no transaction callback has done
            // so. It is scheduled even when no write was sent because no user is signed in.
            Handler handler = new Handler();
            // Dismiss the wait dialog after 2.5 seconds
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                }
            }, 2500);
        } else {
            // Neither clickable flag is set, so the dialog shown above is closed straight away.
            waitDialog.dismiss();
        }

    }


    /**
     * Builds a new settings dialog from the appliance layout for the given position. The seek bar
     * is shown only for dimmable appliances and starts at the stored dim value.
     */
    private void setUpApplianceDialog(final View v, final int position) {
        /**
         * setting up dialogue for appliance
         * **/
        try {
            applianceSettingsDialog = new Dialog(v.getContext());
            //setting layout for dialogue
            applianceSettingsDialog.setContentView(R.layout.appliance);
            applianceSettingsDialog.setCanceledOnTouchOutside(true);
            //finding the seek bar in the dialogue layout
            discreteSeekBarAppliance = (DiscreteSeekBar) applianceSettingsDialog.findViewById(R.id.discrete_seek_bar_curtain);
            // A non-dimmable appliance gets the dialog with the seek bar hidden, so the only write
            // path below cannot be reached.
            if (appliances.get(position).isDimmable()) {
                discreteSeekBarAppliance.setVisibility(View.VISIBLE);
            } else {
                discreteSeekBarAppliance.setVisibility(View.GONE);
            }
            discreteSeekBarAppliance.setProgress(appliances.get(position).getDimableValue());

            // Only the release of the thumb sends a value. Intermediate progress changes are
            // ignored, so dragging from 20 to 80 sends one write of 80.
            discreteSeekBarAppliance.setOnProgressChangeListener(
                    new DiscreteSeekBar.OnProgressChangeListener() {

                        @Override
                        public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean b) {

                        }

                        @Override
                        public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(final DiscreteSeekBar discreteSeekBar) {
                            if (GlobalApplication.isApplianceClickable || GlobalApplication.isOnDevicesClickable) {
                                final RoomAppliance roomAppliance = appliances.get(position);
                                // Relies on the dim-value click having created waitDialog just
                                // before showing this dialog.
                                waitDialog.show();
                                // The settings dialog closes as soon as a value is sent, so each
                                // release sends exactly one value per opening.
                                applianceSettingsDialog.dismiss();
                                mAdapterCallback.onMethodCallback(true);
                                if (GlobalApplication.mAuth != null) {
                                    if (GlobalApplication.mAuth.getCurrentUser() != null) {
                                        if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                                            DatabaseReference reference = GlobalApplication.firebaseRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails")
                                                    .child(roomAppliance.getRoomId()).child(roomAppliance.getSlaveId()).child("appliance").child(roomAppliance.getId()).child("dimableValue");
                                            // Writes the seek bar's progress at the time the
                                            // transaction runs, whether or not the node already
                                            // exists.
                                            reference.runTransaction(new Transaction.Handler() {
                                                @Override
                                                public Transaction.Result doTransaction(MutableData mutableData) {
                                                    if (mutableData.getValue() == null) {
                                                        mutableData.setValue(discreteSeekBar.getProgress());
                                                    } else {
                                                        mutableData.setValue(discreteSeekBar.getProgress());
                                                    }
                                                    return Transaction.success(mutableData);
                                                }

                                                @Override
                                                public void onComplete(DatabaseError databaseError, boolean b,
                                                                       DataSnapshot dataSnapshot) {
                                                    // Recorded on completion, as in the toggle path, so
                                                    // a later bind of this row can close the global wait
                                                    // dialog.
                                                    GlobalApplication.position = position;
                                                    if (waitDialog != null) {
                                                        if (waitDialog.isShowing()) {
                                                            waitDialog.dismiss();
                                                        }
                                                    }
                                                }
                                            });


                                            // Sibling node dimableToggle under the same appliance.
                                            // It is set to 1 with a plain write issued right after
                                            // the transaction starts, without waiting for it to
                                            // finish.
                                            DatabaseReference dimableRef = GlobalApplication.firebaseRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails")
                                                    .child(roomAppliance.getRoomId()).child(roomAppliance.getSlaveId()).child("appliance").child(roomAppliance.getId()).child("dimableToggle");
                                            dimableRef.setValue(1);
                                            // Signals not busy right after both writes are issued,
                                            // unlike the toggle path, which waits for onComplete.
                                            mAdapterCallback.onMethodCallback(false);
                                            Handler handler = new Handler();
                                            // Dismiss the wait dialog after 2.5 seconds
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (waitDialog != null) {
                                                        if (waitDialog.isShowing()) {
                                                            waitDialog.dismiss();
                                                        }
                                                    }
                                                }
                                            }, 2500);
                                        }
                                    }
                                }

                            }
                        }
                    });
        } catch (Exception e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth != null) {
                if (GlobalApplication.mAuth.getCurrentUser() != null) {
                    if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                        DatabaseReference reference = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                        String currentStatus = e.getMessage();
                        reference.setValue(currentStatus);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One cell per list entry, so an empty list shows no cells.
        return appliances.size();
    }

    public boolean isConnected() throws InterruptedException {
        boolean connected = false;

        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int exitValue = ipProcess.waitFor();
            connected = (exitValue == 0);
        } catch (IOException e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth != null) {
                if (GlobalApplication.mAuth.getCurrentUser() != null) {
                    if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                        DatabaseReference reference = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                        String currentStatus = e.getMessage();
                        reference.setValue(currentStatus);
                    }
                }
            }
        }


        return connected;
    }

    // View lookup cache
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SwitchCompat userApplianceIcon;
        public TextView tvApplianceName;
        public TextView tvAppDimValue;
        public TextView tvApplianceEnergy;
        public TextView tvApplianceRoomName;
        ImageView appTypeIcon;
        public RelativeLayout appliancelayout;

        public ViewHolder(View v) {
            super(v);
            userApplianceIcon = (SwitchCompat) v.findViewById(R.id.user_icon);
            tvApplianceName = (TextView) v.findViewById(R.id.tv_name);
            tvAppDimValue = (TextView) v.findViewById(R.id.tv_dim_value);
            tvApplianceRoomName = (TextView) v.findViewById(R.id.tvRoomName);
            appTypeIcon = (ImageView) v.findViewById(R.id.appliance_icon);
            appliancelayout = (RelativeLayout) v.findViewById(R.id.rl_appliance_layout);
        }
    }

    /**
     * Same mapping as getOffImageResourceId but with "on" drawables, defaulting to sockets_on. A
     * null type throws in the first equals before imageId changes, so the default is returned.
     */
    public int getOnImageResourceId(String applianceType) {

        int imageId = R.drawable.sockets_on;
        try {
            if (applianceType.equals("Light")) {
                imageId = R.drawable.light_on;
            } else if (applianceType.equals("Fan")) {
                imageId = R.drawable.fan_on;
            } else if (applianceType.equals("TV")) {
                imageId = R.drawable.tv_on;
            } else if (applianceType.equals("Refrigerator")) {
                imageId = R.drawable.refrigerator_on;
            } else if (applianceType.equals("Washing Machine")) {
                imageId = R.drawable.washing_machine_on;
            } else if (applianceType.equals("Geyser")) {
                // Geyser keeps the default image
            } else if (applianceType.equals("Music System")) {
                imageId = R.drawable.music_system_on;
            } else if (applianceType.equals("Sockets")) {
                // Sockets keep the default image
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth != null) {
                if (GlobalApplication.mAuth.getCurrentUser() != null) {
                    if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                        DatabaseReference reference = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                        String currentStatus = e.getMessage();
                        reference.setValue(currentStatus);
                    }
                }
            }
        }

        return imageId;
    }

    /**
     * Identical mapping to getImageFromApplianceType. It has no reset in the catch, but the only
     * throwing case, a null type, fails before imageId is changed, so sockets_off is returned.
     */
    public int getOffImageResourceId(String applianceType) {
        int imageId = R.drawable.sockets_off;
        try {
            if (applianceType.equals("Light")) {
                imageId = R.drawable.light_off;
            } else if (applianceType.equals("Fan")) {
                imageId = R.drawable.fan_off;
            } else if (applianceType.equals("TV")) {
                imageId = R.drawable.tv_off;
            } else if (applianceType.equals("Refrigerator")) {
                imageId = R.drawable.refrigerator_off;
            } else if (applianceType.equals("Washing Machine")) {
                imageId = R.drawable.washing_machine_off;
            } else if (applianceType.equals("Geyser")) {
                // Geyser keeps the default image
            } else if (applianceType.equals("Music System")) {
                imageId = R.drawable.music_system_off;
            } else if (applianceType.equals("Sockets")) {
                // Sockets keep the default image
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth != null) {
                if (GlobalApplication.mAuth.getCurrentUser() != null) {
                    if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                        DatabaseReference reference = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                        String currentStatus = e.getMessage();
                        reference.setValue(currentStatus);
                    }
                }
            }
        }

        return imageId;
    }

    /**
     * Linear search of GlobalApplication.roomList for the first room whose id equals the given
     * one; its name is returned in upper case. No match, an empty list or a null list returns "".
     */
    private String getRoomName(String roomFinalID) {
        String roomName = "";
        try {
            for (int i = 0; i < GlobalApplication.roomList.size(); i++) {
                // The call is on the stored room id, so a room with a null id throws here. The
                // loop then stops, and "" is returned unless an earlier room already matched and
                // broke out.
                if (GlobalApplication.roomList.get(i).getRoomId().equals(roomFinalID)) {
                    roomName = GlobalApplication.roomList.get(i).getRoomName().toUpperCase();
                    break;
                }
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference reference = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                reference.setValue(currentStatus);
            }
        }

        return roomName;
    }


}
