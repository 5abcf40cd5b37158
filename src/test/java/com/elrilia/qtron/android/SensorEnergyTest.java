/*
 * Robolectric tests of a room's sensor list and the user's energy readings list, each opened the
 * way the room screen opens it, with r1 as the selected room. Data is written under
 * rooms/<uid>/roomdetails/<room>/sensors and notification/energy/<uid>, and rows are read after
 * laying the list out. An empty sensor list leaves the list with no adapter and shows a message,
 * while an empty energy list keeps an adapter with no rows.
 */
package com.elrilia.qtron.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrilia.qtron.android.user.UserListofEnergyActivity;
import com.elrilia.qtron.android.user.UserSensorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SensorEnergyTest {
    private String uid;

    @Before
    public void seed() {
        uid = TestData.createAccount();
        TestData.seedRoom(uid, "r1", "Bedroom");
    }

    /** Opens the screen as RoomFragment does, for room r1. */
    private static <T extends Activity> T open(Class<T> screen) {
        // The screens read the room from the SELECTED_ROOM_ID extra; idling lets their database
        // reads arrive before the caller looks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(GlobalApplication.SELECTED_ROOM_ID, "r1");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestData.idle();
        return activity;
    }

    /**
     * Lays the list out before each read so a holder exists for the position, even after the data
     * has changed.
     */
    private static String row(RecyclerView list, int position, int textId) {
        TestData.layout(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    @Test
    public void sensorsOfTheRoomAreListed() {
        TestData.ref("rooms/" + uid + "/roomdetails/r1/sensors/1/s1").setValue(TestData.map("sensorName", "Motion", "state", true, "sensorTypeId", 2));
        // Sensor s2 sits in room r2, so only Motion in r1 is expected.
        TestData.ref("rooms/" + uid + "/roomdetails/r2/sensors/1/s2").setValue(TestData.map("sensorName", "Smoke", "state", false, "sensorTypeId", 3));
        UserSensorActivity activity = open(UserSensorActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_user_sensor);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Motion", row(list, 0, R.id.tv_name));
        // A true state is shown as ON.
        assertEquals("ON", row(list, 0, R.id.tv_state));
        assertEquals(View.GONE, activity.findViewById(R.id.msg_tv).getVisibility());

        // Removing the room's sensors while the screen is open must switch it to the message and
        // detach the adapter.
        TestData.ref("rooms/" + uid + "/roomdetails/r1/sensors").setValue(null);
        TestData.idle();
        assertEquals("No Senser found", ((TextView) activity.findViewById(R.id.msg_tv)).getText().toString());
        assertNull(list.getAdapter());
    }

    @Test
    public void roomWithoutSensorsSaysSo() {
        UserSensorActivity activity = open(UserSensorActivity.class);
        assertEquals("No Senser found", ((TextView) activity.findViewById(R.id.msg_tv)).getText().toString());
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view_user_sensor)).getAdapter());
    }

    @Test
    public void energyReadingsAreListedNewestFirst() {
        TestData.ref("notification/energy/" + uid).setValue(TestData.map("isEnergyNotificationSubscribe", true,
                "1700000000000", "10 kWh", "1700000100000", "12 kWh"));
        // An entry of another uid, which must not be listed.
        TestData.ref("notification/energy/someoneElse/1700000200000").setValue("99 kWh");
        UserListofEnergyActivity activity = open(UserListofEnergyActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_user_energy);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("12 kWh", row(list, 0, R.id.tv_name));
        // The state column shows the key's timestamp as Date.toString() gives it in the default
        // time zone, so the test builds the same string rather than a fixed one.
        assertEquals(new java.util.Date(1700000100000L).toString(), row(list, 0, R.id.tv_state));
        assertEquals("10 kWh", row(list, 1, R.id.tv_name));
        assertEquals(View.GONE, activity.findViewById(R.id.msg_tv).getVisibility());
    }

    @Test
    public void noEnergyReadingsSaysSo() {
        UserListofEnergyActivity activity = open(UserListofEnergyActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msg_tv).getVisibility());
        // Unlike the sensor screen, an adapter is set even when there are no rows.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view_user_energy)).getAdapter().getItemCount());
    }
}
