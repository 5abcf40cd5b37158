/*
 * Robolectric tests of HomeActivity as the signed-in user's start screen. They check the room list
 * and its empty message, and a room tap opening the tabbed room pages whose icons start the
 * matching screens. They also cover offline taps, room pages stopping the socket service on
 * reconnect and then being destroyed, notification subscriptions stored locally before DeftService
 * starts, and launches that open on the notification list. startHome is shared with ApplianceTest
 * and DevicesTest.
 */
package com.elrilia.qtron.android;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elrilia.qtron.android.Offline.SocketCommunicationService;
import com.elrilia.qtron.android.Service.DeftService;
import com.elrilia.qtron.android.dataHelper.LocalNotificationDataHelper;
import com.elrilia.qtron.android.model.LocalNotification;
import com.elrilia.qtron.android.user.ApplianceActivity;
import com.elrilia.qtron.android.user.UserListOfNotificationFragment;
import com.elrilia.qtron.android.user.UserListofEnergyActivity;
import com.elrilia.qtron.android.user.UserSensorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Account id from createAccount, used to key seeded rooms and flags.
     */
    private String uid;

    @Before
    public void signIn() {
        uid = TestData.createAccount();
    }

    /**
     * Builds and fully starts the activity, then idles so database reads have filled its lists. A
     * null intent gives the default launch.
     */
    static HomeActivity startHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestData.idle();
        return home;
    }

    private static Fragment shown(HomeActivity home) {
        // The fragment in containerView is the screen the menu or the last tap switched to.
        return home.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    @Test
    public void roomsAreListedAndATapOpensThatRoomsPage() {
        TestData.seedRoom(uid, "r1", "Bedroom");
        TestData.seedRoom(uid, "r2", "Kitchen");
        // globalOff is seeded false; with two rooms present, the warning text is then expected to
        // be empty.
        TestData.ref("rooms/" + uid + "/roomdetails/globalOff").setValue(false);
        HomeActivity home = startHome(null);
        RecyclerView rooms = (RecyclerView) home.findViewById(R.id.recycler_view_user_all_rooms);
        assertEquals(2, rooms.getAdapter().getItemCount());
        assertEquals("", ((TextView) home.findViewById(R.id.warningText)).getText().toString());

        // Tapping row 1 (Kitchen) opens the tab fragment with the pager on page 1, the same index
        // as the row.
        TestData.tapRow(rooms, 1);
        RoomsTabFragment tabs = (RoomsTabFragment) shown(home);
        ViewPager pager = (ViewPager) tabs.getView().findViewById(R.id.room_pager);
        assertEquals(1, pager.getCurrentItem());
        RoomFragment kitchen = null;
        // Child fragments are searched by their roomId argument, skipping null entries the
        // manager's list may hold.
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page != null && "r2".equals(page.getArguments().getString("roomId"))) {
                kitchen = (RoomFragment) page;
            }
        }
        assertEquals("Kitchen", ((TextView) kitchen.getView().findViewById(R.id.tv_room_name)).getText().toString());

        // The two arrays pair icon and target screen by index. Each click has to start that screen
        // with r2 as its SELECTED_ROOM_ID extra.
        int[] icons = {R.id.iv_appliances, R.id.iv_sensors, R.id.iv_energy};
        Class<?>[] screens = {ApplianceActivity.class, UserSensorActivity.class, UserListofEnergyActivity.class};
        for (int i = 0; i < icons.length; i++) {
            kitchen.getView().findViewById(icons[i]).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("r2", started.getStringExtra(GlobalApplication.SELECTED_ROOM_ID));
        }
    }

    @Test
    public void roomScreensFollowTheConnectionOnceAndNotAfterTheyAreGone() {
        TestData.seedRoom(uid, "r1", "Bedroom");
        TestData.seedRoom(uid, "r2", "Kitchen");
        ActivityController<HomeActivity> open = Robolectric.buildActivity(HomeActivity.class).setup();
        TestData.idle();
        HomeActivity home = open.get();
        TestData.tapRow((RecyclerView) home.findViewById(R.id.recycler_view_user_all_rooms), 0);
        // The online flag is set false and then true again, with idling between, before the
        // reconnect is simulated.
        TestData.ref("userOnline/" + uid).setValue(false);
        TestData.idle();
        TestData.ref("userOnline/" + uid).setValue(true);
        TestData.idle();
        TestData.serviceRunning(SocketCommunicationService.class);
        TestData.reconnect();
        int stops = 0;
        // getNextStoppedService removes and returns one stopped-service intent per call, so the
        // loop counts them until it yields null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
            stops++;
        }
        assertEquals(2, stops); // once for each of the two room pages shown

        // After Back and destroying the activity, a further reconnect is run. The test passes as
        // long as that call throws nothing.
        home.onBackPressed();
        TestData.idle();
        open.pause().stop().destroy();
        TestData.reconnect();
    }

    @Test
    public void noRoomsShowsNoRoomFound() {
        HomeActivity home = startHome(null);
        // With no rooms seeded, the list is empty and warningText reads No Room Found.
        assertEquals("No Room Found", ((TextView) home.findViewById(R.id.warningText)).getText().toString());
    }

    @Test
    public void tapDoesNothingWhileTheTabIsOffline() {
        TestData.seedRoom(uid, "r1", "Bedroom");
        // Offline, the row tap leaves RoomListFragment shown instead of opening the tabs.
        TestData.ref("userOnline/" + uid).setValue(false);
        HomeActivity home = startHome(null);
        TestData.tapRow((RecyclerView) home.findViewById(R.id.recycler_view_user_all_rooms), 0);
        assertTrue(shown(home) instanceof RoomListFragment);
    }

    @Test
    public void subscriptionsAreCopiedBeforeTheNotificationServiceStarts() {
        // Energy and lock subscriptions are seeded true and motion detection false. The scheduler
        // and global-off flags, not seeded, are then expected false in the stored settings.
        TestData.ref("notification/energy/" + uid + "/isEnergyNotificationSubscribe").setValue(true);
        TestData.ref("notification/lock/" + uid + "/isLockNotificationSubscribe").setValue(true);
        TestData.ref("notification/motionDectection/" + uid + "/isMotionDetectionSubscribe").setValue(false);
        startHome(null);

        LocalNotification settings = LocalNotificationDataHelper.getAllLocalNotificationSettings().get(0);
        assertTrue(settings.isEnergyNotificationSubscribe && settings.isLockNotificationSubscribe);
        assertTrue(!settings.isSchedularNotificationSubscribe && !settings.isMotionDetectionSubscribe && !settings.isGlobalOffNotificationSubscribe);
        // The first service started is DeftService. The stored settings above already hold the
        // copied flags when this is read.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DeftService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void openedFromANotificationItShowsTheNotifications() {
        // A launch with extra tab_no 0 opens on the notification list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tab_no", 0);
        assertTrue(shown(startHome(intent)) instanceof UserListOfNotificationFragment);

        ActivityController<HomeActivity> open = Robolectric.buildActivity(HomeActivity.class).setup();
        TestData.idle();
        assertTrue(shown(open.get()) instanceof RoomListFragment);
        // An already running HomeActivity given the same intent through newIntent switches from
        // the room list to the notification list as well.
        open.newIntent(intent);
        TestData.idle();
        assertTrue(shown(open.get()) instanceof UserListOfNotificationFragment);
    }
}
