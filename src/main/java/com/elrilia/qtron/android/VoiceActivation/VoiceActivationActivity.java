package com.elrilia.qtron.android.VoiceActivation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.elrilia.qtron.android.CommonMethods;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.model.RoomAppliance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Asks Android's speech recognizer for a phrase such as "turn on bedroom light" and switches
 * the user's appliance that the phrase names, when it isn't in that state already.
 */
public class VoiceActivationActivity extends Activity {
    private static final int SPEECH_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say: turn on <appliance>");
        try {
            startActivityForResult(intent, SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Speech recognition is not available", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> results = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (requestCode != SPEECH_REQUEST_CODE || resultCode != RESULT_OK || results == null || results.isEmpty()) {
            finish();
            return;
        }
        final String phrase = results.get(0).toLowerCase(Locale.ROOT);
        final List<String> words = Arrays.asList(phrase.split("\\s+"));
        final DatabaseReference roomDetails = GlobalApplication.firebaseRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails");
        roomDetails.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                RoomAppliance named = null;
                for (DataSnapshot room : dataSnapshot.getChildren()) {
                    for (DataSnapshot slave : room.getChildren()) {
                        for (DataSnapshot applianceSnapshot : slave.child("appliance").getChildren()) {
                            RoomAppliance appliance = applianceSnapshot.getValue(RoomAppliance.class);
                            String name = appliance.getApplianceName() == null ? "" : appliance.getApplianceName().toLowerCase(Locale.ROOT);
                            if (!name.isEmpty() && !name.equals("na") && phrase.contains(name)
                                    && (named == null || name.length() > named.getApplianceName().length())) {
                                named = appliance;
                            }
                        }
                    }
                }
                if (named == null) {
                    Toast.makeText(VoiceActivationActivity.this, "No appliance named in \"" + phrase + "\"", Toast.LENGTH_LONG).show();
                } else {
                    boolean on = !words.contains("off");
                    if (named.isState() == on) {
                        Toast.makeText(VoiceActivationActivity.this, named.getApplianceName() + " is already " + (on ? "on" : "off"), Toast.LENGTH_LONG).show();
                    } else {
                        CommonMethods.setToggle(roomDetails.child(named.getRoomId()).child(named.getSlaveId()).child("appliance").child(named.getId()).child("toggle"));
                        Toast.makeText(VoiceActivationActivity.this, "Switching " + (on ? "on " : "off ") + named.getApplianceName(), Toast.LENGTH_LONG).show();
                    }
                }
                finish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                finish();
            }
        });
    }
}
