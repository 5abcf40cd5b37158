/*
 * Robolectric tests of how database entries under notification/<type>/<uid> and scene/<uid> reach
 * the user: as a list on the Home screen's notifications tab, newest first, and as system
 * notifications posted by DeftService or the scenes screen. Each test creates and signs in the
 * account, writes entries through TestData.ref, then idles the main looper so database listeners
 * fire before the list or the notification manager is checked. Entries are keyed by their
 * millisecond timestamp, and a type counts only while its subscribe flag is true for that user.
 * Posted notifications are read back from the shadow notification manager, and their intents from
 * the shadows of their PendingIntents.
 */
package com.elrilia.qtron.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elrilia.qtron.android.Service.DeftService;
import com.elrilia.qtron.android.dataHelper.lastNotificationTimestampSetDataHelper;
import com.elrilia.qtron.android.user.NotificationBroadCastReceiver;
import com.elrilia.qtron.android.user.UserListOfNotificationFragment;
import com.elrilia.qtron.android.user.UserListofScenesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private String uid;

    @Before
    public void signIn() {
        uid = TestData.createAccount();
    }

    /**
     * The shadow of the app's NotificationManager, through which every notification posted during
     * a test can be listed and counted.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Opens the notifications tab from Home and returns its laid-out list once the entries are
     * shown.
     */
    private RecyclerView openNotificationList() {
        HomeActivity home = HomeTest.startHome(null);
        shadowOf(home).clickMenuItem(R.id.action_notifications);
        // Tasks are run one at a time rather than all at once so that the loading dialog can be
        // seen while it is still up; full idling would read the entries and dismiss it first.
        while (!(home.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof UserListOfNotificationFragment)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // until the entries are read
        TestData.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.containerView);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view_user_all_notification);
        // The list has no view holders until it is measured and laid out, and text() needs them.
        TestData.layout(list);
        return list;
    }

    /**
     * Reads the name text of the row at the position; the row must already be laid out, or the
     * holder lookup returns null and this throws.
     */
    private static String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void listShowsTheUsersSubscribedEntriesNewestFirst() {
        // A German default locale checks that ordering goes by the timestamp keys and not by date
        // text formatted in the phone's language.
        Locale.setDefault(Locale.GERMANY); // the dates are sorted whatever the phone's language
        // Energy holds its subscribe flag beside two entries; globalOff is subscribed with no
        // entries, lock has an entry but is not subscribed, and the someoneElse entry belongs to
        // another uid, so only three rows are expected.
        TestData.ref("notification/energy/" + uid).setValue(TestData.map("isEnergyNotificationSubscribe", true,
                "1700000000000", "old energy", "1700000100000", "new energy"));
        TestData.ref("notification/globalOff/" + uid + "/isGlobalOffNotificationSubscribe").setValue(true);
        TestData.ref("notification/motionDectection/" + uid).setValue(TestData.map("isMotionDetectionSubscribe", true, "1600000000000", "motion"));
        TestData.ref("notification/lock/" + uid).setValue(TestData.map("isLockNotificationSubscribe", false, "1700000200000", "unlocked"));
        TestData.ref("notification/energy/someoneElse/1700000300000").setValue("their energy");

        RecyclerView list = openNotificationList();
        // Sorted by key: new energy at 1700000100000, old energy at 1700000000000, motion at
        // 1600000000000.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("new energy", text(list, 0));
        assertEquals("old energy", text(list, 1));
        assertEquals("motion", text(list, 2));

        // An entry added while the list is open must be merged in by the live listener; its key
        // falls between the two energy entries.
        TestData.ref("notification/energy/" + uid + "/1700000050000").setValue("mid energy");
        TestData.idle();
        TestData.layout(list);
        assertEquals(4, list.getAdapter().getItemCount());
        List<String> energy = new ArrayList<>();
        // Only the relative order of the energy rows is checked, so the motion row may sit
        // anywhere among the four.
        for (int i = 0; i < 4; i++) {
            if (text(list, i).endsWith("energy")) {
                energy.add(text(list, i));
            }
        }
        assertEquals(Arrays.asList("new energy", "mid energy", "old energy"), energy);
    }

    @Test
    public void listKeepsTheNewestHundred() {
        Map<String, Object> energy = new HashMap<>();
        energy.put("isEnergyNotificationSubscribe", true);
        // Keys run from 1700000000000 to 1700000104000 in one-second steps, so reading 104 is the
        // newest of 105 entries.
        for (int i = 0; i < 105; i++) {
            energy.put(String.valueOf(1700000000000L + i * 1000L), "reading " + i);
        }
        TestData.ref("notification/energy/" + uid).setValue(energy);
        RecyclerView list = openNotificationList();
        // Five more entries than the list keeps; 100 remain, with the newest at the top.
        assertEquals(100, list.getAdapter().getItemCount());
        assertEquals("reading 104", text(list, 0));
    }

    @Test
    public void serviceStartsOnceAndNotifiesNewEntriesOfSubscribedTypesOnly() {
        // Only energy gets a subscribe flag; Information is never given one yet is expected to be
        // posted, and lock stays unsubscribed.
        TestData.ref("notification/energy/" + uid + "/isEnergyNotificationSubscribe").setValue(true);
        HomeTest.startHome(null);
        // Home asks for DeftService; the service is then built by hand from that very intent,
        // since Robolectric records started services without running them.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DeftService.class, started).create().startCommand(0, 1);
        TestData.idle();
        // Lists DeftService as running in ActivityManager, so the second Home start is expected to
        // find it and start nothing.
        TestData.serviceRunning(DeftService.class);
        HomeTest.startHome(null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The energy timestamp the service stored on start; entries keyed at or before it count as
        // old and must not be posted.
        long since = lastNotificationTimestampSetDataHelper.getAllastNotificationsTime().get(0).getEnergyTimeStamp();

        // Five seconds before the stored time, so skipped; the lock entry after it is skipped too,
        // as lock is unsubscribed.
        TestData.ref("notification/energy/" + uid + "/" + (since - 5000)).setValue("before the service started");
        TestData.ref("notification/lock/" + uid + "/" + (since + 5000)).setValue("lock, not subscribed");
        TestData.ref("notification/energy/" + uid + "/" + (since + 5000)).setValue("2 kWh today");
        TestData.ref("notification/Information/" + uid + "/" + (since + 6000)).setValue("Tab updated");
        TestData.ref("notification/energy/" + uid + "/" + (since + 7000)).setValue("3 kWh today");
        TestData.idle();

        // Both energy notifications share one title, so the map keeps only one of them; it is used
        // just to find an energy notification and to confirm the Information one.
        Map<String, Notification> byTitle = new HashMap<>();
        for (Notification posted : notifications().getAllNotifications()) {
            byTitle.put(posted.extras.getString(Notification.EXTRA_TITLE), posted);
        }
        // Two energy entries and one Information entry give three notifications, so each energy
        // entry is posted on its own rather than replacing the other.
        assertEquals(3, notifications().size());
        assertTrue(byTitle.containsKey("Information Notification"));
        Notification energy = byTitle.get("Energy Notification");
        Intent open = shadowOf(energy.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // tab_no tells Home which tab to open; its value is not checked here.
        assertTrue(open.hasExtra("tab_no"));
        List<String> texts = new ArrayList<>();
        for (Notification posted : notifications().getAllNotifications()) {
            texts.add(posted.extras.getString(Notification.EXTRA_TEXT));
            // each one opens with its own entry, not the latest one's
            assertEquals(texts.get(texts.size() - 1), shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("data"));
        }
        assertTrue(texts.containsAll(Arrays.asList("2 kWh today", "3 kWh today", "Tab updated")));
        // The stored energy timestamp must advance to the newest posted entry, since+7000, so a
        // later start does not post these again.
        assertEquals(since + 7000, lastNotificationTimestampSetDataHelper.getAllastNotificationsTime().get(0).getEnergyTimeStamp());
    }

    @Test
    public void serviceRestartedWithNoUserSignedInDoesNotCrash() {
        // Signed out, so the service starts with no uid; it is also built with no intent.
        GlobalApplication.mAuth.signOut();
        Robolectric.buildService(DeftService.class).create().startCommand(0, 1);
        TestData.idle();
        // With no user there are no entries to read and nothing is posted.
        assertEquals(0, notifications().size());
    }

    @Test
    public void scenesAreListedAndTheirNotificationIsPostedAndItsActionsCancelIt() {
        // Two scenes, s1 and s2, each with a notification text; the list is expected to show them
        // in key order.
        TestData.ref("scene/" + uid + "/sceneDetails/s1/notificationDetails").setValue("Wake up scene?");
        TestData.ref("scene/" + uid + "/sceneDetails/s2/notificationDetails").setValue("Good night scene?");
        HomeActivity home = HomeTest.startHome(null);
        shadowOf(home).clickMenuItem(R.id.action_scenes);
        // The scenes menu item starts UserListofScenesActivity, which is then built from that
        // intent so it gets the same extras.
        Intent scenes = shadowOf(home).getNextStartedActivity();
        ActivityController<UserListofScenesActivity> controller = Robolectric.buildActivity(UserListofScenesActivity.class, scenes).setup();
        UserListofScenesActivity sceneList = controller.get();
        TestData.idle();
        RecyclerView list = (RecyclerView) sceneList.findViewById(R.id.recycler_view_user_all_scenes);
        TestData.layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Wake up scene?", text(list, 0));
        assertEquals("Good night scene?", text(list, 1));

        // one notification a scene; No cancels that scene's own
        assertEquals(2, notifications().size());
        // The first posted notification is the s1 scene; its actions are Yes at index 0 and No at
        // index 1.
        Notification scene = notifications().getAllNotifications().get(0);
        assertEquals("Wake up scene?", scene.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Yes", scene.actions[0].title);
        assertEquals("No", scene.actions[1].title);
        Intent no = shadowOf(scene.actions[1].actionIntent).getSavedIntent();
        // Robolectric does not fire PendingIntent broadcasts, so the No action's saved intent is
        // handed to the receiver directly.
        new NotificationBroadCastReceiver().onReceive(RuntimeEnvironment.getApplication(), no);
        assertEquals(1, notifications().size());
        assertEquals("Good night scene?", notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // once the list is closed, a scene the tab adds posts nothing
        controller.destroy();
        // Added after the scenes screen is destroyed, so this entry is expected to post nothing.
        TestData.ref("scene/" + uid + "/sceneDetails/s3/notificationDetails").setValue("Leave home scene?");
        TestData.idle();
        assertEquals(1, notifications().size());
    }
}
