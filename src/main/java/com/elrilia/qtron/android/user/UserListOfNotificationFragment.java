/*
 * Builds the signed-in user's notification feed from several notification categories in the
 * realtime database. setUpNotificationUI reads the locally stored subscription settings, and for
 * each enabled category getNotification attaches a value listener under notification/<type>. Each
 * listener remembers its last batch, so on refresh it can swap just its own entries inside the
 * shared finalList. A batch is sorted newest first and capped at 100 before it is appended, and
 * the combined list is bound to a new adapter each time. Listeners are kept in a map keyed by
 * reference, and onDestroyView removes them all.
 */
package com.elrilia.qtron.android.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.dataHelper.LocalNotificationDataHelper;
import com.elrilia.qtron.android.model.LocalNotification;
import com.elrilia.qtron.android.model.NotificationDetails;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserListOfNotificationFragment extends Fragment {
    private View view;
    private RecyclerView rvNotification;
    private UserNotificationAdapter adapterNotification;
    private Context context;
    private SimpleArcDialog dialog;
    private DatabaseReference localRef = null;
    /**
     * notificationList points at the batch built by the most recent callback of any category.
     * finalList is the combined list the adapter shows, grouped by category in the order the
     * categories last refreshed.
     */
    List<NotificationDetails> notificationList = null;
    List<NotificationDetails> finalList = null;
    private String notificationDateTime;
    private String notificationContent;
    /**
     * Subscription switches taken from the local settings; each one enables one getNotification
     * category.
     */
    boolean isEnergyNotificationSubscribe = false;
    boolean isSchedularNotificationSubscribe = false;
    boolean isGlobalOffNotificationSubscribe = false;
    boolean isLockNotificationSubscribe = false;
    boolean isMotionDetectionSubscribe = false;

    Button clear;
    ListView list;
    ListAdapter adapter;
    /**
     * One entry per subscribed category. If the map is empty after setup, no read is pending, so
     * the loader can close at once.
     */
    private Map<DatabaseReference, ValueEventListener> notificationListeners = new HashMap<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.activity_user_notification_list, null);
            context = getContext();

            // The user cannot cancel the loader, so it has to be dismissed in code: by a data
            // callback, by a failed read, or by the empty-subscription check in
            // setUpNotificationUI.
            dialog = new SimpleArcDialog(context);
            ArcConfiguration configuration = new ArcConfiguration(context);
            configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
            configuration.setText("Please wait...");
            configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
            dialog.setConfiguration(configuration);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            localRef = GlobalApplication.firebaseRef;
            // This is an initial capacity only. The combined list has no limit of 100; only each
            // category's batch is capped.
            finalList = new ArrayList<>(100);
            setUpNotificationUI();

        } catch (Exception e) {
            // When a user is signed in, a failure while building the view is written under
            // notification/error/<uid>/<current millis>, and the possibly partial view is still
            // returned.
            if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null && GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }
        return view;
    }

    private void setUpNotificationUI() {
        rvNotification = (RecyclerView) view.findViewById(R.id.recycler_view_user_all_notification);
        // use a linear layout manager
        RecyclerView.LayoutManager lmNotification = new LinearLayoutManager(context);
        rvNotification.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        rvNotification.setLayoutManager(lmNotification);
        dialog.show();

        // The loop overwrites the flags on every entry, so the last stored settings row decides.
        // With no rows, all flags stay false and no category is read.
        List<LocalNotification> notioficationSettingsList = LocalNotificationDataHelper.getAllLocalNotificationSettings();
        for (int i = 0; i < notioficationSettingsList.size(); i++) {
            LocalNotification localNotification = notioficationSettingsList.get(i);
            isEnergyNotificationSubscribe = localNotification.isEnergyNotificationSubscribe;
            isSchedularNotificationSubscribe = localNotification.isSchedularNotificationSubscribe;
            isGlobalOffNotificationSubscribe = localNotification.isGlobalOffNotificationSubscribe;
            isLockNotificationSubscribe = localNotification.isLockNotificationSubscribe;
            isMotionDetectionSubscribe = localNotification.isMotionDetectionSubscribe;
        }
        if (isEnergyNotificationSubscribe) {
            getNotification("energy");
        }
        if (isSchedularNotificationSubscribe) {
            getNotification("schedular");
        }
        if (isGlobalOffNotificationSubscribe) {
            getNotification("globalOff");
        }
        if (isLockNotificationSubscribe) {
            getNotification("lock");
        }
        if (isMotionDetectionSubscribe) {
            getNotification("motionDectection");
        }
        // No category was subscribed, so no callback will arrive to dismiss the loader. The detach
        // and removal checks skip the dismissal if the fragment is already leaving.
        if (notificationListeners.isEmpty() && !isDetached() && !isRemoving())
            dialog.dismiss();
    }

    private void getNotification(String type) {

        DatabaseReference notification = localRef.child("notification").child(type);
        // The reference is the map key, so each category path holds a single listener entry for
        // later removal.
        notificationListeners.put(notification, notification.addValueEventListener(new ValueEventListener() {
            /** This type's entries, taken out of finalList before they are read again */
            private List<NotificationDetails> typeList = new ArrayList<>();

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Takes this category's previous batch out of the shared list before rebuilding
                // it. Other categories' entries stay in place, and a refresh does not duplicate
                // this one's. On the first call typeList is empty, so nothing is removed.
                finalList.removeAll(typeList);
                /** Notification model containing dateTime and various content of notification */
                notificationList = typeList = new ArrayList<NotificationDetails>(100);
                // Children of notification/<type> are per-user nodes, and only those whose path
                // contains the current uid are read. Inside them, keys named after the
                // subscription flags are skipped; every other key is taken as a millisecond
                // timestamp whose value is the message text.
                for (final DataSnapshot userNotifications : dataSnapshot.getChildren()) {
                    if (userNotifications.getRef().toString().contains(GlobalApplication.mAuth.getCurrentUser().getUid())) {
                        for (final DataSnapshot timeStampSnapshot : userNotifications.getChildren()) {
                            if (!timeStampSnapshot.getRef().toString().contains("isEnergyNotificationSubscribe") && !timeStampSnapshot.getRef().toString().contains("isErrorNotificationSubscribe") && !timeStampSnapshot.getRef().toString().contains("isSchedularNotificationSubscribe") && !timeStampSnapshot.getRef().toString().contains("isLockNotificationSubscribe") && !timeStampSnapshot.getRef().toString().contains("isMotionDetectionSubscribe") && !timeStampSnapshot.getRef().toString().contains("isGlobalOffNotificationSubscribe")) {
                                // Timestamp is stored in firebase as a LONG, not a Date object.
                                String time = timeStampSnapshot.getKey();
                                // The key must be numeric, otherwise Long.parseLong throws
                                // NumberFormatException. It is stored as Date.toString text in the
                                // device time zone, which drops the milliseconds.
                                Timestamp stamp = new Timestamp(Long.parseLong(time));
                                notificationDateTime = new Date(stamp.getTime()).toString();
                                notificationContent = timeStampSnapshot.getValue(String.class);

                                NotificationDetails notificationDetails = new NotificationDetails(notificationDateTime, notificationContent);
                                notificationList.add(notificationDetails);

                            }
                        }
                    }
                }
                // Sorts newest first: the comparator parses both Date.toString strings back and
                // compares rhs to lhs, which reverses the natural order. If either string fails to
                // parse, the pair compares as equal. Since the text has one-second resolution, two
                // entries within the same second keep their relative order, because
                // Collections.sort is stable.
                Collections.sort(notificationList, new Comparator<NotificationDetails>() {
                    @Override
                    public int compare(NotificationDetails lhs, NotificationDetails rhs) {

                        String time = lhs.getNotificationDateTime();
                        String time1 = rhs.getNotificationDateTime();
                        int i = 0;
                        try {
                            i = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US).parse(time1).compareTo(new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US).parse(time));
                        } catch (ParseException e) {
                        }
                        return i;
                    }
                });
                /**Top 100 notifications in a list */
                if (notificationList.size() >= 100) {
                    // Only the newest 100 of this category are appended; with 150 entries items 0
                    // to 99 are added, and with 30 entries all 30. They go to the end of
                    // finalList, after the other categories' batches.
                    for (int i = 0; i < 100; i++) {
                        finalList.add(notificationList.get(i));
                    }
                } else {
                    for (int i = 0; i < notificationList.size(); i++) {
                        finalList.add(notificationList.get(i));
                    }
                }
                // A new adapter over the whole combined list is bound on every callback of every
                // category.
                adapterNotification = new UserNotificationAdapter(context, finalList);
                rvNotification.setAdapter(adapterNotification);
                // The first callback from any category dismisses the loader, and later callbacks
                // call dismiss again.
                if (!isDetached() && !isRemoving())
                    dialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read only closes the loader, and the list keeps its previous content.
                if (!isDetached() && !isRemoving())
                    dialog.dismiss();
            }
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every listener registered by getNotification and clears the map, so a recreated
        // view on the same fragment starts with no stale entries.
        for (Map.Entry<DatabaseReference, ValueEventListener> listener : notificationListeners.entrySet()) {
            listener.getKey().removeEventListener(listener.getValue());
        }
        notificationListeners.clear();
    }
}
