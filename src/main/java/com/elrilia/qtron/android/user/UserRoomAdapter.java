/*
 * Shows each room with its name on the first line and its room type on the second. The rows have
 * no click handling.
 */
package com.elrilia.qtron.android.user;

import android.content.Context;

import com.elrilia.qtron.android.model.RoomDetails;

import java.util.List;

public class UserRoomAdapter extends UserListItemAdapter<RoomDetails> {

    public UserRoomAdapter(List<RoomDetails> roomList, Context context) {
        super(roomList);
    }

    @Override
    protected void bind(ViewHolder holder, RoomDetails room) {
        holder.tvName.setText(room.getRoomName());
        holder.tvState.setText(room.getRoomType());
    }
}
