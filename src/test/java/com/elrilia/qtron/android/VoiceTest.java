/*
 * Robolectric tests of voice control. One test checks that the voice menu item starts
 * VoiceService, whose bubble opens VoiceActivationActivity on a long press and leaves the window
 * when the service is destroyed. The rest speak a phrase, then check the stored appliance toggle
 * and the toast shown. say() plays the speech recognizer by answering the activity's recognition
 * request with one phrase. toggle() reads an appliance's toggle under room r1 of the account made
 * in seed().
 */
package com.elrilia.qtron.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.WindowManager;

import com.elrilia.qtron.android.Service.VoiceService;
import com.elrilia.qtron.android.VoiceActivation.VoiceActivationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private String uid;

    @Before
    public void seed() {
        uid = TestData.createAccount();
        TestData.seedRoom(uid, "r1", "Bedroom");
    }

    /** Opens voice activation and hands it the phrase the recognizer heard. */
    private VoiceActivationActivity say(String phrase) {
        VoiceActivationActivity activity = Robolectric.buildActivity(VoiceActivationActivity.class).setup().get();
        // setup() has already run onCreate and onResume, so by now the activity must have asked
        // for a speech recognition result; the test answers in place of a real recognizer.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrase)));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        TestData.idle();
        return activity;
    }

    private Object toggle(String slaveAndId) {
        // For "1:a1" the path is rooms/<uid>/roomdetails/r1/1/appliance/a1/toggle, with the colon
        // standing for the /appliance/ segment.
        return TestData.value("rooms/" + uid + "/roomdetails/r1/" + slaveAndId.replace(":", "/appliance/") + "/toggle");
    }

    @Test
    public void bubbleIsShownAndALongPressOpensVoiceActivation() {
        HomeActivity home = HomeTest.startHome(null);
        shadowOf(home).clickMenuItem(R.id.action_voice);
        Intent started = null;
        // Drains each service start the menu click queued and keeps the last one aimed at
        // VoiceService, passing over any other service.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started = next.getComponent().getClassName().equals(VoiceService.class.getName()) ? next : started;
        }
        // Only create() runs, so any bubble found next was added while the service was being
        // created.
        ServiceController<VoiceService> controller = Robolectric.buildService(VoiceService.class, started).create();
        VoiceService service = controller.get();
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(windowManager);
        View bubble = null;
        for (View view : windows.getViews()) {
            // Keeps a view whose context is the service itself, which tells the bubble apart from
            // windows that other code added.
            bubble = view.getContext() == service ? view : bubble;
        }
        assertTrue(bubble instanceof android.widget.ImageView);

        bubble.performLongClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceActivationActivity.class.getName(), opened.getComponent().getClassName());

        // stopped by the system, the service takes its bubble off the screen
        controller.destroy();
        assertFalse(windows.getViews().contains(bubble));
    }

    @Test
    public void turnOnNamedApplianceWritesTheSwitchCommand() {
        VoiceActivationActivity activity = say("Turn on the lamp");
        assertEquals(1L, toggle("1:a1"));
        assertEquals("Switching on Lamp", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applianceAlreadyInThatStateIsLeftAlone() {
        say("turn on fan");
        // The toggle stays 0, so nothing is written for an appliance already in the spoken state.
        assertEquals(0L, toggle("2:a3"));
        assertEquals("Fan is already on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phraseNamingNoApplianceSaysSo() {
        say("turn off the heater");
        assertEquals(0L, toggle("1:a1"));
        assertEquals(0L, toggle("2:a3"));
        assertEquals("No appliance named in \"turn off the heater\"", ShadowToast.getTextOfLatestToast());
    }
}
