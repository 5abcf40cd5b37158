/*
 * Helpers for the loading dialog, a check on whether SocketCommunicationService is running, and a
 * dialog that starts or stops that service. Two static helpers work on the UI and the database.
 * One enables or disables a whole view tree and logs any failure under the signed-in user's error
 * node. The other writes the switch command inside a transaction. The instance methods share only
 * the dialog builder field, which each call to showCloudConnectionDialog replaces.
 */
package com.elrilia.qtron.android;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;
import com.elrilia.qtron.android.Offline.SocketCommunicationService;

public class CommonMethods {


    /**
     * Holds the builder from the latest showCloudConnectionDialog call and stays null until the
     * first call.
     */
    private AlertDialog.Builder cConnectionAlertDialog = null;

    /**
     * Returns a new slow simple-arc loader that shows Please wait... and that neither a back press
     * nor a touch outside can close, so the caller must dismiss it on every path.
     */
    public SimpleArcDialog getDialog(Context mContext) {
        SimpleArcDialog dialog = new SimpleArcDialog(mContext);
        ArcConfiguration configuration = new ArcConfiguration(mContext);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    public boolean checkService(Context mContext) {
        boolean isRunning = false;
        // Passing Integer.MAX_VALUE asks for all running services. The loop stops at the first
        // whose full class name matches SocketCommunicationService, and returns false if none
        // does.
        ActivityManager manager = (ActivityManager) mContext.getSystemService(mContext.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.elrilia.qtron.android.Offline.SocketCommunicationService".equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    public void showCloudConnectionDialog(final Context context) {

        // A new builder is made and shown on each call, so calling this twice puts up two separate
        // dialogs.
        cConnectionAlertDialog = new AlertDialog.Builder(context);
        cConnectionAlertDialog.setMessage("Can't Connect to Internet Right Now!! \n Do you want to go to Offline Mode?");

        cConnectionAlertDialog.setPositiveButton("Offline Mode", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int which) {
                // The positive button toggles the service: it starts it when checkService finds it
                // stopped and stops it when it is already running, so the same button can end the
                // service.
                if (checkService(context) == false) {
                    Toast.makeText(context, "Trying to Reconnect...", Toast.LENGTH_SHORT).show();
                    Intent tempIntent = new Intent(context, SocketCommunicationService.class);
                    context.startService(tempIntent);

                } else {
                    Toast.makeText(context, "Stopping Service...", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(context, SocketCommunicationService.class);
                    context.stopService(i);
                }

            }
        });
        cConnectionAlertDialog.setNegativeButton("Stay", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stay only shows a toast; the AlertDialog button closes the dialog by itself.
                Toast.makeText(context, "Close", Toast.LENGTH_LONG).show();
            }
        });
        cConnectionAlertDialog.show();
    }

    /**
     * Depth-first walk that sets every child, and each nested ViewGroup's children in turn, to the
     * given state. The ViewGroup passed in is not changed itself.
     */
    public static void disableEnableView(boolean enable, ViewGroup viewGroup) {
        String currentStatus;
        DatabaseReference ref = GlobalApplication.firebaseRef;
        try {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                view.setEnabled(enable);
                if (view instanceof ViewGroup) {
                    disableEnableView(enable, (ViewGroup) view);
                }
            }
        } catch (Exception e) {
            // An exception stops the walk part way, so some views may already have changed. The
            // message is written under notification/error/<uid>/<current millis> only when a user
            // is signed in, and is dropped otherwise.
            if (GlobalApplication.mAuth.getCurrentUser() != null && GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = ref.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
    }

    /** A switch may be used when the phone and the tab are online, or in offline mode, and the list isn't scrolling. */
    public static boolean isSwitchAllowed(boolean clickable) {
        return clickable && ((GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) || GlobalApplication.offlineModeFlag);
    }

    /** The switch command: the item's toggle set to 1 in a transaction; the tab flips its state and clears it. */
    public static void setToggle(DatabaseReference toggleRef) {
        toggleRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // Writes 1 whatever the current value is, so a second tap before the tab clears it
                // leaves it at 1 instead of toggling back.
                mutableData.setValue(1);
                return Transaction.success(mutableData);
            }

            // The outcome, including a commit that failed, is ignored.
            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
            }
        });
    }
}
