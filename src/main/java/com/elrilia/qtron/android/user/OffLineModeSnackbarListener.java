/*
 * Offline-mode helpers shared between screens. Static factories build an indefinite "GO OFFLINE"
 * snackbar and plain message snackbars, isServiceRunning looks a service up by class name among
 * running services, and disableEnableView sets the enabled state through a whole view tree. The
 * click listener either re-enables the given view groups and starts the socket service, or stops
 * it, depending on the flag passed to its constructor.
 */
package com.elrilia.qtron.android.user;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.Offline.SocketCommunicationService;

import java.util.ArrayList;
import java.util.List;

public class OffLineModeSnackbarListener implements View.OnClickListener {

    /**
     * View groups re-enabled before the service is started from onClick.
     */
    private ArrayList<ViewGroup> mViewGroupArrayList;
    /**
     * True makes onClick stop the socket service; false makes it start it.
     */
    private boolean mCheckService;

    public OffLineModeSnackbarListener() {

    }

    public OffLineModeSnackbarListener(boolean checkService, ArrayList<ViewGroup> viewGroup) {
        this.mCheckService = checkService;
        this.mViewGroupArrayList = viewGroup;

    }


    @Override
    public void onClick(View view) {
        // Start path: re-enable each listed group first, then start the service with the clicked
        // view's context.
        if (!mCheckService) {
            for (int j = 0; j < mViewGroupArrayList.size(); j++) {
                disableEnableView(true, mViewGroupArrayList.get(j));
            }

            Intent tempIntent = new Intent(view.getContext(), SocketCommunicationService.class);
            view.getContext().startService(tempIntent);
        } else {
            // Stop path shows a toast before asking the platform to stop the service.
            Toast.makeText(view.getContext(), "Stopping Service...", Toast.LENGTH_SHORT).show();

            Intent i = new Intent(view.getContext(), SocketCommunicationService.class);
            view.getContext().stopService(i);
        }

    }

    /**
     * Compares the given fully qualified class name with the class name of each running service;
     * Integer.MAX_VALUE removes the cap on how many services are returned. Returns false when
     * nothing matches.
     */
    public static boolean isServiceRunning(String serviceClassName) {

        final ActivityManager activityManager = (ActivityManager) GlobalApplication.context.getSystemService(Context.ACTIVITY_SERVICE);

        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Builds an indefinite snackbar whose action repeats the fragment's go-offline checks and also
     * re-enables the view group and shows follow-up snackbars on it.
     */
    public static Snackbar getGoOfflineSnackBar(final Context context, final ViewGroup viewGroup) {

        final Snackbar goOfflineSnackBar;
        goOfflineSnackBar = Snackbar.make(viewGroup, "Offline Mode", Snackbar.LENGTH_INDEFINITE);
        goOfflineSnackBar.setAction("GO OFFLINE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi.isWifiEnabled()) {
                    WifiInfo info = wifi.getConnectionInfo();
                    // Wi-Fi is on but not joined to a network, so both a toast and a new
                    // indefinite snackbar ask for the correct Wi-Fi.
                    if (info.getNetworkId() == -1) {

                        Toast.makeText(context, "Please connect to correct Wi-Fi", Toast.LENGTH_SHORT).show();
                        getSnackbar(viewGroup, "Please connect to correct Wi-Fi").show();

                    } else {

                        GlobalApplication.OfflineReference.setValue(true);
                        disableEnableView(true, viewGroup);
                        if (!isServiceRunning("com.elrilia.qtron.android.Offline.SocketCommunicationService")) {

                            Intent tempIntent = new Intent(context, SocketCommunicationService.class);
                            context.startService(tempIntent);


                            // The flag is set only when the service is started here, not when it
                            // was already running.
                            GlobalApplication.offlineModeFlag = true;
                        }
                        goOfflineSnackBar.dismiss();
                        // A new snackbar is created for the offline notice rather than reusing an
                        // existing one.
                        getSnackbar(viewGroup, "You are in Offline Mode").show();
                    }

                } else {
                    Toast.makeText(context, "Please Enable the Wi-Fi", Toast.LENGTH_SHORT).show();
                    goOfflineSnackBar.dismiss();

                }

            }
        });
        return goOfflineSnackBar;
    }


    public static Snackbar getSnackbar(ViewGroup viewGroup, String msg) {

        // Indefinite, so it stays until dismissed or replaced.
        return Snackbar.make(viewGroup, msg, Snackbar.LENGTH_INDEFINITE);

    }

    /**
     * Walks the tree depth-first, setting every descendant, including nested groups, to the same
     * enabled state. Any exception stops the walk and, when a user is signed in, its message is
     * stored under notification/error/<uid>/<current millis>.
     */
    public static void disableEnableView(boolean enable, ViewGroup vg) {
        DatabaseReference ref=GlobalApplication.firebaseRef;
        try {
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                child.setEnabled(enable);
                if (child instanceof ViewGroup) {
                    disableEnableView(enable, (ViewGroup) child);
                }
            }
        }
        catch (Exception e)
        {
            if(GlobalApplication.mAuth.getCurrentUser()!=null && GlobalApplication.mAuth.getCurrentUser().getUid()!=null)
            {
                DatabaseReference errorRef=ref.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus=e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
    }
}
