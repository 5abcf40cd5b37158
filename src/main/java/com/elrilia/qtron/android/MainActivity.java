/*
 * Intro tour and launch router. If Firebase already has a user with a uid, it opens HomeActivity
 * and finishes. Otherwise it builds four slides, each with a GIF background, and styles the skip,
 * next and done buttons white. Skip and Done both open Login and finish the tour.
 */
package com.elrilia.qtron.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.elrilia.qtron.android.tutorial.AppTour;
import com.elrilia.qtron.android.tutorial.MaterialSlide;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class MainActivity extends AppTour {
    private String Email, password,dbname;

    private Context context;
    /**
     * Both fields are taken from GlobalApplication when the activity is constructed, so they hold
     * whatever those statics are at that moment.
     */
    final DatabaseReference localRef = GlobalApplication.firebaseRef;
    private FirebaseAuth mAuth = GlobalApplication.mAuth;
    GifDrawable firstBackground;
    GifDrawable secondBackground;
    GifDrawable thirdBackground;
    GifDrawable forthBackground;

    @Override
    public void init(Bundle savedInstanceState) {
        // The GIFs load only on Lollipop and later. On older versions, or if a load fails, the
        // backgrounds stay null when passed to addSlide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                firstBackground = new GifDrawable(getResources(), R.drawable.curtain);
                secondBackground = new GifDrawable(getResources(), R.drawable.light);
                thirdBackground = new GifDrawable(getResources(), R.drawable.fan1);
                forthBackground = new GifDrawable(getResources(), R.drawable.tv);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        context = GlobalApplication.context;
        FirebaseAuth mAuth = GlobalApplication.mAuth;
        // A signed-in user skips the tour. finish() does not return from init, so the slides below
        // are still added.
        if (mAuth != null) {
            FirebaseUser firebaseUser = mAuth.getCurrentUser();
            if (firebaseUser != null) {
                String userName = firebaseUser.getUid();
                if (userName != null) {
                    startActivity(new Intent(MainActivity.this, HomeActivity.class));
                    finish();
                }
            }
        }
        //Add slides, a fragment or an activity...
        Fragment slide = MaterialSlide.newInstance(0, "", "", -1, -1);
        // The first slide passes -1 for the last two arguments and the other three pass 0.
        Fragment slide2 = MaterialSlide.newInstance(0, "", "", 0, 0);
        Fragment slide3 = MaterialSlide.newInstance(0, "", "", 0, 0);
        Fragment slide4 = MaterialSlide.newInstance(0, "", "", 0, 0);
        addSlide(slide, firstBackground);
        addSlide(slide2, secondBackground);
        addSlide(slide3, thirdBackground);
        addSlide(slide4, forthBackground);

        // Skip, next and done controls are all drawn white.
        setSkipButtonTextColor(Color.WHITE);
        setNextButtonColorToWhite();
        setDoneButtonTextColor(Color.WHITE);
    }

    @Override
    public void onSkipPressed() {
        // Login is started before finish, so leaving the tour by either button always lands on
        // sign-in.
        startActivity(new Intent(MainActivity.this, Login.class));
        // Asks AppTour for slide index 4 before finishing.
        setCurrentSlide(4);
        finish();
    }

    @Override
    public void onDonePressed() {
        // Same exit as skip: open Login and close the tour.
        startActivity(new Intent(MainActivity.this, Login.class));
        setCurrentSlide(4);
        finish();
    }
}
