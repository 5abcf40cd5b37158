/*
 * Lists curtains as name-and-state rows. A row tap writes a toggle request into the signed-in
 * user's curtain node, but only when CommonMethods.isSwitchAllowed passes for the shared
 * GlobalApplication.isCurtainClickable flag.
 */
package com.elrilia.qtron.android.user;

import android.content.Context;
import android.view.View;

import com.elrilia.qtron.android.CommonMethods;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.model.CurtainDetails;
import com.elrilia.qtron.android.model.State;

import java.util.List;

public class UserCurtainAdapter extends UserListItemAdapter<CurtainDetails> {

    public UserCurtainAdapter(List<CurtainDetails> curtains, Context context) {
        super(curtains);
    }

    @Override
    protected void bind(ViewHolder holder, final CurtainDetails curtain) {
        holder.tvName.setText(curtain.getCurtainName());
        holder.tvState.setText(curtain.isState() ? State.STATE_ON : State.STATE_OFF);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonMethods.isSwitchAllowed(GlobalApplication.isCurtainClickable)) {
                    // The path is
                    // curtain/<uid>/roomdetails/<roomId>/curtainDetails/<curtainId>/toggle.
                    // getCurrentUser() has to be non-null at tap time, so a signed-in user is a
                    // precondition.
                    CommonMethods.setToggle(GlobalApplication.firebaseRef.child("curtain").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                            .child("roomdetails").child(curtain.getRoomId()).child("curtainDetails").child(curtain.getCurtainId()).child("toggle"));
                }
            }
        });
    }
}
