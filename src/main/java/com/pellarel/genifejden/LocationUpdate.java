/*
 * Fetches the device location so the user's ranking position can be updated, then opens the
 * ranking lists. Tapping the button shows a progress bar and asks LocationServiceManager for a
 * fix. The callback posts a SetLocationDataEvent with longitude and latitude as strings. The reply
 * comes back as a LocationDataFetchedEvent, but only while the activity is registered, between
 * onResume and onPause. On success the ranking points and a location flag are saved both to the
 * "QuizUser" preferences and to static MainApplication fields, and then RankingMain starts. On any
 * failure the button comes back and failure text is shown.
 */
package com.pellarel.genifejden;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.navigation.LocationServiceManager;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.events.LocationDataFetchedEvent;
import com.pellarel.genifejden.events.SetLocationDataEvent;
import com.pellarel.genifejden.util.PlayerUtils;
import com.pellarel.genifejden.util.SystemUiHider;
import com.google.inject.Inject;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import roboguice.activity.RoboActivity;

public class LocationUpdate extends RoboActivity {

	Button fetchRankingButton;
	LinearLayout lookUpFailtext;
	LinearLayout lookUpDefaultText;
	LinearLayout lookUpUpdateText;
	ProgressBar progressBar;

	TextView locationTextView;
	TextView highscoreHeadingTextView;
	@Inject
	GameRepository gameRepository;

	@Inject
	PlayerUtils playerUtility;

	private SystemUiHider mSystemUiHider;
	private Bus mBus;

	public Bus getBus(){
		if(mBus == null){
			mBus = BusProvider.getInstance();
		}
		return mBus;
	}

	public void setBus(Bus bus){
		mBus = bus;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_locationupdate);

		fetchRankingButton = (Button)findViewById(R.id.login_user1_button);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		lookUpFailtext = (LinearLayout)findViewById(R.id.lookup_fail_text);
		lookUpDefaultText = (LinearLayout)findViewById(R.id.lookup_default_text);
		lookUpUpdateText = (LinearLayout)findViewById(R.id.lookup_change_location);

		// When a location is already stored, the change-location text replaces the default prompt
		// before any fetch.
		if (MainApplication.hasLocationSet)
		{
			lookUpUpdateText.setVisibility(View.VISIBLE);
			lookUpDefaultText.setVisibility(View.GONE);
		}

		// Keeps the activity as a Context for the anonymous listener and callback, where this
		// refers to the inner class.
		final Context update = this;

		fetchRankingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Hiding the button while the progress bar shows prevents a second request. Every
				// failure branch makes the button visible again.
				progressBar.setVisibility(View.VISIBLE);
				fetchRankingButton.setVisibility(View.GONE);
				LocationServiceManager.LocationResult locationResult = new LocationServiceManager.LocationResult(){
				    @Override
				    public void gotLocation(Location location){

						//Got the location!
						if (location != null) {

							// Posts on BusProvider's instance directly, not through getBus, so a
							// bus set with setBus does not receive this event. Longitude comes
							// first, then latitude.
							BusProvider.getInstance().post(
									new SetLocationDataEvent(
											Double.toString(location.getLongitude()),
											Double.toString(location.getLatitude())
									)
							);
							Analytics.with(update).track("Updated location", new Properties()
									.putValue("label", "Success"));
						} else {
							// A null location from the manager is handled as a failure: the
							// failure text shows and the button returns.
							lookUpFailtext.setVisibility(View.VISIBLE);
							lookUpDefaultText.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
							fetchRankingButton.setVisibility(View.VISIBLE);
							Analytics.with(update).track("Updated location", new Properties()
									.putValue("label", "Failure"));
						}
				    }
				};
				LocationServiceManager lsm = new LocationServiceManager();
				lsm.getLocation(update, locationResult);


			}
		});
		Analytics.with(this).screen(null, "UpdateLocation");

	}

	@Override
	public void onResume(){
		super.onResume();
		getBus().register(this);
	}

	@Subscribe
	public void onLocationFetched(LocationDataFetchedEvent e) {
		// Success requires a location object with a non-null country; anything else goes to the
		// failure branch.
		if (e.getLocation() != null && e.getLocation().getCountry() != null) {
			SharedPreferences settings = getSharedPreferences(
					"QuizUser", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("userscore", e.getLocation().getRankingPoints());
			// Also update the in-Game score
			MainApplication.currentScore = e.getLocation().getRankingPoints();
			// A coordinate exactly equal to 0 counts as no location. For example, latitude 57.7
			// with longitude 0 stores false.
			if (e.getLocation().getLatitude() == 0
					|| e.getLocation().getLongitude() == 0) {
				editor.putBoolean("haslocationSet", false);
				MainApplication.hasLocationSet = false;
			} else {
				editor.putBoolean("haslocationSet", true);
				MainApplication.hasLocationSet = true;
			}
			// Both preference values are written in one synchronous commit before the static
			// fields are relied on by the next screen.
			editor.commit();

			
			progressBar.setVisibility(View.GONE);
			// The button is restored before navigating, so returning to this screen shows it ready
			// again.
			fetchRankingButton.setVisibility(View.VISIBLE);

			Context context = getApplicationContext();
			CharSequence text = "Laddar topplistor";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();

			// Go to Ranking List
			goToRankingMain();
		} else {
			lookUpFailtext.setVisibility(View.VISIBLE);
			lookUpDefaultText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			fetchRankingButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onPause(){
		super.onPause();
		getBus().unregister(this);
	}

	public void goToDashBoard(){
		Intent intent = new Intent(this, Dashboard.class);
		startActivity(intent);
	}

	public void goToRankingMain(){
		Intent intent = new Intent(this, RankingMain.class);
		startActivity(intent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

}
