/*
 * Lists locks as rows showing LOCKED or UNLOCKED, painted in the card colour given at
 * construction. A tap writes a lockToggle request under Locks/<uid>/lockDetails/<lockId> when
 * isSwitchAllowed passes for GlobalApplication.isLockClickable.
 */
package com.elrilia.qtron.android.user;

import android.content.Context;
import android.view.View;

import com.elrilia.qtron.android.CommonMethods;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.model.LockDetails;

import java.util.List;

public class UserLockAdapter extends UserListItemAdapter<LockDetails> {
    private int cardBackgroundColor;

    public UserLockAdapter(Context context, List<LockDetails> lockDetailsList, int cardBackgroundColor) {
        super(lockDetailsList);
        this.cardBackgroundColor = cardBackgroundColor;
    }

    @Override
    protected void bind(ViewHolder holder, final LockDetails lock) {
        // The colour is set again on each bind because holders are recycled between rows.
        holder.itemView.setBackgroundColor(cardBackgroundColor);
        holder.tvName.setText(lock.getLockName());
        holder.tvState.setText(lock.isLockState() ? "LOCKED" : "UNLOCKED");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonMethods.isSwitchAllowed(GlobalApplication.isLockClickable)) {
                    // A signed-in user is required here, since the uid comes from getCurrentUser()
                    // at tap time.
                    CommonMethods.setToggle(GlobalApplication.firebaseRef.child("Locks").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                            .child("lockDetails").child(lock.getLockId()).child("lockToggle"));
                }
            }
        });
    }
}
