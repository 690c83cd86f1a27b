/*
 * Shows the signed-in user's name and signs out. Sign-out clears every "QuizUser" preference,
 * reloads MainApplication's static session from the now empty store, clears the cached games and
 * opens Authenticate; the back button opens Dashboard. Its only bus handler turns code-0 API
 * errors into a toast while the screen is resumed.
 */
package com.pellarel.genifejden;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.models.ErrorResponse;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.customviews.CTAButton;
import com.pellarel.genifejden.events.ApiErrorEvent;
import com.pellarel.genifejden.util.PlayerUtils;
import com.google.inject.Inject;
import com.segment.analytics.Analytics;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import roboguice.activity.RoboActivity;

/**
 * Shows the signed-in user and signs out: the session and the cached games are cleared.
 */
public class Settings extends RoboActivity {

    TextView currentUserText;
    CTAButton signoutButton;
    Button backButton;

    @Inject GameRepository gameRepository;
    @Inject PlayerUtils playerUtility;

    private Bus mBus;

    /**
     * Uses BusProvider's shared bus unless setBus set another one first.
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
        setContentView(R.layout.activity_settings);

        currentUserText = (TextView) findViewById(R.id.settings_current_user);
        signoutButton = (CTAButton) findViewById(R.id.settings_signout_button);
        backButton = (Button) findViewById(R.id.settings_back_button);

        // The name MainApplication loaded from preferences; when it is null the TextView shows
        // empty text.
        currentUserText.setText(MainApplication.currentUsername);

        signoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = getSharedPreferences("QuizUser", MODE_PRIVATE).edit();
                // Removes every key in "QuizUser", the auth key included, so MainApplication's
                // request interceptor stops adding the AuthKey header.
                editor.clear();
                editor.commit();
                // Re-reads the now empty preferences, so the current user becomes null.
                ((MainApplication) getApplication()).setStoredLogin();
                // Without this the signed-out user's games would stay in the repository.
                gameRepository.clearGames();
                goToLogin();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDashBoard();
            }
        });

        Analytics.with(this).screen(null, "Settings");
    }

    @Override
    public void onResume() {
        super.onResume();
        getBus().register(this);
    }

    @Subscribe
    public void onApiError(ApiErrorEvent event) {
        ErrorResponse detailedError = event.getDetailedError();
        // Only code 0, the user-facing kind, is shown.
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
        // Pairs with onResume's register.
        getBus().unregister(this);
    }

    public void goToLogin() {
        Intent intent = new Intent(this, Authenticate.class);
        startActivity(intent);
    }

    /**
     * Starts Dashboard as a new screen; this one is not finished.
     */
    public void goToDashBoard() {
        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
    }
}
