/*
 * Robolectric tests of the switch to offline mode, in which SocketCommunicationService carries
 * appliance commands to the tab over a socket on the local Wi-Fi. Each test seeds room r1 with its
 * appliances; the helpers set the Wi-Fi state, cut the database connection so the screen offers
 * its GO OFFLINE snackbar and tap it, then find the service start that resulted. One test listens
 * on the tab's host and port from the app's resources and reads the lines the service sends.
 */
package com.elrilia.qtron.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;

import com.elrilia.qtron.android.Offline.SocketCommunicationService;
import com.elrilia.qtron.android.user.ApplianceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    private String uid;

    @Before
    public void seed() {
        uid = TestData.createAccount();
        TestData.seedRoom(uid, "r1", "Bedroom");
    }

    /** Wi-Fi on or off, and joined to a network or not. */
    private static void wifi(boolean enabled, boolean joined) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(enabled);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A network ID of -1 is how WifiInfo reports not being joined to any network; 3 is simply
        // some joined network.
        shadowOf(info).setNetworkId(joined ? 3 : -1);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** The phone loses its connection; the screen offers GO OFFLINE, which is tapped. */
    private static void goOffline(Activity screen) {
        // Losing the database connection is what makes the screen show its snackbar; idling lets
        // the snackbar appear before its action is clicked.
        GlobalApplication.firebaseDatabase.goOffline();
        TestData.idle();
        screen.findViewById(android.support.design.R.id.snackbar_action).performClick();
        TestData.idle();
    }

    /** The last start of the offline service, of all the services started. */
    private static Intent offlineServiceStart() {
        Intent found = null;
        // getNextStartedService removes each intent it returns, so this drains the whole queue and
        // a second call returns null until more services start.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(SocketCommunicationService.class.getName())) {
                found = started;
            }
        }
        return found;
    }

    @Test
    public void goOfflineStartsTheServiceAndMarksTheUserOffline() {
        wifi(true, true);
        HomeActivity home = HomeTest.startHome(null);
        goOffline(home);
        // Offline mode is recorded both in the database under userOffline/<uid> and in the
        // app-wide offlineModeFlag.
        assertEquals(true, TestData.value("userOffline/" + uid));
        assertTrue(GlobalApplication.offlineModeFlag);
        assertTrue(offlineServiceStart() != null);
    }

    @Test
    public void goOfflineWithWifiOffOrNoNetworkAsksForWifi() {
        wifi(false, false);
        HomeActivity home = HomeTest.startHome(null);
        goOffline(home);
        assertEquals("Please Enable the Wi-Fi", ShadowToast.getTextOfLatestToast());

        wifi(true, false);
        // Reconnecting first makes the next goOffline a fresh loss of connection, so the snackbar
        // is offered again.
        GlobalApplication.firebaseDatabase.goOnline();
        goOffline(home);
        assertEquals("Please connect to correct Wi-Fi", ShadowToast.getTextOfLatestToast());
        // Neither attempt may mark the user offline or start the offline service.
        assertNull(TestData.value("userOffline/" + uid));
        assertNull(offlineServiceStart());
    }

    @Test
    public void inOfflineModeAnApplianceTapReachesTheTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Listens where the service connects, with a backlog of one; the five-second timeouts make
        // a missing connection or line fail the test instead of hanging it.
        try (ServerSocket tab = new ServerSocket(Integer.parseInt(app.getString(R.string.tab_port)), 1, InetAddress.getByName(app.getString(R.string.tab_host)))) {
            tab.setSoTimeout(5000);
            wifi(true, true);
            HomeTest.startHome(null);
            RecyclerView tiles = ApplianceTest.openAppliances("r1");
            goOffline((ApplianceActivity) tiles.getContext());
            // Built from the recorded start intent because Robolectric does not run started
            // services itself.
            ServiceController<SocketCommunicationService> service = Robolectric.buildService(SocketCommunicationService.class, offlineServiceStart()).create();
            TestData.idle();
            try (Socket connection = tab.accept()) {
                connection.setSoTimeout(5000);
                BufferedReader lines = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

                ApplianceTest.tile(tiles, 0).findViewById(R.id.user_icon).performClick();
                TestData.idle();
                // Tile 0 is the Lamp a1 on slave 1, off in the seed, so the tap sends a toggle to
                // 1 as one text line naming its database path.
                assertEquals("rooms/" + uid + "/roomdetails/r1/1/appliance/a1/toggle=1", lines.readLine());

                service.destroy();
                // Destroying the service must close its socket, so the next read reaches end of
                // stream and returns null.
                assertNull(lines.readLine());
            }
        }
    }

    @Test
    public void missingTabIsReportedAsAnErrorWithoutACrash() throws Exception {
        // Nothing listens on the tab's address here, so the connection cannot be made.
        ServiceController<SocketCommunicationService> service = Robolectric.buildService(SocketCommunicationService.class).create();
        Object errors = null;
        // Polls up to 50 times, 100 ms apart, about five seconds in all, since the error entry is
        // waited for in real time; each read also idles the main looper.
        for (int i = 0; i < 50 && errors == null; i++) {
            Thread.sleep(100);
            errors = TestData.value("notification/error/" + uid);
        }
        assertTrue(errors != null);
        service.destroy();
    }
}
