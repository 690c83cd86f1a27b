/*
 * Sign-up screen: the sign-up button packs the three fields, the stored GCM id and device details
 * into a User and posts it as a CreateUserEvent on the shared bus. When a UserCreatedEvent with a
 * username comes back, onUserCreated saves name, id, auth key and creation time into the
 * "QuizUser" preferences, reloads MainApplication's static session from them and opens the
 * dashboard. The preferences must be written before setStoredLogin, which reads them back. Code-0
 * API errors appear as a toast while the screen is resumed.
 */
package com.pellarel.genifejden;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.messaging.IntentPreferences;
import com.pellarel.genifejden.core.models.ErrorResponse;
import com.pellarel.genifejden.core.models.User;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.core.types.DeviceType;
import com.pellarel.genifejden.customviews.CTAButton;
import com.pellarel.genifejden.events.ApiErrorEvent;
import com.pellarel.genifejden.events.CreateUserEvent;
import com.pellarel.genifejden.events.UserCreatedEvent;
import com.pellarel.genifejden.util.PlayerUtils;
import com.google.inject.Inject;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import roboguice.activity.RoboActivity;

/**
 * Sign-up screen. The new user goes out as a CreateUserEvent; onUserCreated stores the session
 * the way Authenticate does and opens the dashboard.
 */
public class Register extends RoboActivity {

    CTAButton signUpButton;
    Button haveAccountButton;
    EditText usernameEditor;
    EditText emailEditor;
    EditText passwordEditor;

    @Inject GameRepository gameRepository;
    @Inject PlayerUtils playerUtility;

    private Bus mBus;

    /**
     * Uses BusProvider's shared bus unless setBus has set another one first.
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
        setContentView(R.layout.activity_register);

        signUpButton = (CTAButton) findViewById(R.id.register_button);
        haveAccountButton = (Button) findViewById(R.id.have_account_button);
        usernameEditor = (EditText) findViewById(R.id.register_username);
        emailEditor = (EditText) findViewById(R.id.register_email);
        passwordEditor = (EditText) findViewById(R.id.register_password);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GCM id stored by Authenticate, empty when none is stored yet.
                String regId = getSharedPreferences(Dashboard.class.getSimpleName(), MODE_PRIVATE).getString(IntentPreferences.REGID, "");
                // The field texts are read at tap time and sent as typed, so empty fields go out
                // as empty strings.
                getBus().post(new CreateUserEvent(new User(
                        null,
                        usernameEditor.getText().toString(),
                        null,
                        regId,
                        DeviceType.Android,
                        passwordEditor.getText().toString(),
                        emailEditor.getText().toString(),
                        Build.MODEL,
                        Build.VERSION.RELEASE,
                        null, null)));
            }
        });

        haveAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLogin();
            }
        });

        Analytics.with(this).screen(null, "Register");
    }

    @Override
    public void onResume() {
        super.onResume();
        getBus().register(this);
    }

    @Subscribe
    public void onUserCreated(UserCreatedEvent event) {
        // A reply without a user or username leaves the screen open and stores nothing.
        if (event.getUser() != null && event.getUser().getUsername() != null) {
            SharedPreferences settings = getSharedPreferences("QuizUser", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("username", event.getUser().getUsername());
            editor.putString("userid", event.getUser().getId());
            editor.putString("authkey", event.getUser().getAuthKey());
            editor.putString("usercreated", event.getUser().getCreated());
            // commit writes synchronously, so setStoredLogin on the next line reads the new
            // values.
            editor.commit();
            ((MainApplication) getApplication()).setStoredLogin();

            // Flag to update the scoreboard
            MainApplication.scoreIsOutdated = true;

            // Ties later analytics events to the new user's id, name and email.
            Analytics.with(this).identify(event.getUser().getId(), new Traits().putName(event.getUser().getUsername()).putEmail(event.getUser().getEmail()), null);
            Analytics.with(getApplicationContext()).track("Signed up");

            goToDashboard();
        }
    }

    @Subscribe
    public void onSignUpError(ApiErrorEvent event) {
        ErrorResponse detailedError = event.getDetailedError();
        // Only code 0, the user-facing kind, is shown; other errors are ignored here.
        if (detailedError != null && detailedError.getErrorCode() == 0) {
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, detailedError.getMessage(), Toast.LENGTH_LONG);
            toast.getView().setBackgroundResource(R.drawable.toast_alert);
            toast.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume's register so no event reaches a paused screen.
        getBus().unregister(this);
    }

    /**
     * Opens Authenticate for users who already have an account; this screen is not finished and
     * stays on the back stack.
     */
    public void goToLogin() {
        Intent intent = new Intent(this, Authenticate.class);
        startActivity(intent);
    }

    public void goToDashboard() {
        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
    }
}
