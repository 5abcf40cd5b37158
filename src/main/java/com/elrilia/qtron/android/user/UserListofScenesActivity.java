/*
 * Lists the signed-in user's scenes from scene/<uid>/sceneDetails and posts one notification per
 * scene with Yes and No actions. Two separate value listeners watch the same path: one refills the
 * shared list behind the adapter, and the other rebuilds the notifications. Both run on every
 * change and are removed in onDestroy. Notification ids are numbered from NOTIFICATION_ID by
 * position in each snapshot, so a later change replaces the notifications at the same positions.
 */
package com.elrilia.qtron.android.user;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.model.SceneDetails;

import java.util.ArrayList;
import java.util.List;

public class UserListofScenesActivity  extends Activity {
    private RecyclerView rvScene;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<SceneDetails> sceneList = new ArrayList<>();
    private RecyclerView.Adapter adapterScene;
    private RecyclerView.LayoutManager lmScene;
    /**
     * Set in onCreate before any notification is built; the receiver tells Yes from No by this
     * action.
     */
    private String CANCEL_ACTION;
    private String OK_ACTION;
    public static Context appcontext;
    String notify;
    public static final int NOTIFICATION_ID = 1;
    /**
     * Extras key under which each notification's id is passed to the receiver.
     */
    public static final String notificationId="NOTIFICATION_ID";
    private DatabaseReference localRef=null;
    private DatabaseReference sceneRef;
    private ValueEventListener sceneListener, notificationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_scene_list);
        localRef = GlobalApplication.firebaseRef;
        // Assigned before sendNotification, whose callbacks use both actions.
        OK_ACTION = "com.elrilia.homeautomatin.user.UserListOfAllScenesActivity.OK_ACTION";
        CANCEL_ACTION = "com.elrilia.homeautomatin.user.UserListOfAllScenesActivity.CANCEL_ACTION";
        setUpSceneUI();
        sendNotification();


    }
    private void setUpSceneUI(){
        rvScene = (RecyclerView) findViewById(R.id.recycler_view_user_all_scenes);
        lmScene = new LinearLayoutManager(this);
        rvScene.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rvScene.setLayoutManager(lmScene);
        // Binds only the scene's notificationDetails text into each row.
        adapterScene = new UserListItemAdapter<SceneDetails>(sceneList) {
            @Override
            protected void bind(ViewHolder holder, SceneDetails scene) {
                holder.tvName.setText(scene.getNotificationDetails());
            }
        };
        rvScene.setAdapter(adapterScene);
        sceneRef = localRef.child("scene").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("sceneDetails");
        sceneListener = sceneRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                sceneList.clear();
                for (DataSnapshot dataSnap1 : dataSnapshot.getChildren()) {
                    sceneList.add(dataSnap1.getValue(SceneDetails.class));
                }
                adapterScene.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(UserListofScenesActivity.this, "The read failed: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendNotification(){
        // Same path as sceneRef but a separate reference; onDestroy removes this listener through
        // sceneRef, which points at the same location.
        DatabaseReference notificationRef=localRef.child("scene").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("sceneDetails");
        notificationListener = notificationRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The counter restarts at 1 on every callback, so three scenes get ids 1, 2 and 3
                // each time and overwrite the notifications from the previous callback.
                int sceneNotificationId = NOTIFICATION_ID;
                for(DataSnapshot dataSnap1: dataSnapshot.getChildren()) {
                    notify = dataSnap1.child("notificationDetails").getValue(String.class);
                    PushNotification(notify, sceneNotificationId++);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sceneRef.removeEventListener(sceneListener);
        sceneRef.removeEventListener(notificationListener);
    }

    /**
     * Builds two broadcast intents to NotificationBroadCastReceiver that carry the same id but
     * different actions. Because of the different actions they remain separate PendingIntents
     * despite sharing a request code. FLAG_UPDATE_CURRENT refreshes the extras of an existing
     * match. Tapping the notification body sends the Yes intent.
     */
    private void PushNotification(String notify, int sceneNotificationId)
    {
        NotificationCompat.Builder builder= new NotificationCompat.Builder(this);
        builder.setContentTitle("Schedular Notification");
        Intent okActionIntent = new Intent(this, NotificationBroadCastReceiver.class);
        Bundle oKbundle=new Bundle();
        oKbundle.putInt(notificationId,sceneNotificationId);
        okActionIntent.putExtras(oKbundle);
        okActionIntent.setAction(OK_ACTION);

        PendingIntent okpendingIntent = PendingIntent.getBroadcast(this, sceneNotificationId /* Request code */, okActionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancleActionIntent=new Intent(this,NotificationBroadCastReceiver.class);
        Bundle cancelbundle=new Bundle();
        cancelbundle.putInt(notificationId,sceneNotificationId);
        cancleActionIntent.putExtras(cancelbundle);
        cancleActionIntent.setAction(CANCEL_ACTION);
        PendingIntent canclePendingIntent=PendingIntent.getBroadcast(this,sceneNotificationId,cancleActionIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        // An icon id of 0 adds the action without an icon.
        builder.addAction(0,"Yes",okpendingIntent);
        builder.addAction(0,"No",canclePendingIntent);
        builder.setContentIntent(okpendingIntent);
        builder.setSmallIcon(R.drawable.bedroom_icon);
        // Concatenation turns a missing notificationDetails into the text "null" instead of null.
        builder.setContentText(notify + "");


        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already shown replaces that notification.
        notificationManager.notify(sceneNotificationId, builder.build());
    }
}
