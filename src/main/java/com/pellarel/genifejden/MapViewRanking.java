/*
 * Shows a ranking map in a WebView loaded from the platform for the current user, then draws on it
 * by loading javascript: URLs. On resume it registers on the bus and posts
 * FetchRankingDataEvent("Route", null). The RankingDataFetchedEvent reply supplies locations. Each
 * one becomes a marker. The current user's entry becomes the centre of a circle whose radius is
 * the largest distance in the list, and the map is fitted to the user and the farthest entry. The
 * injected scripts depend on a global map object and a centerAt function defined by the loaded
 * page.
 */
package com.pellarel.genifejden;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.events.FetchRankingDataEvent;
import com.pellarel.genifejden.events.RankingDataFetchedEvent;
import com.pellarel.genifejden.util.SystemUiHider;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import roboguice.activity.RoboActivity;

public class MapViewRanking extends RoboActivity implements LocationListener {

	private SystemUiHider mSystemUiHider;
	private Bus mBus;

	private Location mostRecentLocation;

	/**
	 * Built once at class initialisation from MainApplication.platformBaseUrl; the user id and
	 * fullscreen mode are appended in setupWebView.
	 */
	private static final String MAP_URL = MainApplication.platformBaseUrl+"gameutility/map/turf/";
	private WebView webView;

	private Bus getBus(){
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

		setContentView(R.layout.activity_mapviewranking);

		setupWebView();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onResume(){
		super.onResume();

		getBus().register(this);
		getBus().post(new FetchRankingDataEvent("Route", null));
	}

	/**
	 * Matches against the lowercased name from getDeviceName.
	 */
	public boolean isNexus5xOr6p() {
		return 	getDeviceName().contains("nexus 6p") ||
				getDeviceName().contains("nexus 5x");
	}

	/**
	 * The manufacturer is added only when the model does not already start with it (a
	 * case-sensitive check). For example, "LGE" and "Nexus 5X" give "lge nexus 5x".
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return model.toLowerCase();
		} else {
			return (manufacturer + " " + model).toLowerCase();
		}
	}

	private void setupWebView()
	{
		webView = (WebView) findViewById(R.id.webview);

		// These two models get a software layer for the WebView. setLayerType exists only from
		// Honeycomb on, hence the version check.
		if (isNexus5xOr6p() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// JavaScript must be enabled for the page itself and for every later javascript: URL this
		// class loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(MAP_URL + MainApplication.currentUserId +"?mode=fullscreen");
	}

	// Ranking events
	@Subscribe
	public void onRankingListFetched(RankingDataFetchedEvent e)
	{
		com.pellarel.genifejden.core.models.Location userLocation = null;
		com.pellarel.genifejden.core.models.Location farthestLocation = null;
		double longestDistance = 0D;

		for (com.pellarel.genifejden.core.models.Location rl: e.getList()) {
			addMarker(rl);
			// Because of >=, the last of several entries with equal distance becomes the farthest.
			if (rl.getDistance() >= longestDistance) {
				longestDistance = rl.getDistance();
				farthestLocation = rl;
			}
			// The entry's user id is trimmed before it is compared with the current user id.
			if (rl.getUserId().trim().equals(MainApplication.currentUserId)) {
				userLocation = rl;
			}
		}
		String jsstring = "javascript:centerAt("+userLocation.getLatitude()+","+userLocation.getLongitude()+");map.setZoom(12);";
		webView.loadUrl(jsstring);

		// google.maps.Circle takes its radius in metres.
		addCircle(userLocation, longestDistance);
		// Both points are added to an empty LatLngBounds, so the result does not depend on which
		// location is passed as sw or ne.
		fitBounds(userLocation, farthestLocation);
	}

	public void addMarker(com.pellarel.genifejden.core.models.Location location)
	{
		// The user id is part of each JavaScript variable name, so every marker and info window
		// gets its own globals, and a click opens that user's window.
		String jsstring = "javascript:" +
				"var myLatlng = new google.maps.LatLng("+location.getLatitude()+", "+location.getLongitude()+");\n" +
				"var marker"+location.getUserId()+" = new google.maps.Marker({\n" +
				"      position: myLatlng,\n" +
				"      map: map,\n" +
				"      title: 'Hello World!'\n" +
				"  });\n" +
				"var infowindow"+location.getUserId()+" = new google.maps.InfoWindow({\n" +
				"      content: \"User: "+location.getUserId()+" / "+location.getRankingPoints()+"\"\n" +
				"  });\n" +
				"google.maps.event.addListener(marker"+location.getUserId()+", 'click', function() {\n" +
				"    infowindow"+location.getUserId()+".open(map,marker"+location.getUserId()+");\n" +
				"  });";


		webView.loadUrl(jsstring);
	}

	public void addCircle(com.pellarel.genifejden.core.models.Location location, double radius)
	{
		// fillColor appears twice in the object literal; in JavaScript the later key wins, so the
		// fill is '#AA0000'.
		String jsstring = "javascript:" +
				"var circle = new google.maps.Circle({\n" +
				"  map: map,\n" +
				"  radius: "+radius+",\n" +
				"strokeColor: '#FF0000',\n" +
				"      strokeOpacity: 0.8,\n" +
				"      strokeWeight: 2,\n" +
				"      fillColor: '#FF0000',\n" +
				"      fillOpacity: 0.25,\n" +
				"  fillColor: '#AA0000',\n" +
				"center:new google.maps.LatLng("+location.getLatitude()+", "+location.getLongitude()+")});\n";

		webView.loadUrl(jsstring);
		Log.d("Circle", jsstring);
	}

	public void fitBounds(com.pellarel.genifejden.core.models.Location swLocation,
			com.pellarel.genifejden.core.models.Location neLocation)
	{
		String jsstring = "javascript:" +
				"var swPoint = new google.maps.LatLng("+swLocation.getLatitude()+", "+swLocation.getLongitude()+");\n" +
				"var nePoint = new google.maps.LatLng("+neLocation.getLatitude()+", "+neLocation.getLongitude()+");\n" +
				"var bounds = new google.maps.LatLngBounds();\n" +
				"bounds.extend(swPoint);\n" +
				"bounds.extend(nePoint);\n" +
				"    map.fitBounds(bounds);";
		Log.d("Bounds", jsstring);

		webView.loadUrl(jsstring);
	}

	/**
	 * getBestProvider with true considers only enabled providers; the last known fix from the
	 * fine-accuracy provider is stored in mostRecentLocation.
	 */
	private void getLocation() {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		String provider = locationManager.getBestProvider(criteria, true);
		mostRecentLocation = locationManager.getLastKnownLocation(provider);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each update from the location manager replaces the stored location.
		mostRecentLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onPause(){
		super.onPause();
		// Unregistering stops ranking replies from drawing on the map while the activity is
		// paused.
		getBus().unregister(this);
	}

	public void goToDashBoard(){
		Intent intent = new Intent(this, Dashboard.class);
		startActivity(intent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

}
