/*
 * Shows each sensor's name and maps its boolean state to State's on or off label. The rows have no
 * click handling.
 */
package com.elrilia.qtron.android.user;

import com.elrilia.qtron.android.model.Sensor;
import com.elrilia.qtron.android.model.State;

import java.util.List;

public class UserSensorAdapter extends UserListItemAdapter<Sensor> {

    public UserSensorAdapter(List<Sensor> sensorList) {
        super(sensorList);
    }

    @Override
    protected void bind(ViewHolder holder, Sensor sensor) {
        holder.tvName.setText(sensor.getSensorName());
        holder.tvState.setText(sensor.isState() ? State.STATE_ON : State.STATE_OFF);
    }
}
