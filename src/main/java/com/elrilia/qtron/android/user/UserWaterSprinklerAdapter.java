/*
 * Binds water sprinkler entries to cards showing a name, an id and an on/off icon, and lets a tap
 * request a toggle. A tap runs a Realtime Database transaction that writes 1 to
 * waterSprinkler/<uid>/waterSprinklerDetails/<id>/toggle. Whenever an entry binds with toggle
 * equal to 1, a cancelable loader is shown briefly. Whether a tap acts depends on the shared
 * GlobalApplication flags isCloudConnected, isMobileConnected, offlineModeFlag and
 * isWaterSprinklerClickable.
 */
package com.elrilia.qtron.android.user;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.leo.simplearcloader.SimpleArcDialog;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.model.WaterSprinklerDetails;

import java.util.List;

public class UserWaterSprinklerAdapter extends RecyclerView.Adapter<UserWaterSprinklerAdapter.ViewHolder> {

    /**
     * Used to build the setToggle loader and to show the failure toast.
     */
    Context context;
    /**
     * Overwritten by each setToggle call, so the transaction callbacks dismiss only the most
     * recently created loader.
     */
    SimpleArcDialog waitDialog;
    DatabaseReference localRef = GlobalApplication.firebaseRef;

    /**
     * Looks up each card's views once per inflated item, so rebinding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cvWaterSprinkler;
        public TextView tvWaterSprinklerName;
        public TextView tvSprinklerId;
        public ImageView userWaterSprinklerIcon;
        public RelativeLayout layout;
        public SwitchCompat userToggleBtn;

        public ViewHolder(View v) {
            super(v);
            //id define
            cvWaterSprinkler = (CardView) v.findViewById(R.id.card_view_water_sprinkler);
            tvWaterSprinklerName = (TextView) v.findViewById(R.id.tv_user_water_sprinkler_name);
            tvSprinklerId = (TextView) v.findViewById(R.id.sprinkler_id);
            userWaterSprinklerIcon = (ImageView) v.findViewById(R.id.user_wsp_icon);
            layout = (RelativeLayout) v.findViewById(R.id.layout);
        }
    }

    private List<WaterSprinklerDetails> detailsList;
    private int cardBackgroundColor;

    public UserWaterSprinklerAdapter(final List<WaterSprinklerDetails> waterSprinklerDetailsArrayList, Context context,
                                     int cardBackgroundColor) {
        this.context = context;
        // The caller's list is stored as given, so changes to it show up after the adapter is
        // notified.
        detailsList = waterSprinklerDetailsArrayList;
        this.cardBackgroundColor = cardBackgroundColor;
    }

    @Override
    public UserWaterSprinklerAdapter.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_water_sprinkler, parent, false);
        UserWaterSprinklerAdapter.ViewHolder vh = new UserWaterSprinklerAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(UserWaterSprinklerAdapter.ViewHolder holder, final int position) {
        // Captured as final so the click listener toggles the entry that was bound at this time.
        final WaterSprinklerDetails waterSprinklerDetails = detailsList.get(position);
        String s = detailsList.get(position).getWaterSprinklerName();
        holder.tvWaterSprinklerName.setText(s);

        holder.tvSprinklerId.setText(detailsList.get(position).getWaterSprinklerId());

        // isState picks the icon: true shows the "on" drawable and false the "off" drawable.
        if (detailsList.get(position).isState()) {
            holder.userWaterSprinklerIcon.setImageResource(getOnImageResourceId());
        } else {
            holder.userWaterSprinklerIcon.setImageResource(getOffImageResourceId());
        }
        // While the stored toggle is 1, every bind shows a loader that closes itself after 3500
        // ms; unlike the tap loader, this one can be cancelled with back.
        if (detailsList.get(position).isToggle() == 1) {
            final SimpleArcDialog waiDialog = new SimpleArcDialog(holder.itemView.getContext());
            waiDialog.setCanceledOnTouchOutside(false);
            waiDialog.setCancelable(true);
            waiDialog.show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (waiDialog != null) {
                        waiDialog.dismiss();
                    }
                }
            }, 3500);

        }

        holder.userWaterSprinklerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap acts only when both are online, or when the tab is online, the device is
                // offline and offline mode is on. Both paths also need isWaterSprinklerClickable;
                // in every other case the tap does nothing.
                if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                    if (GlobalApplication.isWaterSprinklerClickable) {

                        final SimpleArcDialog waiDialog = new SimpleArcDialog(v.getContext());
                        waiDialog.setCanceledOnTouchOutside(false);
                        waiDialog.setCancelable(false);
                        waiDialog.show();

                        // The tap shows its own non-cancelable loader, closed after 3000 ms, in
                        // addition to the one setToggle shows.
                        setToggle(waterSprinklerDetails);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                waiDialog.dismiss();
                            }
                        }, 3000);
                    }
                } else if (GlobalApplication.isCloudConnected && !GlobalApplication.isMobileConnected) {
                    if (GlobalApplication.offlineModeFlag) {
                        if (GlobalApplication.isWaterSprinklerClickable) {
                            final SimpleArcDialog waiDialog = new SimpleArcDialog(v.getContext());
                            waiDialog.setCanceledOnTouchOutside(false);
                            waiDialog.setCancelable(false);
                            waiDialog.show();

                            setToggle(waterSprinklerDetails);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    waiDialog.dismiss();
                                }
                            }, 3000);
                        }
                    }
                }
            }
        });

    }

    /**
     * Shows a cancelable loader, then runs the transaction on this sprinkler's toggle node under
     * the signed-in user.
     */
    public void setToggle(final WaterSprinklerDetails sprinklerObj) {
        waitDialog = new SimpleArcDialog(context);
        waitDialog.setCanceledOnTouchOutside(true);
        waitDialog.setCancelable(true);
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
        try {

            DatabaseReference ref = GlobalApplication.firebaseRef.child("waterSprinkler")
                    .child(GlobalApplication.mAuth.getCurrentUser().getUid())
                    .child("waterSprinklerDetails")
                    .child(sprinklerObj.getWaterSprinklerId())
                    .child("toggle");

            ref.runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    // Sets 1 without reading the current value, so a retried or repeated
                    // transaction still ends with 1. The loader closes as soon as the transaction
                    // function runs.
                    mutableData.setValue(1);
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                    // Closes the loader again in case it is still open, and toasts the database
                    // error message if the write failed.
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    if (databaseError != null) {
                        Toast.makeText(context, "The toggle failed: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    //Water sprinkler icons
    public int getOnImageResourceId() {
        // Drawable for a sprinkler whose state is on; getOffImageResourceId gives the one for off.
        return R.drawable.water_sprinkler_on;
    }

    public int getOffImageResourceId() {
        return R.drawable.water_sprinkler_off;
    }

    @Override
    public int getItemCount() {
        // The item count follows the stored list's current size.
        return detailsList.size();
    }
}
