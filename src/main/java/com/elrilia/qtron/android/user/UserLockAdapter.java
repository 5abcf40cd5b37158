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
import com.elrilia.qtron.android.model.LockDetails;

import java.util.List;

public class UserLockAdapter extends RecyclerView.Adapter<UserLockAdapter.ViewHolder> {
    private Context context;
    private List<LockDetails> lockDetailsList;
    private int cardBackgroundColor;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLockName;
        public TextView tvLockState;

        public ViewHolder(View v) {
            super(v);
            tvLockName = (TextView) v.findViewById(R.id.tv_name);
            tvLockState = (TextView) v.findViewById(R.id.tv_state);
        }
    }

    public UserLockAdapter(Context context, List<LockDetails> lockDetailsList, int cardBackgroundColor) {
        this.context = context;
        this.lockDetailsList = lockDetailsList;
        this.cardBackgroundColor = cardBackgroundColor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LockDetails lock = lockDetailsList.get(position);
        holder.itemView.setBackgroundColor(cardBackgroundColor);
        holder.tvLockName.setText(lock.getLockName());
        holder.tvLockState.setText(lock.isLockState() ? "LOCKED" : "UNLOCKED");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonMethods.isSwitchAllowed(GlobalApplication.isLockClickable)) {
                    CommonMethods.setToggle(GlobalApplication.firebaseRef.child("Locks").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                            .child("lockDetails").child(lock.getLockId()).child("lockToggle"));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lockDetailsList.size();
    }
}
