package com.elrilia.qtron.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.elrilia.qtron.android.Service.DeftService;
import com.elrilia.qtron.android.Service.VoiceService;
import com.elrilia.qtron.android.dataHelper.LocalNotificationDataHelper;
import com.elrilia.qtron.android.user.ListOfCurtainsFragment;
import com.elrilia.qtron.android.user.OffLineModeSnackbarListener;
import com.elrilia.qtron.android.user.ShortcutFragment;
import com.elrilia.qtron.android.user.UserListOfAllWaterSprinkler;
import com.elrilia.qtron.android.user.UserListOfNotificationFragment;
import com.elrilia.qtron.android.user.UserListofLockFragment;
import com.elrilia.qtron.android.user.UserListofScenesActivity;

/**
 * The home screen: the room list, and a menu to the other lists, the scenes and the voice bubble.
 */
public class HomeActivity extends AppCompatActivity {
    /** Where each subscribe flag is kept: notification/<type>/<uid>/<flag>. */
    private static final String[][] SUBSCRIPTIONS = {{"energy", "isEnergyNotificationSubscribe"}, {"schedular", "isSchedularNotificationSubscribe"},
            {"globalOff", "isGlobalOffNotificationSubscribe"}, {"lock", "isLockNotificationSubscribe"},
            {"motionDectection", "isMotionDetectionSubscribe"}, {"error", "isErrorNotificationSubscribe"}};
    private DatabaseReference localRef;
    private boolean[] subscriptions = new boolean[SUBSCRIPTIONS.length];
    private int subscriptionsRead = 0;
    private ValueEventListener connectedListener, tabListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        localRef = GlobalApplication.firebaseRef;
        try {
            String uid = GlobalApplication.mAuth.getCurrentUser().getUid();
            GlobalApplication.OfflineReference = localRef.child("userOffline").child(uid);
            checkMobileConnection();
            cloudAndTabConnectionListioner(uid);
            copySubscriptionsAndStartService(uid);
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
        showFragment(getIntent().hasExtra("tab_no") ? new UserListOfNotificationFragment() : new RoomListFragment(), false);
    }

    /** A notification tapped while the home screen is open (its intent is SINGLE_TOP) shows the notifications. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("tab_no")) {
            showFragment(new UserListOfNotificationFragment(), true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabListener != null) {
            GlobalApplication.firebaseDatabase.getReference(".info/connected").removeEventListener(connectedListener);
            localRef.child("userOnline").child(GlobalApplication.mAuth.getCurrentUser().getUid()).removeEventListener(tabListener);
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction().replace(R.id.containerView, fragment).addToBackStack(null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.containerView, fragment).commit();
        }
    }

    private void checkMobileConnection() {
        connectedListener = GlobalApplication.firebaseDatabase.getReference(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                GlobalApplication.isMobileConnected = snapshot.getValue(Boolean.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private void cloudAndTabConnectionListioner(String uid) {
        tabListener = localRef.child("userOnline").child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    GlobalApplication.isCloudConnected = snapshot.getValue(Boolean.class);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /** Copies the six subscribe flags into the local LocalNotification row, then starts DeftService unless it runs already. */
    private void copySubscriptionsAndStartService(String uid) {
        for (int i = 0; i < SUBSCRIPTIONS.length; i++) {
            final int index = i;
            localRef.child("notification").child(SUBSCRIPTIONS[i][0]).child(uid).child(SUBSCRIPTIONS[i][1]).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    subscriptions[index] = Boolean.TRUE.equals(snapshot.getValue(Boolean.class));
                    subscriptionRead();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    subscriptionRead();
                }
            });
        }
    }

    /** Counts a read flag, or one refused (left off); after the sixth, writes the row and starts the service. */
    private void subscriptionRead() {
        if (++subscriptionsRead == SUBSCRIPTIONS.length) {
            LocalNotificationDataHelper.addLocalNotification(subscriptions[0], subscriptions[1], subscriptions[2],
                    subscriptions[3], subscriptions[4], subscriptions[5]);
            if (!OffLineModeSnackbarListener.isServiceRunning(DeftService.class.getName())) {
                startService(new Intent(HomeActivity.this, DeftService.class));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_shortcuts) {
            showFragment(new ShortcutFragment(), true);
        } else if (id == R.id.action_curtains) {
            showFragment(new ListOfCurtainsFragment(), true);
        } else if (id == R.id.action_locks) {
            showFragment(new UserListofLockFragment(), true);
        } else if (id == R.id.action_water_sprinklers) {
            showFragment(new UserListOfAllWaterSprinkler(), true);
        } else if (id == R.id.action_notifications) {
            showFragment(new UserListOfNotificationFragment(), true);
        } else if (id == R.id.action_scenes) {
            startActivity(new Intent(this, UserListofScenesActivity.class));
        } else if (id == R.id.action_voice) {
            startService(new Intent(this, VoiceService.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
