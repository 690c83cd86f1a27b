/*
 * Login screen that obtains a Google Cloud Messaging registration id and wires buttons that post
 * sign-in and forgot-password requests on an Otto bus. Replies come back as bus events to the
 * @Subscribe methods, which receive them only between onResume and onPause, while the activity is
 * registered. A successful sign-in saves the session in the "QuizUser" preferences and opens
 * Dashboard, and sign-out clears those preferences. The registration id is kept under "REGID" in
 * preferences named after Dashboard's simple class name. The current id travels with every sign-in
 * request as regId.
 */
package com.pellarel.genifejden;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.models.ErrorResponse;
import com.pellarel.genifejden.core.models.User;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.core.types.DeviceType;
import com.pellarel.genifejden.customviews.CTAButton;
import com.pellarel.genifejden.events.ApiErrorEvent;
import com.pellarel.genifejden.events.ForgotPasswordEmailSentEvent;
import com.pellarel.genifejden.events.SendForgotPasswordEmailEvent;
import com.pellarel.genifejden.events.SignInEvent;
import com.pellarel.genifejden.events.SignedInEvent;
import com.pellarel.genifejden.util.PlayerUtils;
import com.pellarel.genifejden.util.SystemUiHider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.inject.Inject;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import roboguice.activity.RoboActivity;

public class Authenticate extends RoboActivity {


    CTAButton loginButton;

    Button signupButton;

    Button signoutButton;
    Button forgotPasswordButton;

    EditText usernameEditor;

    EditText passwordEditor;

    Button signUpButton;


    private SystemUiHider mSystemUiHider;

    /**
     * Volatile because the background registration thread writes it while the UI thread reads it
     * when building the sign-in User. It stays null when the Play Services check fails.
     */
    public volatile String regId = null;

    GoogleCloudMessaging googleCloudMessaging;

    public String registrationId=null;

    private static final String TAG = "GCM";

    // GCM sender id of the backend project
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private Bus mBus;

    private String passwordEmailString;

    @Inject
    PlayerUtils playerUtility;

    @Inject GameRepository gameRepository;

    /**
     * Fetches the shared bus from BusProvider on first use unless setBus has already supplied one.
     * setBus replaces whatever bus is held, and later calls return the new one.
     */
    private Bus getBus() {
        if (mBus == null) {
            mBus = BusProvider.getInstance();
        }
        return mBus;
    }

    public void setBus(Bus bus) {
        mBus = bus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set so that a stored id is already in regId before the login
        // button exists. It may also show an error dialog or finish the activity.
        register();
        setContentView(R.layout.activity_authenticate);

        loginButton = (CTAButton) findViewById(R.id.login_button);
        signupButton = (Button) findViewById(R.id.signup_button);
        signoutButton = (Button) findViewById(R.id.signout_button);
        forgotPasswordButton = (Button) findViewById(R.id.forgot_password_button);
        usernameEditor = (EditText) findViewById(R.id.username);
        passwordEditor = (EditText) findViewById(R.id.passwordEditor);
        // Uses the same view id as signupButton, so both fields point at one button.
        signUpButton = (Button) findViewById(R.id.signup_button);

        // The "QuizUser" file holds the login session.
        final SharedPreferences settings = getSharedPreferences("QuizUser", MODE_PRIVATE);
        // This one editor is captured and reused by the sign-out listener on every tap.
        final SharedPreferences.Editor editor = settings.edit();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the username, regId, device type and password are filled in, and the rest
                // are null. Each tap posts a new request, and the answer arrives as SignedInEvent
                // or ApiErrorEvent.
                getBus().post(new SignInEvent(new User(
                        null,
                        usernameEditor.getText().toString(),
                        null,
                        regId,
                        DeviceType.Android,
                        passwordEditor.getText().toString(),
                        null, null, null, null, null)));
            }
        });

        signoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear followed by commit removes every key in "QuizUser" (username, userid,
                // authkey, usercreated). The registration id is untouched because it lives in a
                // different preferences file.
                editor.clear();
                editor.commit();

                Context context = getApplicationContext();
                CharSequence text = "User logged out";
                int duration = Toast.LENGTH_LONG;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSignUp();
            }
        });

        usernameEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only an actual Enter key event hides the keyboard. For IME actions the event is
                // null, so false is returned and default handling applies.
                if (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager in  = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });

        Analytics.with(this).screen(null, "Login");

        // Captured because `this` inside the listener refers to the listener, not the activity.
        final Activity activity = this;
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Glömt lösenord?");

// Set up the input
                final EditText input = new EditText(activity);
                input.setHint("E-post till din användare");
// Specify the type of input expected; here an e-mail address
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                builder.setView(input);

// Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The address is posted exactly as typed, with no checks. An empty field
                        // still sends a request.
                        passwordEmailString = input.getText().toString();
                        getBus().post(new SendForgotPasswordEmailEvent(passwordEmailString));
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with unregister in onPause, so subscribers receive events only while this screen
        // is in the foreground.
        getBus().register(this);
    }

    @Subscribe
    public void onUserSignedIn(SignedInEvent event) {
        // A reply without a user or username is ignored without any message.
        if (event.getUser()!=null && event.getUser().getUsername() != null) {
            SharedPreferences settings = getSharedPreferences("QuizUser", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("username", event.getUser().getUsername());
            editor.putString("userid", event.getUser().getId());
            editor.putString("authkey", event.getUser().getAuthKey());
            editor.putString("usercreated", event.getUser().getCreated());
            // commit writes synchronously, so the session values are saved before the application
            // is told a stored login exists.
            editor.commit();
            ((MainApplication) getApplication()).setStoredLogin();

            // Flag to update the scoreboard
            MainApplication.scoreIsOutdated = true;

            Context context = getApplicationContext();
            CharSequence text = "Loggar in...";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();

            // Link the user id with the analytics user
            Analytics.with(this).identify(event.getUser().getId(), new Traits().putName(event.getUser().getUsername()).putEmail(event.getUser().getEmail()), null);
            // Track the login
            Analytics.with(context).track("Logged in");

            // The activity is not finished, so it remains on the back stack beneath Dashboard.
            goToDashboard();
        }
    }
    @Subscribe
    public void onPasswordEmailSent(ForgotPasswordEmailSentEvent event) {
        // A returned user with an email counts as success. Anything else, including a null user,
        // shows the "no user with that address" message.
        if (event.getUser()!=null && event.getUser().getEmail() != null) {


            Context context = getApplicationContext();
            CharSequence text = "Ett mail har skickats till angiven e-post med instruktioner för att byta lösenord";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
        else {
            Context context = getApplicationContext();
            CharSequence text = "Det finns ingen användaren med den angivna e-postadressen registrerad";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }

    /**
     * Receives every ApiErrorEvent posted while registered, whatever request caused it, so
     * forgot-password failures also show a login-failure message.
     */
    @Subscribe
    public void onSignInError(ApiErrorEvent event) {
        String errorMessage = "Inloggningen misslyckades, försök igen!";
        ErrorResponse apiError = event.getDetailedError();
        // The server message is shown only when the error code is 0. For example, code 0 with
        // message "X" shows "X", while code 5 or a missing detail shows the default text.
        if (apiError != null && apiError.getErrorCode() == 0) {
            errorMessage = apiError.getMessage();
        }
        Context context = getApplicationContext();
        CharSequence text = errorMessage;
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.getView().setBackgroundResource(R.drawable.toast_alert);
        toast.show();
    }


    @Override
    public void onPause() {
        super.onPause();
        getBus().unregister(this);
    }




    public void goToSignUp() {
        Intent myIntent = new Intent(this, Register.class);
        startActivity(myIntent);
    }

    public void goToDashboard() {
        Intent myIntent = new Intent(this, Dashboard.class);
        startActivity(myIntent);
    }



    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    GoogleCloudMessaging gcm;


    /**
     * Registers with the service only when no id is stored. An empty string from getRegistrationId
     * means none, and registration then runs in the background.
     */
    private void register() {
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            try {
                regId = getRegistrationId(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (regId.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.e(TAG, "No valid Google Play Services APK found.");
        }
    }
        /**
         * Returns true only for SUCCESS. A recoverable error shows Google's dialog with request
         * code 1, and any other error finishes the activity; both cases return false.
         */
        private boolean checkPlayServices() {

            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                            1).show();
                } else {
                    Log.e(TAG, "This device is not supported.");
                    finish();
                }
                return false;
            }
            return true;
        }

        /**
         * Returns the stored "REGID" value, or "" when none exists. The empty branch only
         * reassigns an already empty string.
         */
        private String getRegistrationId(Context context) throws Exception {

            final SharedPreferences prefs = getSharedPreferences(Dashboard.class.getSimpleName(), Context.MODE_PRIVATE);
            String registrationId = prefs.getString("REGID", "");

            if (registrationId.isEmpty()) {
                registrationId = "";
            }

            return registrationId;
        }

        /**
         * Registers on a worker thread, then writes regId and persists it. On failure the error is
         * logged and regId keeps its previous value. The returned message is not used by any
         * callback.
         */
        private void registerInBackground() {
            new AsyncTask<Object, Object, Object>(){
                @Override
                protected String doInBackground(Object[] params) {
                    String msg = "";
                    try {
                        // gcm is normally already set by register(), so this only covers the case
                        // where it is still null.
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                        }

                        regId = gcm.register(SENDER_ID);

                        msg = "Device registered, registration ID: " + regId;

                        storeRegistrationId(getApplicationContext(), regId);

                        Log.i(TAG, msg);
                    } catch (Exception ex) {
                        msg = "Error :" + ex.getMessage();
                        Log.e(TAG, msg);
                    }
                    return msg;
                }
            }.execute(null, null, null);
        }

        /**
         * apply writes asynchronously to the same file and key that getRegistrationId reads, so a
         * later launch finds the id and skips registration.
         */
        private void storeRegistrationId(Context context, String regId) throws Exception {

            final SharedPreferences prefs = getSharedPreferences(Dashboard.class.getSimpleName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("REGID", regId);
            editor.apply();
        }

            /**
             * Writes its result to registrationId and googleCloudMessaging rather than regId and
             * gcm. Its id is therefore neither stored nor sent with sign-in.
             */
            private void registerForGcm() {



                new AsyncTask<Object, Object, Object>(){
                    @Override
                    protected String doInBackground(Object[] params) {
                        try {
                            if (googleCloudMessaging == null) {
                                googleCloudMessaging = GoogleCloudMessaging.getInstance(getApplicationContext());
                            }
                            registrationId = googleCloudMessaging.register(SENDER_ID);


                        } catch (Exception ex) {
                            Log.e(TAG, "Error");
                        }
                        return registrationId;
                    }
                }.execute(null, null, null);

        }
    }
