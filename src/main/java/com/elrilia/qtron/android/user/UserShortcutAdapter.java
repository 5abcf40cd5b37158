/*
 * Reuses the appliance tiles for shortcuts, passing a callback that does nothing. Only the
 * context-menu title is changed, to Delete Shortcut, which ApplianceTest checks on the shortcut
 * list.
 */
package com.elrilia.qtron.android.user;

import android.content.Context;

import com.elrilia.qtron.android.model.RoomAppliance;

import java.util.List;

/**
 * The shortcut tiles: appliance tiles whose menu deletes the shortcut.
 */
public class UserShortcutAdapter extends UserApplianceAdapter {
    public UserShortcutAdapter(List<RoomAppliance> appliances, Context context) {
        super(appliances, context, new AdapterCallback() {
            @Override
            public void onMethodCallback(boolean status) {
            }
        });
        menuTitle = "Delete Shortcut";
    }
}
