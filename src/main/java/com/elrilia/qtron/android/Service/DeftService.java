/*
 * Runs as a started background service that watches per-user Firebase Realtime Database nodes
 * under "notification" and turns each new timestamp-keyed child into a high-priority system
 * notification that opens HomeActivity. onStartCommand copies the auth and database handles from
 * GlobalApplication and reads the signed-in uid before calling getNotification, which builds every
 * listener path from both. getNotification always listens on the Information node, and also on the
 * energy, schedular, globalOff, lock or motion node for each flag set in the local notification
 * settings. Every listener compares a child key with a per-category last-seen value from
 * lastNotificationTimestampSetDataHelper and saves the key before posting, so entries already seen
 * are not shown again.
 */
package com.elrilia.qtron.android.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.HomeActivity;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.dataHelper.LocalNotificationDataHelper;
import com.elrilia.qtron.android.dataHelper.lastNotificationTimestampSetDataHelper;
import com.elrilia.qtron.android.model.LastNotificationTimeStamp;
import com.elrilia.qtron.android.model.LocalNotification;
import com.elrilia.qtron.android.model.NotificationDetails;

import java.util.ArrayList;
import java.util.List;

public class DeftService extends Service {
    //Firebase
    public static DatabaseReference firebaseRef;
    /**
     * Taken from GlobalApplication and used here only to read the current user's uid; when nobody
     * is signed in, getCurrentUser() is null and onStartCommand drops into its catch block.
     */
    public static FirebaseAuth mAuth;
    /**
     * Rows loaded from the timestamp helper. Only element 0 is ever read; it carries one last-seen
     * key per category, and every listener compares incoming child keys against it.
     */
    List<LastNotificationTimeStamp> lastNotificationTimeStamps = new ArrayList<LastNotificationTimeStamp>();
    boolean isEnergyNotificationSubscribe = false;
    boolean isSchedularNotificationSubscribe = false;
    boolean isGlobalOffNotificationSubscribe = false;
    boolean isLockNotificationSubscribe = false;
    boolean isMotionDetectionSubscribe = false;
    NotificationManager notificationManager;
    Uri soundUri;
    /**
     * Set to this service in onStartCommand; each listener passes it to PendingIntent.getActivity,
     * and the schedular listener also builds its intent and notification from it.
     */
    private Context context;
    private ImageView floatingFaceBubble;
    private WindowManager windowManager;
    private String userID, dbname;
    private SharedPreferences sharedPref1, myPrefs;
    private SharedPreferences.Editor editor;

    private NotificationCompat.Builder builder;
    private String notificationContent, notificationDateTime;

    private List<NotificationDetails> notificationList = null;

    /**
     * Shared by every listener in this service: it is set to the stored baseline just before each
     * registration, then overwritten with the child key inside each onChildAdded, and finally cast
     * to int for the notification id and PendingIntent request code.
     */
    private long lastTimestamp = 0, lastTimestamp1 = 0;

    private boolean flag1 = false;

    private String energyTimeStamp = "", schedularyTimeStamp = "", globalOffTimeStamp = "", lockTimeStamp = "", motionDetectionTimeStamp = "", informationDetectionTimeStamp = "";


    public DeftService() {

    }

