/*
 * Shows the signed-in user's locks from Firebase Realtime Database in a one-column list and lets
 * them switch to a local offline mode when the database connection drops. onCreateView inflates
 * the layout and starts a live listener whose callbacks rebuild the list and its adapter on every
 * change. onActivityCreated builds two snackbars before registering a connection listener, because
 * that listener shows and hides them. State is shared with the rest of the app through static
 * flags on GlobalApplication, and onDestroyView detaches both database listeners.
 */
package com.elrilia.qtron.android.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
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
import com.leo.simplearcloader.SimpleArcDialog;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.Offline.SocketCommunicationService;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.model.LockDetails;

import in.arjsna.passcodeview.PassCodeView;

import java.util.ArrayList;
import java.util.List;

public class UserListofLockFragment extends Fragment {
    /**
     * Replaced with a new list on every data change and handed to a new adapter, so it is never
     * edited in place.
     */
    private List<LockDetails> lockDetailsList;
    private RecyclerView.Adapter adapterLock;
    private Context context;
    /**
     * Taken from GlobalApplication.firebaseRef in onCreateView; used both for the lock read and
     * for writing error reports.
     */
    private DatabaseReference localRef=null;

    /**
     * Shown at the start of setUpLockUI and dismissed on the first data, empty or cancelled
     * callback, so the screen is not left blocked.
     */
    SimpleArcDialog waitDialog;
    TextView text;
    View view;



    Dialog dialog;

