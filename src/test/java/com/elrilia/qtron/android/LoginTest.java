/*
 * Robolectric tests of the sign-in screen and the phone validation screen, driven the way a user
 * would drive them: fields are filled, buttons clicked, then the main looper is run so the sign-in
 * result and its toasts land before the assertions. Each test begins with the shared test account
 * already created but signed out, so a signed-in user afterwards can only come from the Login
 * screen itself. Outcomes are read from the auth object's current user, the next started activity,
 * the latest toast and dialog, and the saved user profiles.
 */
package com.elrilia.qtron.android;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.elrilia.qtron.android.dataHelper.UserProfileDataHelper;
import com.elrilia.qtron.android.user.PhoneNumberValidationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private String uid;

    @Before
    public void createAccount() {
        // createAccount leaves the new account signed in, so the sign-out right after is what
        // makes every test start at a signed-out Login screen.
        uid = TestData.createAccount();
        GlobalApplication.mAuth.signOut();
    }

    /**
     * Builds a resumed Login screen and types into its two fields without pressing anything, so
     * each test chooses whether to click Login or tick Remember me.
     */
    private Login login(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etCustomerEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etCustomerPassword)).setText(password);
        return login;
    }

    @Test
    public void signInOpensHome() {
        Login login = login(TestData.EMAIL, TestData.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // Sign-in completes through callbacks queued on the main looper; without idling, the
        // current user and the next activity would still be unset.
        TestData.idle();

        assertEquals(uid, GlobalApplication.mAuth.getCurrentUser().getUid());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Home must be started and Login finishing, so Back does not return to the sign-in form.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        Login login = login(TestData.EMAIL, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        TestData.idle();

        assertNull(GlobalApplication.mAuth.getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
        // getLatestDialog only returns a dialog if one was created, so this checks that a dialog
        // appeared and was dismissed once the failed attempt came back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The toast is expected to carry the sign-in error's message word for word.
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsShowTheirToastAndSignNothingIn() {
        Login login = login("", TestData.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        TestData.idle();
        // The expected text ends in a space, and the comparison is exact.
        assertEquals("Please Set User profile ", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.etCustomerEmail)).setText(TestData.EMAIL);
        ((EditText) login.findViewById(R.id.etCustomerPassword)).setText("");
        // The fields are refilled on the same screen, so this second click checks that a missing
        // password is caught once the email is present.
        login.findViewById(R.id.btnLogin).performClick();
        TestData.idle();
        assertEquals("Please Set Password", ShadowToast.getTextOfLatestToast());
        assertNull(GlobalApplication.mAuth.getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberMeSavesListsFillsAndDeletesTheProfile() {
        Login login = login(TestData.EMAIL, TestData.PASSWORD);
        ((CheckBox) login.findViewById(R.id.checkBox_rememberMe)).setChecked(true);
        // Ticking the box with both fields filled saves a profile by itself, before Login is ever
        // clicked.
        assertEquals(1, UserProfileDataHelper.getAllUserProfiles().size());

        // A fresh Login screen reads the saved profiles; its spinner lists a prompt at position 0
        // and one entry per profile after it, here just the email at 1.
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        Spinner spinner = (Spinner) next.findViewById(R.id.spinner);
        assertEquals("Select User Profile", spinner.getItemAtPosition(0));
        assertEquals(TestData.EMAIL, spinner.getItemAtPosition(1));
        // Selecting position 1 is expected to copy the saved email and password into the fields
        // and tick Remember me again.
        spinner.setSelection(1);
        TestData.idle();
        assertEquals(TestData.EMAIL, ((EditText) next.findViewById(R.id.etCustomerEmail)).getText().toString());
        assertEquals(TestData.PASSWORD, ((EditText) next.findViewById(R.id.etCustomerPassword)).getText().toString());
        CheckBox rememberMe = (CheckBox) next.findViewById(R.id.checkBox_rememberMe);
        assertTrue(rememberMe.isChecked());

        // Unticking on the screen that loaded the profile deletes it, leaving no saved profiles.
        rememberMe.setChecked(false);
        assertEquals(0, UserProfileDataHelper.getAllUserProfiles().size());
    }

    @Test
    public void rememberMeWithAnEmptyFieldSavesNothing() {
        Login login = login("", "");
        ((CheckBox) login.findViewById(R.id.checkBox_rememberMe)).setChecked(true);
        // Ticking with an empty email shows the same toast as clicking Login with one, and nothing
        // is stored.
        assertEquals("Please Set User profile ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, UserProfileDataHelper.getAllUserProfiles().size());
    }

    @Test
    public void phoneValidationShowsTheDeviceIdAndOpensLogin() {
        // The device ID is set before the screen is built, so the value the screen reads is this
        // known one, which the toast is then expected to show.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        PhoneNumberValidationActivity activity = Robolectric.buildActivity(PhoneNumberValidationActivity.class).setup().get();
        ((Button) activity.findViewById(R.id.btnUserValidation)).performClick();

        assertEquals("a1b2c3d4", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
