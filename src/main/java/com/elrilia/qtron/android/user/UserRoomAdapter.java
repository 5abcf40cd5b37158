package com.elrilia.qtron.android.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.model.RoomDetails;

import java.util.List;

public class UserRoomAdapter extends RecyclerView.Adapter<UserRoomAdapter.ViewHolder> {
    private List<RoomDetails> roomList;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvRoomName;
        public TextView tvRoomType;

        public ViewHolder(View v) {
            super(v);
            tvRoomName = (TextView) v.findViewById(R.id.tv_name);
            tvRoomType = (TextView) v.findViewById(R.id.tv_state);
        }
    }

    public UserRoomAdapter(List<RoomDetails> roomList, Context context) {
        this.roomList = roomList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvRoomName.setText(roomList.get(position).getRoomName());
        holder.tvRoomType.setText(roomList.get(position).getRoomType());
    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }
}