    /**
     * Returning null means no client can bind; the service only runs through start requests
     * handled in onStartCommand.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    /**
     * Handles each start request. Because it returns START_STICKY, the system may recreate the
     * service after killing it and call this again with a null intent, which is harmless here
     * since the intent is never read. Each call runs getNotification again and attaches listeners
     * again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        try {
            // Stores the start request id, not the process id, in
            // GlobalApplication.DeftServicePid.
            GlobalApplication.DeftServicePid = startId;
            mAuth = GlobalApplication.mAuth;
            firebaseRef = GlobalApplication.firebaseRef;
            // Throws when no user is signed in, so control jumps to the catch block with userID
            // still unset on a first start and getNotification is never reached.
            userID = mAuth.getCurrentUser().getUid();
            Toast.makeText(this, "No DbName Available", Toast.LENGTH_SHORT).show();
            // Must come after userID and firebaseRef are assigned, since every listener path and
            // every error write is built from both values.
            getNotification();
        } catch (Exception e) {
            // The crash report always goes out first; the database write below needs a uid for its
            // path, so it only happens when the failure came after userID was read.
            FirebaseCrash.report(e);
            if (userID != null) {
                // Each failure is stored under notification/error/<uid>/<current millis>, so
                // separate failures land in separate children instead of overwriting one entry.
                firebaseRef.child("notification").child("error").child(userID).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
            }
        }
        // START_STICKY asks the system to recreate the service if its process is killed while it
        // is still started.
        return START_STICKY;
    }

    /**
     * Only registers listeners and returns right away; every notification is built later in the
     * listener callbacks, which the Firebase Android client delivers on the main thread.
     */
    public void getNotification() {
        try {

            //Real Time Information Notification Start
            lastNotificationTimeStamps = lastNotificationTimestampSetDataHelper.getAllastNotificationsTime();
            // On the first run no row exists, so one is seeded with the current time for all six
            // categories. Children already in the database with older keys then count as seen, and
            // only later keys notify. The list is reloaded so get(0) below reads the new row.
            if (lastNotificationTimeStamps.size() == 0) {
                lastNotificationTimestampSetDataHelper.addLastNotificationsTime((System.currentTimeMillis()), (System.currentTimeMillis()), (System.currentTimeMillis()), (System.currentTimeMillis()), (System.currentTimeMillis()), (System.currentTimeMillis()));
                lastNotificationTimeStamps = lastNotificationTimestampSetDataHelper.getAllastNotificationsTime();
            }

            // Baseline for the Information node; the callback compares against get(0) directly and
            // then overwrites this field with each child key it receives.
            lastTimestamp = lastNotificationTimeStamps.get(0).getInformationDetectionTimeStamp();

            // Information is watched unconditionally, unlike the five categories below, which
            // depend on the local settings rows.
            DatabaseReference informationNotification = firebaseRef.child("notification").child("Information").child(userID);
            informationNotification.addChildEventListener(new ChildEventListener() {
                // Firebase calls this once for each child already present when the listener
                // attaches and again for each child added later, so the key comparison below is
                // what keeps old entries from producing notifications again.
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // The subscribe flag is stored as a sibling of the timestamp-keyed entries;
                    // skipping it keeps Long.parseLong from seeing that key. Every other key under
                    // this node must parse as a long, or the callback throws outside the try that
                    // wrapped registration.
                    if (!dataSnapshot.getKey().equals("isInformationNotificationSubscribe")) {
                        String time = dataSnapshot.getKey();
                        // Set for every key, including older ones that end up not notifying, so
                        // after the initial burst of existing children it holds the last key
                        // delivered.
                        lastTimestamp = Long.parseLong(time);
                        // Worked example: with a stored value of 1500000000000, a child keyed
                        // 1500000000500 notifies, while 1499999999000 or an equal key of
                        // 1500000000000 is ignored.
                        if (Long.parseLong(time) > lastNotificationTimeStamps.get(0).getInformationDetectionTimeStamp()) {
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Bundle bundle = new Bundle();
                            // The child value becomes both the visible notification text and the
                            // data extra that HomeActivity receives.
                            String notification = dataSnapshot.getValue(String.class);
                            bundle.putString("data", notification);
                            bundle.putString("Title", "Information Notification");
                            // Selects the HomeActivity tab for this notification: 5 for
                            // Information, while the listeners below use 0 energy, 1 schedular, 2
                            // globalOff, 3 lock and 4 motion detection.
                            bundle.putInt("tab_no", 5);
                            intent.putExtras(bundle);
                            // The key is saved before the builder runs, so a failure in the steps
                            // below still leaves this entry marked as seen in storage.
                            lastNotificationTimestampSetDataHelper.updateLastTimeStamp("informationDetectionTimeStamp", lastTimestamp);
                            builder = new NotificationCompat.Builder(getApplicationContext());
                            // Default notification sound; together with PRIORITY_HIGH it lets the
                            // system show the notification as a heads-up alert on versions that
                            // honour builder priority.
                            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            builder.setContentTitle("Information Notification");
                            builder.setSmallIcon(R.drawable.smalllogo_qtron);
                            builder.setContentText(notification);
                            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.smalllogo_qtron));
                            builder.setSound(soundUri);
                            builder.setAutoCancel(true);
                            builder.setPriority(Notification.PRIORITY_HIGH);
                            // The cast keeps only the low 32 bits: a key of 1500000000000 gives
                            // 1056413696. That int serves as both the request code here and the
                            // notification id below, so with FLAG_UPDATE_CURRENT two keys with the
                            // same low bits share one PendingIntent and one notification slot, the
                            // later replacing the earlier.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) lastTimestamp, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(pendingIntent);
                            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            // A per-key id leaves earlier notifications in the shade rather than
                            // replacing them, and setAutoCancel above removes each one when it is
                            // tapped.
                            notificationManager.notify((int) lastTimestamp, builder.build());
                        }
                    }
                    if (dataSnapshot.getKey().equals("isInformationNotificationSubscribe")) {
                    }
                }

                // The string shown is the key of the previous sibling that Firebase passes, not
                // the changed child; edits to existing entries never post a notification.
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                }

