/*
 * Static helpers shared by the tests, all working on GlobalApplication's auth and database objects
 * so the app and the tests see the same user and data. Writes go through ref, reads through value,
 * and nested values are built with map, appliance and seedRoom. Asynchronous results only arrive
 * when the main looper is run, so idle is called after writes and reads, and layout must run
 * before a RecyclerView's rows can be found.
 */
package com.elrilia.qtron.android;

import android.os.Looper;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Seeds the sign-in and database stand-ins, as the service's console would. */
public final class TestData {
    /**
     * Shared by every test, so createAccount always creates the same account.
     */
    public static final String EMAIL = "owner@qtron.test";
    public static final String PASSWORD = "secret1";

    /** Creates the account (which signs it in) and returns its uid. */
    public static String createAccount() {
        GlobalApplication.mAuth.createUserWithEmailAndPassword(EMAIL, PASSWORD);
        // The uid is read straight after the create call, so this relies on the account being
        // signed in without idling.
        return GlobalApplication.mAuth.getCurrentUser().getUid();
    }

    public static DatabaseReference ref(String path) {
        // Paths may contain slashes; child resolves them as nested keys under the app's root
        // reference.
        return GlobalApplication.firebaseRef.child(path);
    }

    /** The value stored at the path, read as the app reads it. */
    public static Object value(String path) {
        // A one-element array lets the anonymous listener hand back its value; it stays null if
        // nothing is stored, the read is cancelled, or the callback has not run by the time idle
        // returns.
        final Object[] value = new Object[1];
        ref(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments come in key, value pairs: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count
        // throws on the missing value, a non-String key throws on the cast, and a repeated key
        // keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static Map<String, Object> appliance(String roomId, String slaveId, String id, String name, boolean state, boolean dimmable) {
        // roomName is fixed at Bedroom whatever roomId is, dimableValue at 40 and toggle at 0.
        return map("applianceName", name, "applianceType", "Light", "applianceTypeId", "1", "roomId", roomId, "roomName", "Bedroom",
                "slaveId", slaveId, "id", id, "state", state, "dimmable", dimmable, "dimableValue", 40, "toggle", 0);
    }

    /** A room with its appliances on slaves 1 and 2, and the tab online. */
    public static void seedRoom(String uid, String roomId, String roomName) {
        // Appliances are grouped by slave ID under the keys 1 and 2 beside the room's own fields:
        // a1 and a2 on slave 1, a3 on slave 2.
        ref("rooms/" + uid + "/roomdetails/" + roomId).setValue(map("roomName", roomName, "roomType", "Bedroom", "roomId", roomId,
                "1", map("appliance", map("a1", appliance(roomId, "1", "a1", "Lamp", false, true),
                        "a2", appliance(roomId, "1", "a2", "NA", false, false))),
                "2", map("appliance", map("a3", appliance(roomId, "2", "a3", "Fan", true, true)))));
        ref("userOnline/" + uid).setValue(true);
    }

    /** Lays the list out and taps the row at the position, as a finger would. */
    public static void tapRow(android.support.v7.widget.RecyclerView list, int position) {
        layout(list);
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Aims at the centre of the row: a row at left 0 and width 480 is hit at x 240.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Down at time 0 and up at 50 ms at the same point read as a tap, not a drag or long
        // press.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static void layout(android.view.View view) {
        // Exact 480 by 1600 pixel specs give the view a fixed size, so a RecyclerView binds
        // holders for the rows that fit and findViewHolderForAdapterPosition can return them.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    /** Lists the service as running, as ActivityManager would while it runs. */
    public static void serviceRunning(Class<?> service) {
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        // Replaces the whole running-services list with this one service.
        running.service = new android.content.ComponentName(org.robolectric.RuntimeEnvironment.getApplication(), service);
        shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(running));
    }

    /** The phone loses its connection and gets it back. */
    public static void reconnect() {
        GlobalApplication.firebaseDatabase.goOffline();
        idle();
        GlobalApplication.firebaseDatabase.goOnline();
        idle();
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, which is where database and sign-in callbacks
        // are delivered in these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
