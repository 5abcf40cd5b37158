package com.elrilia.qtron.android.user;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.model.Sensor;
import com.elrilia.qtron.android.model.State;

import java.util.List;

public class UserSensorAdapter extends RecyclerView.Adapter<UserSensorAdapter.ViewHolder> {
    private List<Sensor> sensorList;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSensorName;
        public TextView tvSensorState;

        public ViewHolder(View v) {
            super(v);
            tvSensorName = (TextView) v.findViewById(R.id.tv_name);
            tvSensorState = (TextView) v.findViewById(R.id.tv_state);
        }
    }

    public UserSensorAdapter(List<Sensor> sensorList) {
        this.sensorList = sensorList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sensor sensor = sensorList.get(position);
        holder.tvSensorName.setText(sensor.getSensorName());
        holder.tvSensorState.setText(sensor.isState() ? State.STATE_ON : State.STATE_OFF);
    }

    @Override
    public int getItemCount() {
        return sensorList.size();
    }
}
