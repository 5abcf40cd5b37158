/*
 * Screen with a customer number field, a validation number field and a button. Clicking reads the
 * device's ANDROID_ID, logs it and shows it in a toast, then opens Login and finishes itself so
 * back does not return here. A private AsyncTask walks a list of URLs, stopping if cancelled.
 */
package com.elrilia.qtron.android.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.Login;
import com.elrilia.qtron.android.R;

import java.net.URL;

public class PhoneNumberValidationActivity extends AppCompatActivity {
      EditText etCustomerNumber, etValidationNumber;
      Button btnUserValidation;
    private String customerNumber;
    private String validationNumber;
    private DatabaseReference localRef;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before the try so the catch block can write errors through it.
        localRef= GlobalApplication.firebaseRef;

        try
        {
            // super.onCreate runs inside the try, so a layout failure is caught and logged to the
            // database instead of propagating.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_phone_number_validation);
            etCustomerNumber = (EditText) findViewById(R.id.etCustomerPhoneNumber);
            etValidationNumber = (EditText) findViewById(R.id.etValidationNumber);
            btnUserValidation = (Button) findViewById(R.id.btnUserValidation);
            btnUserValidation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ANDROID_ID is a device-scoped identifier string from secure settings.
                    id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    Log.i("ANDROID_ID", id);
                    Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(PhoneNumberValidationActivity.this, Login.class);
                    startActivity(i);
                    // Finishing removes this screen from the back stack.
                    finish();
                }
            });
        }
        catch (Exception e)
        {
            if(GlobalApplication.mAuth.getCurrentUser()!=null && GlobalApplication.mAuth.getCurrentUser().getUid()!=null)
            {
                DatabaseReference errorRef=localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus=e.getMessage();
                errorRef.setValue(currentStatus);
            }
        }

    }


    /**
     * Reports a Long result; doInBackground checks cancellation on each URL and leaves early once
     * cancelled.
     */
    private class PhoneNumberValidationTask extends AsyncTask<URL, Integer, Long> {
        @Override
        protected Long doInBackground(URL... urls) {
            long totalSize = 0;
            try
            {
                for (URL url : urls) {
                    if (isCancelled()) break;
                }
            }
            catch (Exception e)
            {
                // Error messages go under notification/error/<uid>/<current millis>.
                DatabaseReference errorRef=localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()));
                String currentStatus=e.getMessage();
                errorRef.setValue(currentStatus);
            }

            // totalSize starts at 0 and is not changed in the loop, so 0 is returned.
            return totalSize;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {

        }
        @Override
        protected void onPostExecute(Long result) {

        }

    }
}