    /**
     * Its length sets the number of passcode digits, and a full entry is compared against it.
     */
    String lockPassword;
    private Snackbar offlineModeSnackBar;
    private Snackbar goOfflineSnackBar;
    /**
     * Mirrors GlobalApplication.isMobileConnected on each connection callback and picks the online
     * or offline branch.
     */
    private boolean tabFlag = false;
    private DatabaseReference lockRef;
    /**
     * Kept so onDestroyView can remove exactly these listeners; otherwise they would keep calling
     * into a destroyed view.
     */
    private ValueEventListener lockListener, connectedListener;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        // Must be set before setUpLockUI, which builds lockRef from it.
        localRef = GlobalApplication.firebaseRef;
        // Stored in a field because onActivityCreated later looks up root_layout in it to anchor
        // the snackbars.
        view=inflater.inflate(R.layout.activity_user_list_of_all_locks, null);
        text=(TextView)view.findViewById(R.id.txt_lock);
        context=getContext();
        setUpLockUI();
        return  view;
    }

    RecyclerView rvLocks;
    /**
     * Shows a non-cancellable wait dialog, configures the list, then subscribes to
     * Locks/<uid>/lockDetails; each callback turns every child into a LockDetails and either fills
     * the list or shows the empty message.
     */
    private void setUpLockUI(){

        waitDialog=new SimpleArcDialog(getContext());
        waitDialog.setTitle("Processing.....");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        waitDialog.show();

        rvLocks = (RecyclerView) view.findViewById(R.id.recycler_view_user_all_locks);
        // A grid with span count 1 lays items out in a single column.
        RecyclerView.LayoutManager lmLock = new GridLayoutManager(context, 1);
        rvLocks.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        rvLocks.setLayoutManager(lmLock);

        // Needs a signed-in user, since getCurrentUser() is dereferenced directly to get the uid.
        lockRef=localRef.child("Locks").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("lockDetails");

        // The listener fires once with the current data and again after every change under the
        // path.
        lockListener = lockRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                lockDetailsList = new ArrayList<>();
                for (DataSnapshot ds :dataSnapshot.getChildren()) {
                    String lockName = ds.child("lockName").getValue(String.class);
                    String lockId = ds.child("lockId").getValue(String.class);
                    // Each lock must have lockState, because the Boolean is unboxed into a
                    // primitive; lockToggle stays an Integer and may be null.
                    boolean state = ds.child("lockState").getValue(Boolean.class);
                    Integer toggle = ds.child("lockToggle").getValue(Integer.class);
                    LockDetails lock =new LockDetails(lockName,lockId,state,toggle);
                    lockDetailsList.add(lock);
                }
                if(lockDetailsList.size()!=0){
                    text.setVisibility(View.GONE);
                adapterLock = new UserLockAdapter(context,lockDetailsList, Color.parseColor("#4021272b"));
                rvLocks.setAdapter(adapterLock);
                if(waitDialog.isShowing() && waitDialog!=null) {
                    waitDialog.dismiss();
                }
                // Cleared first because this callback runs on every data change, and each run adds
                // a listener.
                rvLocks.clearOnScrollListeners();
                // Sets the global isLockClickable flag to false while the list moves and to true
                // once it is idle (state 0 is RecyclerView.SCROLL_STATE_IDLE).
                rvLocks.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if(newState == 0){
                            GlobalApplication.isLockClickable= true;
                        }
                    }
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx,int dy){
                        int scroll = recyclerView.getScrollState();
                        if(scroll == 0){
                            GlobalApplication.isLockClickable= true;
                        }
                        else{ GlobalApplication.isLockClickable= false;}
                    }
                });
            }
            else{
            // No children under the path: drop the wait dialog and show a message in place of the
            // list.
            if(waitDialog.isShowing() && waitDialog!=null) {
                waitDialog.dismiss();
            }
            text.setVisibility(View.VISIBLE);
            text.setText("You Have Not Subscribe Locks.lease Contact Us.");
            }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A denied or failed read also dismisses the dialog, since it cannot be cancelled
                // by the user.
                if(waitDialog.isShowing() && waitDialog!=null) {
                    waitDialog.dismiss();
                }
                Toast.makeText(context, "The read failed: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });



    }

    /**
     * Builds a non-cancellable dialog whose passcode view has as many digits as lockPassword.
     * Nothing is checked until the entry reaches that length. For example, a password of "1234"
     * gives four digits and is compared after the fourth. A match runs setUpLockUI again and a
     * mismatch marks the view with an error. Any exception is sent to FirebaseCrash and written to
     * the database.
     */
    private void showAuthenticationDialog(){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View authDialogView = inflater.inflate(R.layout.admin_auth_dialog, null);
            final  PassCodeView passCodeView=(PassCodeView)authDialogView.findViewById(R.id.pass_code_view);
            TextView promptView=(TextView)authDialogView.findViewById(R.id.promptview);

            passCodeView.setDigitLength(lockPassword.length());
            passCodeView.setKeyTextColor(R.color.colorPrimary);
            passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
                @Override
                public void onTextChanged(String text) {
                    if (text.length() == lockPassword.length()) {
                        if (text.equals(lockPassword)) {
                            setUpLockUI();
                        } else {

                            passCodeView.setError(true);
                        }
                    }
                }
            });
            builder.setView(authDialogView);
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();
            Toast.makeText(context,"Authentication Dialog",Toast.LENGTH_SHORT).show();

        }
        catch(Exception e){
            FirebaseCrash.report(e);
            // The path is notification/error/<uid>/<current millis>, so each report gets its own
            // child.
            DatabaseReference errorRef=localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
            String currentStatus=e.getMessage();
            errorRef.setValue(currentStatus);
        }
    }

    /**
     * Listens on ".info/connected", the Realtime Database location that reports whether this
     * client is connected. When online it hides both snackbars, clears offlineModeFlag and stops
     * the socket service if it is running. When offline and not yet in offline mode it offers the
     * GO OFFLINE snackbar, and when already in offline mode it shows the offline notice.
     */
    private void checkMobileConnection() {
        DatabaseReference connectedRef = GlobalApplication.firebaseDatabase.getReference(".info/connected");
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Unboxed straight into the global flag that other code reads.
                GlobalApplication.isMobileConnected = snapshot.getValue(Boolean.class);
                if(GlobalApplication.isMobileConnected){
                    tabFlag = true;
                }
                else{
                    tabFlag = false;
                }
                if(tabFlag){                          //  if internet is present
                    if(goOfflineSnackBar.isShown())
                    {   goOfflineSnackBar.dismiss();
                    }
                    if(offlineModeSnackBar != null && offlineModeSnackBar.isShown())
                    {   offlineModeSnackBar.dismiss();
                    }
                    GlobalApplication.offlineModeFlag = false;
                    // The service is looked up by its fully qualified class name.
                    if(OffLineModeSnackbarListener.isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")){
                        Intent intent = new Intent(context, SocketCommunicationService.class);
                        getActivity().getApplicationContext().stopService(intent);
                    } if(GlobalApplication.isMobileConnected && GlobalApplication.isCloudConnected){
                        if(offlineModeSnackBar != null && offlineModeSnackBar.isShown())
                        {   offlineModeSnackBar.dismiss();
                        }
                    }
                }
                else if(GlobalApplication.offlineModeFlag == false) {
                    if(goOfflineSnackBar != null && !goOfflineSnackBar.isShown())
                    {
                        goOfflineSnackBar.show();
                    }
                }
                else if(offlineModeSnackBar != null) {
                    offlineModeSnackBar.show();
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
        // Both snackbars stay up until dismissed and are anchored to root_layout; they must exist
        // before checkMobileConnection runs below.
        offlineModeSnackBar = Snackbar.make(view.findViewById(R.id.root_layout), "You are in Offline Mode", Snackbar.LENGTH_INDEFINITE);
        goOfflineSnackBar = Snackbar.make(view.findViewById(R.id.root_layout), "Offline Mode", Snackbar.LENGTH_INDEFINITE);
        // Requires Wi-Fi to be on and joined to a network, since getNetworkId() returns -1 when
        // none is joined. It then sets OfflineReference to true, starts SocketCommunicationService
        // if it is not running, and swaps the prompt for the offline notice.
        goOfflineSnackBar.setAction("GO OFFLINE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi.isWifiEnabled()) {
                    WifiInfo wifiInfo = wifi.getConnectionInfo();
                    if (wifiInfo.getNetworkId() == -1) {
                        Toast.makeText(getContext(), "Please connect to correct Wi-Fi", Toast.LENGTH_SHORT).show();
                    } else {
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
                    // Shown again so the prompt stays on screen after the action click dismisses
                    // it.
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
        // The ".info/connected" reference is fetched again here; removal matches by location and
        // listener.
        lockRef.removeEventListener(lockListener);
        GlobalApplication.firebaseDatabase.getReference(".info/connected").removeEventListener(connectedListener);
    }
}
