package com.elrilia.qtron.android.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.model.NotificationDetails;

import java.util.List;

public class UserNotificationAdapter extends RecyclerView.Adapter<UserNotificationAdapter.ViewHolder> {
    private Context context;
    private List<NotificationDetails> notificationList;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDateTime;
        public TextView tvContent;

        public ViewHolder(View v) {
            super(v);
            tvDateTime = (TextView) v.findViewById(R.id.tv_state);
            tvContent = (TextView) v.findViewById(R.id.tv_name);
        }
    }

    public UserNotificationAdapter(Context context, List<NotificationDetails> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvDateTime.setText(notificationList.get(position).getNotificationDateTime());
        holder.tvContent.setText(notificationList.get(position).getNotificationContent());
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }
}
