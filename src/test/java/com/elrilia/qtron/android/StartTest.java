/*
 * Robolectric tests of the app's first screen: which activity the manifest launches, what its tour
 * shows, and where it sends the user next depending on whether someone is signed in.
 */
package com.elrilia.qtron.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app from the manifest's launcher activity and prints what its first screen shows. */
    @Test
    public void launcherShowsTheTourAndSkipOpensLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is looked up from the manifest rather than named, so the test follows
        // whatever activity is declared there; asSubclass throws if that class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tour_pager);
        // The slide is printed counting from one, as getCurrentItem counts from zero.
        System.out.println(launcher.getSimpleName() + ": a tour of " + pager.getAdapter().getCount() + " slides, slide "
                + (pager.getCurrentItem() + 1) + " on its GIF background " + pager.getBackground() + "; buttons: "
                + ((Button) activity.findViewById(R.id.btn_skip)).getText() + ", " + ((Button) activity.findViewById(R.id.btn_next)).getText());
        assertEquals(MainActivity.class, launcher);
        assertEquals(4, pager.getAdapter().getCount());

        ((Button) activity.findViewById(R.id.btn_skip)).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Skip opens Login and finishes the tour, so Back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInUserGoesStraightToHome() {
        // createAccount leaves the account signed in, which is what sends MainActivity straight to
        // Home.
        TestData.createAccount();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
