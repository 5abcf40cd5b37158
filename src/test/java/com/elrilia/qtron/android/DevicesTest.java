/*
 * Robolectric tests of the curtain, lock and water-sprinkler lists opened from HomeActivity's
 * menu. Setup signs in, marks the tab online and seeds one device of each kind with toggle 0. Each
 * tap test can then check that its toggle node becomes 1, and the offline test that it stays 0.
 * Other tests cover the empty-list messages and wait dialogs, and sprinkler wait dialogs closing
 * within four seconds of looper time. One more checks that after every list is left with Back, a
 * reconnect still leaves the room list shown.
 */
package com.elrilia.qtron.android;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrilia.qtron.android.Offline.SocketCommunicationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * Account id from createAccount, used as the key in every seeded path.
     */
    private String uid;

    @Before
    public void signIn() {
        uid = TestData.createAccount();
        // Taps write only while this flag is true; tapWritesNothingWhileTheTabIsOffline sets it
        // false again.
        TestData.ref("userOnline/" + uid).setValue(true);
        // Curtains sit under a room as well as the user, so the adapter's write path includes
        // roomdetails/r1.
        TestData.ref("curtain/" + uid + "/roomdetails/r1/curtainDetails/c1").setValue(TestData.map(
                "curtainName", "Window", "curtainId", "c1", "roomId", "r1", "state", false, "toggle", 0));
        TestData.ref("Locks/" + uid + "/lockDetails/l1").setValue(TestData.map("lockName", "Front door", "lockId", "l1", "lockState", true, "lockToggle", 0));
        TestData.ref("waterSprinkler/" + uid + "/waterSprinklerDetails/w1").setValue(TestData.map("waterSprinklerName", "Lawn",
                "waterSprinklerId", "w1", "roomId", "r1", "roomName", "Garden", "slaveId", "1", "toggle", 0, "state", false));
    }

    /** Opens the list from HomeActivity's menu and lays it out. */
    private static View openFromMenu(int menuItem) {
        // Each call starts a fresh HomeActivity, switches to the chosen list, and lays out the
        // fragment's view so its list has a size.
        HomeActivity home = HomeTest.startHome(null);
        shadowOf(home).clickMenuItem(menuItem);
        TestData.idle();
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.containerView);
        TestData.layout(fragment.getView());
        return fragment.getView();
    }

    private static View firstRow(View screen, int listId) {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        // Laying out the list itself creates the holder for position 0 that the tests read and
        // tap.
        TestData.layout(list);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void curtainIsListedAndATapWritesToggle() {
        TestData.ref("curtain/" + uid + "/roomdetails/r1/allOff").setValue(false);
        View row = firstRow(openFromMenu(R.id.action_curtains), R.id.recycler_view_user_all_curtains);
        assertEquals("Window", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The curtain's seeded state false shows as OFF.
        assertEquals("OFF", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        row.performClick();
        TestData.idle();
        assertEquals(1L, TestData.value("curtain/" + uid + "/roomdetails/r1/curtainDetails/c1/toggle"));
    }

    @Test
    public void lockIsListedAndATapWritesLockToggle() {
        View row = firstRow(openFromMenu(R.id.action_locks), R.id.recycler_view_user_all_locks);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // lockState true shows as LOCKED.
        assertEquals("LOCKED", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        row.performClick();
        TestData.idle();
        assertEquals(1L, TestData.value("Locks/" + uid + "/lockDetails/l1/lockToggle"));
    }

    @Test
    public void sprinklerIsListedAndATapWritesToggle() {
        View row = firstRow(openFromMenu(R.id.action_water_sprinklers), R.id.recycler_view_user_all_water_sprinkler);
        assertEquals("Lawn", ((TextView) row.findViewById(R.id.tv_user_water_sprinkler_name)).getText().toString());
        // Sprinkler rows switch from their icon, not from a tap on the whole row.
        row.findViewById(R.id.user_wsp_icon).performClick();
        TestData.idle();
        assertEquals(1L, TestData.value("waterSprinkler/" + uid + "/waterSprinklerDetails/w1/toggle"));
    }

    @Test
    public void emptyListsSaySoAndCloseTheWaitDialog() {
        // Removing each device node leaves all three lists empty. The sprinkler and curtain lists
        // must close their wait dialogs, and the curtain and lock lists show their subscription
        // messages, whose wording is checked character for character.
        TestData.ref("curtain/" + uid).setValue(null);
        TestData.ref("Locks/" + uid).setValue(null);
        TestData.ref("waterSprinkler/" + uid).setValue(null);
        openFromMenu(R.id.action_water_sprinklers);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View curtains = openFromMenu(R.id.action_curtains);
        assertEquals("You Have Not Subscribed Curtains. Please Contact Us.", ((TextView) curtains.findViewById(R.id.txt_curtain)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View locks = openFromMenu(R.id.action_locks);
        assertEquals("You Have Not Subscribe Locks.lease Contact Us.", ((TextView) locks.findViewById(R.id.txt_lock)).getText().toString());
    }

    @Test
    public void waitDialogsOfSprinklersBeingSwitchedAllClose() {
        // Two sprinklers carry toggle 1 when the list opens: w1 raised from 0 and the added w2.
        TestData.ref("waterSprinkler/" + uid + "/waterSprinklerDetails/w1/toggle").setValue(1);
        TestData.ref("waterSprinkler/" + uid + "/waterSprinklerDetails/w2").setValue(TestData.map("waterSprinklerName", "Hedge",
                "waterSprinklerId", "w2", "roomId", "r1", "roomName", "Garden", "slaveId", "1", "toggle", 1, "state", true));
        firstRow(openFromMenu(R.id.action_water_sprinklers), R.id.recycler_view_user_all_water_sprinkler);
        // idleFor runs every main-looper task due within four seconds, so delayed dismissals run
        // before every dialog shown so far is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void listsLeftWithBackNoLongerFollowTheConnection() {
        HomeActivity home = HomeTest.startHome(null);
        // Each list is opened from the menu and left with Back, idling after both steps so the
        // fragment transactions complete.
        int[] lists = {R.id.action_curtains, R.id.action_locks, R.id.action_water_sprinklers, R.id.action_shortcuts, R.id.action_notifications};
        for (int list : lists) {
            shadowOf(home).clickMenuItem(list);
            TestData.idle();
            home.onBackPressed();
            TestData.idle();
        }
        // With the socket service marked running, the reconnect has to leave the room list as the
        // shown fragment.
        TestData.serviceRunning(SocketCommunicationService.class);
        TestData.reconnect();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof RoomListFragment);
    }

    @Test
    public void tapWritesNothingWhileTheTabIsOffline() {
        TestData.ref("userOnline/" + uid).setValue(false);
        // Both rows are tapped while offline, and the toggles keep their seeded 0.
        firstRow(openFromMenu(R.id.action_curtains), R.id.recycler_view_user_all_curtains).performClick();
        firstRow(openFromMenu(R.id.action_locks), R.id.recycler_view_user_all_locks).performClick();
        TestData.idle();
        assertEquals(0L, TestData.value("curtain/" + uid + "/roomdetails/r1/curtainDetails/c1/toggle"));
        assertEquals(0L, TestData.value("Locks/" + uid + "/lockDetails/l1/lockToggle"));
    }
}