                // Removing an entry only shows its key; the stored last-seen timestamps are left
                // unchanged.
                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    Toast.makeText(getApplicationContext(), dataSnapshot.getKey(), Toast.LENGTH_LONG).show();
                }

                // Fires when a child's sort position changes; like the other non-add events, it
                // only shows the key in a toast.
                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    Toast.makeText(getApplicationContext(), dataSnapshot.getKey(), Toast.LENGTH_LONG).show();
                }

                // Firebase removes a listener once its read is cancelled, for example when access
                // is denied, so this node silently stops producing notifications.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            // Catches only failures while loading timestamps or attaching this listener, not
            // exceptions raised later inside callbacks. The category loop below runs after this
            // block either way.
            FirebaseCrash.report(e);
            firebaseRef.child("notification").child("error").child(userID).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
        }
        //Subscribed notification types from the local settings
        List<LocalNotification> list = LocalNotificationDataHelper.getAllLocalNotificationSettings();
        // Each settings row is checked against all five flags in turn, so a category flagged in
        // more than one row gets one listener per row, and an empty settings list leaves only the
        // Information listener active.
        for (int i = 0; i < list.size(); i++) {
            LocalNotification localNotification = list.get(i);
            if (localNotification.isEnergyNotificationSubscribe) {
                try {

                    // Real Time Energy Notification
                    lastTimestamp = lastNotificationTimeStamps.get(0).getEnergyTimeStamp();
                    // Listens on notification/energy/<uid> with the same flow as the Information
                    // listener, using the energyTimeStamp value and tab 0.
                    DatabaseReference energyNotification = firebaseRef.child("notification").child("energy").child(userID);
                    energyNotification.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            // Skips the energy subscribe flag that sits among the timestamp keys.
                            if (!dataSnapshot.getKey().equals("isEnergyNotificationSubscribe")) {
                                String time = dataSnapshot.getKey();
                                lastTimestamp = Long.parseLong(time);
                                // Only keys newer than the stored energy value notify; every older
                                // child delivered on attach is passed over.
                                if (Long.parseLong(time) > lastNotificationTimeStamps.get(0).getEnergyTimeStamp()) {
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    Bundle bundle = new Bundle();
                                    String notification = dataSnapshot.getValue(String.class);
                                    bundle.putString("Title", "Energy Notification");
                                    bundle.putString("data", notification);
                                    bundle.putInt("tab_no", 0);
                                    intent.putExtras(bundle);
                                    // Saved before the notification is built, the same order the
                                    // Information path uses.
                                    lastNotificationTimestampSetDataHelper.updateLastTimeStamp("energyTimeStamp", lastTimestamp);
                                    builder = new NotificationCompat.Builder(getApplicationContext());
                                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    builder.setContentTitle("Energy Notification");
                                    builder.setSmallIcon(R.drawable.smalllogo_qtron);
                                    builder.setContentText(notification);
                                    builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.smalllogo_qtron));
                                    builder.setSound(soundUri);
                                    builder.setAutoCancel(true);
                                    builder.setPriority(Notification.PRIORITY_HIGH);
                                    // Same int narrowing as elsewhere: the low 32 bits of the key
                                    // become both the request code and the notification id.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) lastTimestamp, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    builder.setContentIntent(pendingIntent);
                                    notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.notify((int) lastTimestamp, builder.build());
                                }
                            }
                            if (dataSnapshot.getKey().equals("isEnergyNotificationSubscribe")) {
                            }
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                            // Shows the previous sibling key only; edits under the energy node are
                            // not notified.
                            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            Toast.makeText(getApplicationContext(), dataSnapshot.getKey(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                            Toast.makeText(getApplicationContext(), dataSnapshot.getKey(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                } catch (Exception e) {
                    // Reports errors from reading the energy baseline or attaching its listener,
                    // then writes the message under notification/error/<uid>.
                    FirebaseCrash.report(e);
                    firebaseRef.child("notification").child("error").child(userID).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
                }
            }
            //Over Real Time Energy Notification
            //Real Time Schedular Notification Start
            if (localNotification.isSchedularNotificationSubscribe) {
                try {
                    // Baseline for the schedular node, taken from the schedularyTimeStamp value of
                    // row 0.
                    lastTimestamp = lastNotificationTimeStamps.get(0).getSchedularyTimeStamp();
                    // The local variable keeps the name energyNotification, but this reference
                    // points at notification/schedular/<uid>.
                    DatabaseReference energyNotification = firebaseRef.child("notification").child("schedular").child(userID);
                    energyNotification.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            if (!dataSnapshot.getKey().equals("isSchedularNotificationSubscribe")) {
                                String time = dataSnapshot.getKey();
                                lastTimestamp = Long.parseLong(time);
                                // Compares against the stored schedulary value; equal or older
                                // keys produce nothing.
                                if (Long.parseLong(time) > lastNotificationTimeStamps.get(0).getSchedularyTimeStamp()) {
                                    String notification = dataSnapshot.getValue(String.class);
                                    // This path builds the notification and intent from the
                                    // service context instead of getApplicationContext(); both
                                    // belong to the same package, so resources and the target
                                    // activity resolve the same way.
                                    builder = new NotificationCompat.Builder(context);
                                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Intent intent = new Intent(context, HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Title", "Schedular Notification");
                                    bundle.putString("data", notification);
                                    bundle.putInt("tab_no", 1);
                                    intent.putExtras(bundle);
                                    // Key persisted under schedularyTimeStamp before the
                                    // notification is posted.
                                    lastNotificationTimestampSetDataHelper.updateLastTimeStamp("schedularyTimeStamp", lastTimestamp);
                                    builder.setContentTitle("Schedular Notification");
                                    builder.setSmallIcon(R.drawable.smalllogo_qtron);
                                    builder.setContentText(notification);
                                    builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.smalllogo_qtron));
                                    builder.setSound(soundUri);
                                    builder.setPriority(Notification.PRIORITY_HIGH);
                                    builder.setAutoCancel(true);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) lastTimestamp, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    builder.setContentIntent(pendingIntent);
                                    notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Posts under the key-derived id, so a later schedular entry
                                    // with the same low 32 bits replaces this one.
                                    notificationManager.notify((int) lastTimestamp, builder.build());
                                }
                            }
                            if (dataSnapshot.getKey().equals("isSchedularNotificationSubscribe")) {
                            }
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                            // Schedular edits only show the previous sibling key.
                            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            Toast.makeText(getApplicationContext(), dataSnapshot.getKey(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                            Toast.makeText(getApplicationContext(), dataSnapshot.getKey(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }

                    });
                } catch (Exception e) {
                    // Covers failures in reading the schedular baseline or registering its
                    // listener.
                    FirebaseCrash.report(e);
                    firebaseRef.child("notification").child("error").child(userID).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
                }
            }
            //over real time schedular notification
            //Real Time Global Off Notification Start
            if (localNotification.isGlobalOffNotificationSubscribe) {
                try {
                    // Baseline for the globalOff node, read from row 0 like the others.
                    lastTimestamp = lastNotificationTimeStamps.get(0).getGlobalOffTimeStamp();
                    // Reference to notification/globalOff/<uid>, again held in a variable named
                    // energyNotification.
                    DatabaseReference energyNotification = firebaseRef.child("notification").child("globalOff").child(userID);
                    energyNotification.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            if (!dataSnapshot.getKey().equals("isGlobalOffNotificationSubscribe")) {
                                String time = dataSnapshot.getKey();
                                lastTimestamp = Long.parseLong(time);
                                // Only keys newer than the stored globalOff value notify.
                                if (Long.parseLong(time) > lastNotificationTimeStamps.get(0).getGlobalOffTimeStamp()) {
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    Bundle bundle = new Bundle();
                                    String notification = dataSnapshot.getValue(String.class);
                                    bundle.putString("Title", "GlobalOff Notification");
                                    bundle.putString("data", notification);
                                    // Tab 2 carries the globalOff entries into HomeActivity.
                                    bundle.putInt("tab_no", 2);
                                    intent.putExtras(bundle);
                                    // Stored under globalOffTimeStamp before the builder runs.
                                    lastNotificationTimestampSetDataHelper.updateLastTimeStamp("globalOffTimeStamp", lastTimestamp);
                                    builder = new NotificationCompat.Builder(getApplicationContext());
                                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    builder.setContentTitle("GlobalOff Notification");
                                    builder.setSmallIcon(R.drawable.smalllogo_qtron);
                                    builder.setContentText(notification);
                                    builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.smalllogo_qtron));
                                    builder.setSound(soundUri);
                                    builder.setAutoCancel(true);
                                    builder.setPriority(Notification.PRIORITY_HIGH);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) lastTimestamp, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    builder.setContentIntent(pendingIntent);
                                    notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Key-derived id, so each new globalOff entry becomes its own
                                    // notification.
                                    notificationManager.notify((int) lastTimestamp, builder.build());
                                }
                            }
                            if (dataSnapshot.getKey().equals("isGlobalOffNotificationSubscribe")) {
                            }
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                            // GlobalOff edits only surface the previous sibling key.
                            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            Toast.makeText(getApplicationContext(), dataSnapshot.getKey(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                            Toast.makeText(getApplicationContext(), dataSnapshot.getKey(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }

                    });
                } catch (Exception e) {
                    // Covers failures in reading the globalOff baseline or attaching its listener.
                    FirebaseCrash.report(e);
                    firebaseRef.child("notification").child("error").child(userID).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
                }
            }
            //over Real Time Global Off Notification
            //Real Time Lock Notification
            if (localNotification.isLockNotificationSubscribe) {
                try {
                    // Baseline for the lock node, taken from lockTimeStamp in row 0.
                    lastTimestamp = lastNotificationTimeStamps.get(0).getLockTimeStamp();
                    // Reference to notification/lock/<uid>.
                    DatabaseReference energyNotification = firebaseRef.child("notification").child("lock").child(userID);
                    energyNotification.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            if (!dataSnapshot.getKey().equals("isLockNotificationSubscribe")) {
                                String time = dataSnapshot.getKey();
                                lastTimestamp = Long.parseLong(time);
                                // Only keys newer than the stored lock value notify.
                                if (Long.parseLong(time) > lastNotificationTimeStamps.get(0).getLockTimeStamp()) {
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    // Stores the parsed key directly, which equals lastTimestamp
                                    // set two lines above; it is saved before the bundle and
                                    // notification are built.
                                    lastNotificationTimestampSetDataHelper.updateLastTimeStamp("lockTimeStamp", Long.parseLong(time));
                                    Bundle bundle = new Bundle();
                                    String notification = dataSnapshot.getValue(String.class);
                                    bundle.putString("Title", "Lock Notification");
                                    bundle.putString("data", notification);
                                    // Tab 3 carries lock entries into HomeActivity.
                                    bundle.putInt("tab_no", 3);
                                    intent.putExtras(bundle);
                                    builder = new NotificationCompat.Builder(getApplicationContext());
                                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    builder.setContentTitle("Lock Notification");
                                    builder.setSmallIcon(R.drawable.smalllogo_qtron);
                                    builder.setContentText(notification);
                                    builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.smalllogo_qtron));
                                    builder.setSound(soundUri);
                                    builder.setAutoCancel(true);
                                    builder.setPriority(Notification.PRIORITY_HIGH);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) lastTimestamp, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    builder.setContentIntent(pendingIntent);
                                    notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Key-derived id, so each new lock entry becomes its own
                                    // notification.
                                    notificationManager.notify((int) lastTimestamp, builder.build());
                                }
                            }
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                            // Lock edits only surface the previous sibling key.
                            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            Toast.makeText(getApplicationContext(), dataSnapshot.getKey(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                            Toast.makeText(getApplicationContext(), dataSnapshot.getKey(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }

                    });
                } catch (Exception e) {
                    // Covers failures in reading the lock baseline or attaching its listener.
                    FirebaseCrash.report(e);
                    firebaseRef.child("notification").child("error").child(userID).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
                }
            }


            //over real time lock notification
            //Real Time Motion Detection
            if (localNotification.isMotionDetectionSubscribe) {
                try {

                    // Baseline for motion detection, taken from motionDetectionTimeStamp in row 0.
                    lastTimestamp = lastNotificationTimeStamps.get(0).getMotionDetectionTimeStamp();
                    // The path segment is spelled motionDectection, and entries are only received
                    // if they are written under exactly that key.
                    DatabaseReference energyNotification = firebaseRef.child("notification").child("motionDectection").child(userID);
                    energyNotification.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            if (!dataSnapshot.getKey().equals("isMotionDetectionSubscribe")) {
                                String time = dataSnapshot.getKey();
                                lastTimestamp = Long.parseLong(time);
                                // Only keys newer than the stored motion detection value notify.
                                if (Long.parseLong(time) > lastNotificationTimeStamps.get(0).getMotionDetectionTimeStamp()) {
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    Bundle bundle = new Bundle();
                                    String notification = dataSnapshot.getValue(String.class);
                                    bundle.putString("Title", "MotionDetection Notification");
                                    bundle.putString("data", notification);
                                    // Tab 4 carries motion detection entries into HomeActivity.
                                    bundle.putInt("tab_no", 4);
                                    intent.putExtras(bundle);
                                    // Saved under motionDetectionTimeStamp before the notification
                                    // is built.
                                    lastNotificationTimestampSetDataHelper.updateLastTimeStamp("motionDetectionTimeStamp", lastTimestamp);
                                    builder = new NotificationCompat.Builder(getApplicationContext());
                                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    builder.setContentTitle("MotionDetection Notification");
                                    builder.setSmallIcon(R.drawable.smalllogo_qtron);
                                    builder.setContentText(notification);
                                    builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.smalllogo_qtron));
                                    builder.setSound(soundUri);
                                    builder.setAutoCancel(true);
                                    builder.setPriority(Notification.PRIORITY_HIGH);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) lastTimestamp, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    builder.setContentIntent(pendingIntent);
                                    notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Key-derived id, so each new motion entry becomes its own
                                    // notification.
                                    notificationManager.notify((int) lastTimestamp, builder.build());
                                }
                            }
                            if (dataSnapshot.getKey().equals("isMotionDetectionSubscribe")) {
                            }
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                            // Motion detection edits only surface the previous sibling key.
                            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            Toast.makeText(getApplicationContext(), dataSnapshot.getKey(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                            Toast.makeText(getApplicationContext(), dataSnapshot.getKey(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                } catch (Exception e) {
                    // Covers failures in reading the motion baseline or attaching its listener;
                    // other subscribed categories in later rows are still processed.
                    FirebaseCrash.report(e);
                    firebaseRef.child("notification").child("error").child(userID).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
                }
            }
            //over Real Time Motion Detection

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, "DeftService is destroyed", Toast.LENGTH_SHORT).show();
        Process.killProcess(Process.myPid());
    }

}
