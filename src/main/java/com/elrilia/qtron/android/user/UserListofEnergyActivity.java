package com.elrilia.qtron.android.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.model.NotificationDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's energy readings, notification/energy/<uid>/<millis>, newest first.
 */
public class UserListofEnergyActivity extends AppCompatActivity {
    private RecyclerView rvEnergy;
    private TextView textView;
    private DatabaseReference energyRef;
    private ValueEventListener energyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_energy_list);
        textView = (TextView) findViewById(R.id.msg_tv);
        rvEnergy = (RecyclerView) findViewById(R.id.recycler_view_user_energy);
        rvEnergy.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rvEnergy.setLayoutManager(new LinearLayoutManager(this));
        final String uid = GlobalApplication.mAuth.getCurrentUser().getUid();
        energyRef = GlobalApplication.firebaseRef.child("notification").child("energy").child(uid);
        // Fires with the whole node on every change. The list is rebuilt and a new adapter set
        // each time, so no rows carry over from the previous update.
        energyListener = energyRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<NotificationDetails> energyList = new ArrayList<>();
                // Inserting each reading at index 0 reverses the ascending key order, so the
                // newest reading is row 0. Date.toString renders it in the device's time zone.
                for (DataSnapshot reading : dataSnapshot.getChildren()) {
                    // The subscription flag is stored beside the readings under the same node, but
                    // it is not a reading.
                    if (!reading.getKey().equals("isEnergyNotificationSubscribe")) {
                        // keys are epoch millis, in ascending order
                        energyList.add(0, new NotificationDetails(new Date(Long.parseLong(reading.getKey())).toString(), reading.getValue(String.class)));
                    }
                }
                // The message shows only when no reading remains after the flag is skipped.
                textView.setVisibility(energyList.isEmpty() ? View.VISIBLE : View.GONE);
                textView.setText("No Energy Readings Found");
                rvEnergy.setAdapter(new UserNotificationAdapter(UserListofEnergyActivity.this, energyList));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Read errors are stored under notification/error/<uid>/<current millis>. The list
                // keeps whatever it showed last.
                GlobalApplication.firebaseRef.child("notification").child("error").child(uid).child(String.valueOf(System.currentTimeMillis())).setValue(databaseError.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, updates keep arriving for a destroyed activity and its views.
        energyRef.removeEventListener(energyListener);
    }
}
