/*
 * Robolectric tests of the appliance screen for one seeded room. Before each test, an account is
 * created and room r1 is seeded through TestData. Each test then opens ApplianceActivity and reads
 * the tiles and the database values they write. The tests cover tile rendering and the switch
 * write, a room with no data, the dim dialog for on and off appliances, an offline tab, and a
 * shortcut's round trip through HomeActivity's shortcut list. Writes are read back only after
 * TestData.idle so that queued callbacks have run.
 */
package com.elrilia.qtron.android;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.elrilia.qtron.android.dataHelper.ShortcutDataHelper;
import com.elrilia.qtron.android.model.Shortcut;
import com.elrilia.qtron.android.user.ApplianceActivity;
import com.elrilia.qtron.android.user.ShortcutFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplianceTest {
    /**
     * Account id from createAccount; every database path in these tests is keyed by it.
     */
    private String uid;

    @Before
    public void seed() {
        uid = TestData.createAccount();
        TestData.seedRoom(uid, "r1", "Bedroom");
    }

    /** ApplianceActivity as RoomFragment opens it, with its tiles laid out. */
    static RecyclerView openAppliances(String roomId) {
        // The room id travels as the SELECTED_ROOM_ID extra, the same one HomeTest checks on the
        // intents the room page starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplianceActivity.class).putExtra(GlobalApplication.SELECTED_ROOM_ID, roomId);
        // setup takes the activity through create, start and resume. The idle that follows lets
        // posted database callbacks fill the adapter before the list is looked up.
        ApplianceActivity activity = Robolectric.buildActivity(ApplianceActivity.class, intent).setup().get();
        TestData.idle();
        RecyclerView tiles = (RecyclerView) activity.findViewById(R.id.recycler_view_user_appliance);
        // Layout makes the RecyclerView create and bind holders, so
        // findViewHolderForAdapterPosition can find them.
        TestData.layout(tiles);
        return tiles;
    }

    static View tile(RecyclerView tiles, int position) {
        // The lookup gives null for a position with no bound holder, so this throws unless the
        // list was laid out first.
        return tiles.findViewHolderForAdapterPosition(position).itemView;
    }

    private Object applianceValue(String slaveAndId, String key) {
        // Turns slave:id into a path. For example, "1:a1" with key toggle becomes
        // rooms/<uid>/roomdetails/r1/1/appliance/a1/toggle.
        return TestData.value("rooms/" + uid + "/roomdetails/r1/" + slaveAndId.replace(":", "/appliance/") + "/" + key);
    }

    private static MenuItem contextMenuItem(View tile) {
        // Builds the context menu a long press would build, from the tile's rl_appliance_layout
        // view. Item 0 is the shortcut action in both the appliance list and the shortcut list.
        ContextMenuBuilder menu = new ContextMenuBuilder(tile.getContext());
        tile.findViewById(R.id.rl_appliance_layout).createContextMenu(menu);
        return menu.getItem(0);
    }

    @Test
    public void tilesShowTheAppliancesAndTheSwitchWritesToggle() {
        // Clearing a3's type makes its tile fall back to the sockets_off icon checked below.
        TestData.ref("rooms/" + uid + "/roomdetails/r1/2/appliance/a3/applianceType").setValue(null);
        RecyclerView tiles = openAppliances("r1");
        assertEquals(3, tiles.getAdapter().getItemCount());
        assertEquals("Lamp", ((TextView) tile(tiles, 0).findViewById(R.id.tv_name)).getText().toString());
        // Position 1 keeps a tile in the list, but its card is hidden.
        assertEquals(View.GONE, tile(tiles, 1).findViewById(R.id.card_appliance).getVisibility());
        assertEquals("Fan", ((TextView) tile(tiles, 2).findViewById(R.id.tv_name)).getText().toString());
        ImageView untyped = (ImageView) tile(tiles, 2).findViewById(R.id.appliance_icon);
        assertEquals(R.drawable.sockets_off, shadowOf(untyped.getDrawable()).getCreatedFromResId());

        // The Lamp is seeded with toggle 0, and a tap on its switch icon while online raises it to
        // 1.
        tile(tiles, 0).findViewById(R.id.user_icon).performClick();
        TestData.idle();
        assertEquals(1L, applianceValue("1:a1", "toggle"));

        // the tab fills the NA slot: its tile, bound before as hidden, shows the new appliance
        TestData.ref("rooms/" + uid + "/roomdetails/r1/1/appliance/a2/applianceName").setValue("Heater");
        TestData.idle();
        // Lays out again so the holder that was rebound after the name change is the one read.
        TestData.layout(tiles);
        assertEquals("Heater", ((TextView) tile(tiles, 1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, tile(tiles, 1).getVisibility());
    }

    @Test
    public void roomWithoutAppliancesClosesTheWaitDialog() {
        // Nothing is seeded under r9, yet the empty result still has to dismiss the wait dialog.
        openAppliances("r9");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dimValueOfAnApplianceThatIsOnWritesTheSeekBarValue() {
        RecyclerView tiles = openAppliances("r1");
        // The Fan (slave 2, a3) is on, so tapping its dim value opens the seek-bar dialog.
        tile(tiles, 2).findViewById(R.id.tv_dim_value).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.discrete_seek_bar_curtain);
        seekBar.setProgress(70);
        // onStopTrackingTouch is called directly, as lifting a finger would, because that is where
        // the value is written along with dimableToggle 1.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        TestData.idle();
        assertEquals(70L, applianceValue("2:a3", "dimableValue"));
        assertEquals(1L, applianceValue("2:a3", "dimableToggle"));
    }

    @Test
    public void dimValueOfAnApplianceThatIsOffAsksToSwitchItOn() {
        RecyclerView tiles = openAppliances("r1");
        tile(tiles, 0).findViewById(R.id.tv_dim_value).performClick();
        // The Lamp is off, so the dim tap only shows a toast naming it in capitals and leaves
        // dimableToggle unset.
        assertEquals("PLEASE SWITCH ON LAMP", ShadowToast.getTextOfLatestToast());
        assertNull(applianceValue("1:a1", "dimableToggle"));
    }

    @Test
    public void switchWritesNothingWhileTheTabIsOffline() {
        // The online flag is set false before the screen opens, so the switch tap leaves toggle at
        // its seeded 0.
        TestData.ref("userOnline/" + uid).setValue(false);
        RecyclerView tiles = openAppliances("r1");
        tile(tiles, 0).findViewById(R.id.user_icon).performClick();
        TestData.idle();
        assertEquals(0L, applianceValue("1:a1", "toggle"));
    }

    @Test
    public void shortcutIsCreatedListedAndDeleted() {
        RecyclerView tiles = openAppliances("r1");
        ApplianceActivity activity = (ApplianceActivity) tiles.getContext();
        // The appliance tile offers Create Shortcut. Selecting it stores a Shortcut holding the
        // appliance id and the account id through ShortcutDataHelper.
        MenuItem create = contextMenuItem(tile(tiles, 2));
        assertEquals("Create Shortcut", create.getTitle());
        activity.onContextItemSelected(create);
        Shortcut shortcut = ShortcutDataHelper.getAllShortcuts().get(0);
        assertEquals("a3", shortcut.applianceId);
        assertEquals(uid, shortcut.customerId);

        // The same shortcut then appears as the Fan tile in HomeActivity's shortcut list.
        HomeActivity home = HomeTest.startHome(null);
        shadowOf(home).clickMenuItem(R.id.action_shortcuts);
        TestData.idle();
        ShortcutFragment fragment = (ShortcutFragment) home.getSupportFragmentManager().findFragmentById(R.id.containerView);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view_user_shortcut);
        TestData.layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Fan", ((TextView) tile(list, 0).findViewById(R.id.tv_name)).getText().toString());

        MenuItem delete = contextMenuItem(tile(list, 0));
        assertEquals("Delete Shortcut", delete.getTitle());
        // Deleting it empties both the stored shortcuts and the adapter, and the list shows its No
        // Shortcuts message.
        fragment.onContextItemSelected(delete);
        assertEquals(0, ShortcutDataHelper.getAllShortcuts().size());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("No Shortcuts", ((TextView) fragment.getView().findViewById(R.id.msg_tv)).getText().toString());
    }
}
