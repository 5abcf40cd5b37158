package com.elrilia.qtron.android.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilia.qtron.android.CommonMethods;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.model.CurtainDetails;
import com.elrilia.qtron.android.model.State;

import java.util.List;

public class UserCurtainAdapter extends RecyclerView.Adapter<UserCurtainAdapter.ViewHolder> {
    private List<CurtainDetails> curtains;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCurtainName;
        public TextView tvCurtainState;

        public ViewHolder(View v) {
            super(v);
            tvCurtainName = (TextView) v.findViewById(R.id.tv_name);
            tvCurtainState = (TextView) v.findViewById(R.id.tv_state);
        }
    }

    public UserCurtainAdapter(List<CurtainDetails> curtains, Context context) {
        this.curtains = curtains;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CurtainDetails curtain = curtains.get(position);
        holder.tvCurtainName.setText(curtain.getCurtainName());
        holder.tvCurtainState.setText(curtain.isState() ? State.STATE_ON : State.STATE_OFF);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonMethods.isSwitchAllowed(GlobalApplication.isCurtainClickable)) {
                    CommonMethods.setToggle(GlobalApplication.firebaseRef.child("curtain").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                            .child("roomdetails").child(curtain.getRoomId()).child("curtainDetails").child(curtain.getCurtainId()).child("toggle"));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return curtains.size();
    }
}
