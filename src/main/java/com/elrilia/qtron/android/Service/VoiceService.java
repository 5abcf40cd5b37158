/*
 * Runs as a started service that puts a draggable microphone icon over other apps. onCreate adds
 * the icon through the window manager and attaches two listeners: the touch listener moves the
 * window while dragging and, when a press lasted over four seconds, removes it and stops the
 * service on release; the long-click listener opens VoiceActivationActivity. If attaching the
 * listeners throws, the message is written to Firebase. onDestroy removes the icon only while it
 * is still attached, so it does not clash with the removal done after a long hold.
 */
package com.elrilia.qtron.android.Service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.firebase.database.DatabaseReference;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.R;
import com.elrilia.qtron.android.VoiceActivation.VoiceActivationActivity;

public class VoiceService extends Service {

    private WindowManager windowManager;
    private ImageView floatingFaceBubble;
    /**
     * Root Firebase reference taken from GlobalApplication when the service object is built; used
     * only for error reporting in onCreate.
     */
    DatabaseReference localRef  = GlobalApplication.firebaseRef;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        floatingFaceBubble = new ImageView(this);
        floatingFaceBubble.setImageResource(R.drawable.rsz_mic_icon_colour);
        floatingFaceBubble.setMaxHeight(20);
        floatingFaceBubble.setMaxWidth(10);
        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        // TYPE_PHONE lets the icon draw above other apps, and FLAG_NOT_FOCUSABLE keeps key input
        // and focus going to the windows underneath; the touch listener captures and mutates this
        // one params object.
        final WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner, so the
        // icon starts 100 pixels down at the left edge.
        myParams.gravity = Gravity.TOP | Gravity.LEFT;
        myParams.x = 0;
        myParams.y = 100;

        windowManager.addView(floatingFaceBubble, myParams);

        try {
            floatingFaceBubble.setOnTouchListener(new View.OnTouchListener() {
                // Window position and raw finger position at ACTION_DOWN, used as the anchor for
                // every following move.
                private int initialX;
                private int initialY;
                private long touchStartTime = 0;
                private float initialTouchX, initialTouchY;

                // Time of the latest ACTION_DOWN, compared on ACTION_UP to measure how long the
                // press lasted.
                long then = 0;
                long click = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchStartTime = System.currentTimeMillis();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchStartTime = System.currentTimeMillis();
                            initialX = myParams.x;
                            initialY = myParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moves by the finger's offset from the press point: pressed at raw
                            // (200, 300) with the window at (0, 100), a finger now at (260, 280)
                            // gives x = 60 and y = 80.
                            myParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            myParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(v, myParams);
                            break;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        then = System.currentTimeMillis();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {

                        // holding the bubble for more than four seconds dismisses it
                        if(System.currentTimeMillis() - then > 4000){
                            // Removing the view first leaves getParent() null, so onDestroy skips
                            // a second removeView.
                            windowManager.removeView(floatingFaceBubble);
                            stopSelf();
                            return true;
                        }
                    }
                    // Returning false lets the view's own touch handling run, which is what lets
                    // the long-click listener fire during a hold.
                    return false;
                }
            });

            floatingFaceBubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent myNewActivity = new Intent(getApplicationContext(), VoiceActivationActivity.class);
                    // NEW_TASK is needed because the activity is started from a service context
                    // rather than from an activity.
                    myNewActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myNewActivity);
                    return false;
                }
            });
        }catch (Exception e){
            String currentStatus  = e.getMessage();
            // Each error becomes a child under notification/error/<uid>/<current millis>; two
            // errors in the same millisecond overwrite each other.
            DatabaseReference error  =  this.localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
            error.setValue(currentStatus);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatingFaceBubble.getParent() != null) {
            windowManager.removeView(floatingFaceBubble);
        }
    }
}
