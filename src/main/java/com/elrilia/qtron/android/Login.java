/*
 * Sign-in screen. It lists locally saved profiles in a spinner and fills the email and password
 * fields when one is picked. It saves or deletes the typed pair as the remember-me box is ticked
 * or cleared. The login button checks that both fields are filled, shows a blocking progress
 * dialog, keeps the password in GlobalApplication and signs in with Firebase email and password
 * auth, opening HomeActivity and finishing on success. Because the user cannot cancel the dialog,
 * each path must dismiss it. Separate helpers check and request the phone-state permission and
 * record the device's number or IMEI locally and under the user's UserLoggedIn node.
 */
package com.elrilia.qtron.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;
import com.elrilia.qtron.android.dataHelper.UserProfileDataHelper;
import com.elrilia.qtron.android.model.UserLoggedIn;
import com.elrilia.qtron.android.model.UserProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class Login extends AppCompatActivity {
    /**
     * Request code sent with the phone-state permission request and matched again in
     * onRequestPermissionsResult.
     */
    private int READ_PHONE_STATE_PERMISSION_CODE = 4;
    private String mobileNumber;
    private FirebaseAuth mAuth;
    private Context context;
    EditText etDbName;
    EditText etCustomerEmail;
    EditText etCustomerPassword;
    CheckBox chk_rememberMe;
    GifDrawable gifDrawable;
    private SimpleArcDialog dialog;
    private SharedPreferences shearedPref;
    private SharedPreferences.Editor prefEditor;
    private Button loginBtn;
    private DatabaseReference localRef = null;
    String dbName, customerEmail, customerpassword;
    Spinner userProfileSpinner;
    List<UserProfile> userProfileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar only on KitKat and later, where the flag exists.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);

        // Same non-cancellable loader that CommonMethods.getDialog builds, kept in a field so the
        // sign-in callback can dismiss it.
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        context = Login.this;
        try {
            gifDrawable = new GifDrawable(getResources(), R.drawable.deft_gif);
        } catch (IOException e) {
            // If the GIF fails to load, gifDrawable stays null and the screen still opens.
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        chk_rememberMe = (CheckBox) findViewById(R.id.checkBox_rememberMe);
        userProfileSpinner = (Spinner) findViewById(R.id.spinner);
        etCustomerEmail = (EditText) findViewById(R.id.etCustomerEmail);
        etCustomerPassword = (EditText) findViewById(R.id.etCustomerPassword);
        loginBtn = (Button) findViewById(R.id.btnLogin);


        context = Login.this;
        // Slot 0 of the array holds the placeholder and profile i sits at slot i+1. For example,
        // two saved profiles give a three-entry array: placeholder, first email, second email.
        userProfileList = UserProfileDataHelper.getAllUserProfiles();
        //Creating the ArrayAdapter instance having the saved profile emails

        final String[] emailArray = new String[userProfileList.size() + 1];
        emailArray[0] = "Select User Profile";
        for (int l = 0; l < userProfileList.size(); l++) {
            emailArray[l + 1] = userProfileList.get(l).customerEmail;
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, emailArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        userProfileSpinner.setAdapter(spinnerArrayAdapter);

        userProfileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (userProfileList == null) {
                } else if (userProfileList.size() == 0) {

                } else {
                    // Selecting the placeholder changes nothing. It is filtered out here so it is
                    // never looked up as an email.
                    String s = (String) userProfileSpinner.getSelectedItem();
                    if (s.equals("Select User Profile")) {
                    } else {
                        // Fills both fields from the stored profile and ticks remember-me. That
                        // tick also fires the checkbox listener, which finds the email already
                        // saved and adds nothing.
                        UserProfile up = UserProfileDataHelper.getUserProfile(s);
                        etCustomerEmail.setText(up.customerEmail);
                        etCustomerPassword.setText(up.customerPassword);
                        chk_rememberMe.setChecked(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        chk_rememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The current field text is copied into the fields customerEmail and
                // customerpassword on every tick or untick.
                List<UserProfile> list = UserProfileDataHelper.getAllUserProfiles();
                customerEmail = etCustomerEmail.getText().toString();
                customerpassword = etCustomerPassword.getText().toString();

                if (isChecked == true) {
                    // With no profiles saved yet and both fields filled, the pair is added
                    // directly. If either field is empty, control falls to the else branch, which
                    // then only shows a prompt.
                    if (list != null && list.size() == 0 && !customerEmail.equals("")&& !customerpassword.equals("")) {
                        UserProfileDataHelper.addUserProfile(customerEmail, customerpassword);
                    } else {
                        List<String> emlist = new ArrayList<String>();

                        for (int i = 0; i < list.size(); i++) {
                            UserProfile userProfile = list.get(i);
                            String em = userProfile.customerEmail;
                            emlist.add(em);
                        }
                        // Adds the pair only when the email is not already saved. For example,
                        // with a@x saved, ticking with a@x typed adds nothing, while b@x with a
                        // password is added.
                        if (customerEmail.equals("") || !emlist.contains(customerEmail)) {
                            if (!customerEmail.equals("")&& !customerpassword.equals("")) {
                                UserProfileDataHelper.addUserProfile(customerEmail, customerpassword);
                            } else if(etCustomerEmail.getText().toString().equals("")){
                                Toast.makeText(Login.this, "Please Set User profile ", Toast.LENGTH_SHORT).show();
                            }
                            else if(etCustomerPassword.getText().toString().equals("")){
                                Toast.makeText(Login.this, "Please Set Password", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    // Unticking deletes the stored profile matching the email and password
                    // currently typed, not the one picked in the spinner.
                    UserProfileDataHelper.delete(customerEmail, customerpassword);
                }
            }
        });
        try {
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Press feedback: the button's gradient stroke and text take the login
                    // background colour.
                    GradientDrawable backgroundGradient = (GradientDrawable) loginBtn.getBackground();
                    backgroundGradient.setStroke(3, ContextCompat.getColor(context, R.color.login_bg_color));
                    backgroundGradient.setStroke(3, ContextCompat.getColor(context, R.color.login_bg_color));
                    backgroundGradient.setStroke(3, ContextCompat.getColor(context, R.color.login_bg_color));
                    loginBtn.setTextColor(ContextCompat.getColor(context, R.color.login_bg_color));

                    // Shown before validation, so the empty-field branch below must dismiss it and
                    // otherwise loginTo's callback does.
                    dialog.show();

                    if (etCustomerEmail.getText().toString().equals("") || etCustomerPassword.getText().toString().equals("")) {
                        // The dialog cannot be cancelled by the user, so close it when no login is attempted
                        dialog.dismiss();
                        // When both fields are empty, only the email prompt appears.
                        if(etCustomerEmail.getText().toString().equals("")){
                            Toast.makeText(Login.this, "Please Set User profile ", Toast.LENGTH_SHORT).show();
                        }
                        else if(etCustomerPassword.getText().toString().equals("")){
                            Toast.makeText(Login.this, "Please Set Password", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        if (!etCustomerEmail.getText().toString().equals("") && !etCustomerPassword.getText().toString().equals("")) {
                            // The entered password is kept in the shared GlobalApplication field
                            // before sign-in starts.
                            GlobalApplication.password = etCustomerPassword.getText().toString();
                            loginTo(etCustomerEmail.getText().toString(),etCustomerPassword.getText().toString() );
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only failures while attaching the listener land here. The message and stack trace
            // are written under notification/error/<uid>/<current millis> when a user is signed
            // in.
            FirebaseCrash.report(e);
            DatabaseReference ref = GlobalApplication.firebaseRef;
            if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getUid() != null) {
                DatabaseReference errorRef = ref.child("notification").child("error").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus = e.getMessage() + "StackTrace " + android.util.Log.getStackTraceString(e);
                errorRef.setValue(currentStatus);
            }
        }
    }


    private void loginTo(final String userName, final String password) {
        // Passing the activity to addOnCompleteListener scopes the callback to it, so the listener
        // is removed when the activity stops.
        GlobalApplication.mAuth.signInWithEmailAndPassword(userName, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // On success the dialog is closed before leaving, and finish removes
                            // Login from the back stack.
                            dialog.dismiss();
                            startActivity(new Intent(Login.this, HomeActivity.class));
                            finish();
                        } else {
                            // On failure the dialog is closed only while the activity is still
                            // live, then the auth error message is logged and shown.
                            if (dialog != null && !Login.this.isFinishing()) {
                                dialog.dismiss();
                            }
                            Log.d("Login", "--------" + task.getException().getMessage());
                            Toast.makeText(Login.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Reads the line number and device id from TelephonyManager, which needs READ_PHONE_STATE. It
     * stores both in GlobalApplication and saves a local UserLoggedIn row. It then marks the
     * device as logged in under Firebase, so a signed-in user is required for getUid.
     */
    private void getMobileNumber() {

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm.getLine1Number();
        GlobalApplication.mobileNumber = number;

        String IMEI = tm.getDeviceId();

        GlobalApplication.IMEI = IMEI;
        UserLoggedIn userLoggedIn = new UserLoggedIn();
        userLoggedIn.imeiNumber = IMEI;
        userLoggedIn.mobileNumber = number;
        userLoggedIn.save();


        Toast.makeText(this, "" + number, Toast.LENGTH_SHORT).show();
        Toast.makeText(this, "" + IMEI, Toast.LENGTH_SHORT).show();


        // The database key is the phone number when one is reported. For example, a number of ""
        // or null uses the IMEI as the key instead. Both branches write State true and Time "00".
        if (number != null && !number.equals("")) {
            DatabaseReference numberRef = GlobalApplication.firebaseRef.child("UserLoggedIn").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(number);
            Map<String, Object> numberDetails = new HashMap<String, Object>();
            numberDetails.put("State", true);
            numberDetails.put("Time", "00");
            numberRef.updateChildren(numberDetails);

        } else {
            DatabaseReference numberRef = GlobalApplication.firebaseRef.child("UserLoggedIn").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(IMEI);
            Map<String, Object> numberDetails = new HashMap<String, Object>();
            numberDetails.put("State", true);
            numberDetails.put("Time", "00");
            numberRef.updateChildren(numberDetails);
        }
    }

    /**
     * True only when READ_PHONE_STATE is granted.
     */
    private boolean isReadPhoneStateAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }

    //Requesting permission
    private void requestPhoneStateReadPermission() {

        //And finally ask for the permission
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
            // A rationale toast appears only when the system says one should be shown, and the
            // request is made either way.
            Toast.makeText(this, "READ PHONE STATE allows us to use your phone information. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        }
        // requestPermissions returns at once. Phone details are read next, then HomeActivity opens
        // with the mobileNumber field as the MobileNumber extra.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSION_CODE);
        getMobileNumber();
        startActivity(new Intent(Login.this, HomeActivity.class).putExtra("MobileNumber", mobileNumber));
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == READ_PHONE_STATE_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //Displaying a toast
                Toast.makeText(this, "Permission granted now you can read phone state", Toast.LENGTH_LONG).show();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
            // super is called only for this request code.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
