/*
 * Shows the user's score and placement in up to five ranking lists, with a map page in a web view.
 * onCreate binds the views, shows MainApplication.currentScore and posts FetchRankingBatchEvent.
 * onRankingBatchFetched fills each row whose type matches, adds a medal and a click target, then
 * loads the map. onResume registers on the bus, restores the stored login and refreshes the score;
 * onPause unregisters. The remaining buttons and the back key only start other activities.
 */
package com.pellarel.genifejden;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.models.ErrorResponse;
import com.pellarel.genifejden.core.models.HighscoreItem;
import com.pellarel.genifejden.customviews.BoldTextView;
import com.pellarel.genifejden.events.ApiErrorEvent;
import com.pellarel.genifejden.events.FetchRankingBatchEvent;
import com.pellarel.genifejden.events.RankingBatchFetchedEvent;
import com.pellarel.genifejden.util.RankingUtils;
import com.pellarel.genifejden.util.SystemUiHider;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.math.RoundingMode;

import roboguice.activity.RoboActivity;

public class RankingMain extends RoboActivity {

    /**
     * Built once, when the class is initialized, from the value platformBaseUrl holds at that
     * moment; setupWebView appends the user id to it.
     */
    private static final String MAP_URL =
            MainApplication.platformBaseUrl + "gameutility/map/turf/";


    private Bus mBus;
    /**
     * Lazily takes the shared bus from BusProvider; setBus replaces it and should run before the
     * first call, since onCreate posts through it and onResume registers on it.
     */
    public Bus getBus() {
        if (mBus == null) {
            mBus = BusProvider.getInstance();
        }
        return mBus;
    }
    public void setBus(Bus bus) {
        mBus = bus;
    }

    private SystemUiHider mSystemUiHider;

    /**
     * Assigned only in setupWebView, so it stays null until the first ranking batch has been
     * handled.
     */
    private WebView webView;

    RankingUtils rankingUtils;

    Button buttonMapView;
    Button updateLocation;
    Button fetchRankingButton;

    BoldTextView rankingPoints;

    /**
     * The five rows (country, locality, sub-locality, route and base) each have a container, a
     * name label, a placement label and a medal image. onRankingBatchFetched picks a row by the
     * list's type string, and "Building" lists feed the Base views.
     */
    TextView topListCountryName;
    TextView topListLocalityName;
    TextView topListSubLocalityName;
    TextView topListRouteName;
    TextView topListBaseName;

    TextView topListCountryPlacement;
    TextView topListLocalityPlacement;
    TextView topListSubLocalityPlacement;
    TextView topListRoutePlacement;
    TextView topListBasePlacement;

    LinearLayout topListCountry;
    LinearLayout topListLocality;
    LinearLayout topListSubLocality;
    LinearLayout topListRoute;
    LinearLayout topListBase;

    ImageView topListCountryMedal;
    ImageView topListLocalityMedal;
    ImageView topListSubLocalityMedal;
    ImageView topListRouteMedal;
    ImageView topListBaseMedal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rankingmain);
        rankingUtils = new RankingUtils();

        buttonMapView = (Button) findViewById(R.id.mapview_button);
        updateLocation = (Button) findViewById(R.id.update_location);
        topListCountry = (LinearLayout) findViewById(R.id.topListCountry);
        topListLocality = (LinearLayout) findViewById(R.id.topListLocality);
        topListSubLocality = (LinearLayout) findViewById(R.id.topListSubLocality);
        topListRoute = (LinearLayout) findViewById(R.id.topListRoute);
        topListBase = (LinearLayout) findViewById(R.id.topListBase);

        topListCountryName = (TextView) findViewById(R.id.topListCountryName);
        topListLocalityName = (TextView) findViewById(R.id.topListLocalityName);
        topListSubLocalityName = (TextView) findViewById(R.id.topListSubLocalityName);
        topListRouteName = (TextView) findViewById(R.id.topListRouteName);
        topListBaseName = (TextView) findViewById(R.id.topListBaseName);

        topListCountryPlacement = (TextView) findViewById(R.id.topListCountryPlacement);
        topListLocalityPlacement = (TextView) findViewById(R.id.topListLocalityPlacement);
        topListSubLocalityPlacement = (TextView) findViewById(R.id.topListSubLocalityPlacement);
        topListRoutePlacement = (TextView) findViewById(R.id.topListRoutePlacement);
        topListBasePlacement = (TextView) findViewById(R.id.topListBasePlacement);

        topListCountryMedal = (ImageView) findViewById(R.id.topListCountryMedal);
        topListLocalityMedal = (ImageView) findViewById(R.id.topListLocalityMedal);
        topListSubLocalityMedal = (ImageView) findViewById(R.id.topListSubLocalityMedal);
        topListRouteMedal = (ImageView) findViewById(R.id.topListRouteMedal);
        topListBaseMedal = (ImageView) findViewById(R.id.topListBaseMedal);

        rankingPoints = (BoldTextView) findViewById(R.id.ranking_points);
        // The score comes from a static field in MainApplication; onResume writes it again, so
        // this first value is soon replaced.
        rankingPoints.setText(String.valueOf(MainApplication.currentScore));

        // Posted before the bus registration in onResume, so the reply is handled by
        // onRankingBatchFetched only if it arrives after registration.
        getBus().post(new FetchRankingBatchEvent());

        buttonMapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMapView();
            }
        });

        updateLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUpdateLocation();
            }
        });

    }

    @Override
    public void onResume() {
        // Registers before super.onResume, so events posted during the rest of resuming already
        // reach this activity.
        getBus().register(this);
        MainApplication mainApp = (MainApplication)this.getApplication();
        mainApp.setStoredLogin();

        // Update values on resume
        rankingPoints.setText(String.valueOf(MainApplication.currentScore));

        super.onResume();
    }

    /**
     * Looks up the web view, switches it to software rendering on the device models matched by
     * isNexus5xOr6p, enables JavaScript and loads MAP_URL followed by the user id. For example, a
     * user id of 42 loads MAP_URL + "42".
     */
    private void setupWebView() {
        webView = (WebView) findViewById(R.id.webview);

        // The SDK check guards setLayerType, which exists only from API level 11 (HONEYCOMB)
        // onward.
        if (isNexus5xOr6p() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            // Render the webview in software on Nexus 5X and 6P
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(MAP_URL + MainApplication.currentUserId);
    }

    @Subscribe
    public void onRankingBatchFetched(RankingBatchFetchedEvent rankingBatchFetchedEvent){
        // Each list's type string picks one row, and lists of any other type are skipped. When
        // getUserRanking returns null, meaning no entry is found for the current user, only the
        // name is written. The row's placement, medal and click listener then keep whatever they
        // already had.
        for(com.pellarel.genifejden.core.models.RankingList rankingList : rankingBatchFetchedEvent.getList()){
            if (rankingList.getType().equals("Country")) {
                topListCountryName.setText("i " + rankingList.getName());
                HighscoreItem userRankingListCountry = rankingUtils.getUserRanking(rankingList.getList(), MainApplication.currentUserId);
                if (userRankingListCountry != null) {
                    topListCountryPlacement.setText("#" + String.valueOf(userRankingListCountry.getPlacement()));
                    // Placement 1 gets the crown and any other placement up to 10 gets the top-ten
                    // badge; above 10 the medal view is left untouched. For example, placement 7
                    // shows "#7" with the top-ten badge.
                    if (userRankingListCountry.getPlacement() == 1) {
                        topListCountryMedal.setImageResource(R.drawable.badge_crown);
                        topListCountryMedal.setVisibility(View.VISIBLE);
                    } else if (userRankingListCountry.getPlacement() <= 10) {
                        topListCountryMedal.setImageResource(R.drawable.badge_topten);
                        topListCountryMedal.setVisibility(View.VISIBLE);
                    }

                    // Copied into a final local so the anonymous listener can capture it. The raw
                    // type string is what RankingList receives as RANKING_LIST_TYPE.
                    final String listType = rankingList.getType();

                    topListCountry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToRankingList(listType);
                        }
                    });
                }
            } else if (rankingList.getType().equals("Locality")) {
                topListLocalityName.setText("i " + rankingList.getName());
                HighscoreItem userRankingListLocality = rankingUtils.getUserRanking(rankingList.getList(), MainApplication.currentUserId);
                if (userRankingListLocality != null) {
                    topListLocalityPlacement.setText("#" + String.valueOf(userRankingListLocality.getPlacement()));
                    if (userRankingListLocality.getPlacement() == 1) {
                        topListLocalityMedal.setImageResource(R.drawable.badge_crown);
                        topListLocalityMedal.setVisibility(View.VISIBLE);
                    } else if (userRankingListLocality.getPlacement() <= 10) {
                        topListLocalityMedal.setImageResource(R.drawable.badge_topten);
                        topListLocalityMedal.setVisibility(View.VISIBLE);
                    }

                    final String listType = rankingList.getType();

                    topListLocality.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToRankingList(listType);
                        }
                    });
                }
            } else if (rankingList.getType().equals("SubLocality")) {
                topListSubLocalityName.setText("i " + rankingList.getName());
                HighscoreItem userRankingListSubLocality = rankingUtils.getUserRanking(rankingList.getList(), MainApplication.currentUserId);
                if (userRankingListSubLocality != null) {
                    topListSubLocalityPlacement.setText("#" + String.valueOf(userRankingListSubLocality.getPlacement()));
                    if (userRankingListSubLocality.getPlacement() == 1) {
                        topListSubLocalityMedal.setImageResource(R.drawable.badge_crown);
                        topListSubLocalityMedal.setVisibility(View.VISIBLE);
                    } else if (userRankingListSubLocality.getPlacement() <= 10) {
                        topListSubLocalityMedal.setImageResource(R.drawable.badge_topten);
                        topListSubLocalityMedal.setVisibility(View.VISIBLE);
                    }

                    final String listType = rankingList.getType();

                    topListSubLocality.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToRankingList(listType);
                        }
                    });
                }
            } else if (rankingList.getType().equals("Route")) {
                // Route names take the prefix "på", while the other four rows use "i".
                topListRouteName.setText("på " + rankingList.getName());
                HighscoreItem userRankingListRoute = rankingUtils.getUserRanking(rankingList.getList(), MainApplication.currentUserId);
                if (userRankingListRoute != null) {
                    topListRoutePlacement.setText("#" + String.valueOf(userRankingListRoute.getPlacement()));
                    if (userRankingListRoute.getPlacement() == 1) {
                        topListRouteMedal.setImageResource(R.drawable.badge_crown);
                        topListRouteMedal.setVisibility(View.VISIBLE);
                    } else if (userRankingListRoute.getPlacement() <= 10) {
                        topListRouteMedal.setImageResource(R.drawable.badge_topten);
                        topListRouteMedal.setVisibility(View.VISIBLE);
                    }

                    final String listType = rankingList.getType();

                    topListRoute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToRankingList(listType);
                        }
                    });
                }
            } else if (rankingList.getType().equals("Building")) {
                // "Building" lists fill the Base row, and clicking that row passes "Building" on
                // as the list type.
                topListBaseName.setText("i " + rankingList.getName());
                HighscoreItem userRankingListBase = rankingUtils.getUserRanking(rankingList.getList(), MainApplication.currentUserId);
                if (userRankingListBase != null) {
                    topListBasePlacement.setText("#" + String.valueOf(userRankingListBase.getPlacement()));
                    if (userRankingListBase.getPlacement() == 1) {
                        topListBaseMedal.setImageResource(R.drawable.badge_crown);
                        topListBaseMedal.setVisibility(View.VISIBLE);
                    } else if (userRankingListBase.getPlacement() <= 10) {
                        topListBaseMedal.setImageResource(R.drawable.badge_topten);
                        topListBaseMedal.setVisibility(View.VISIBLE);
                    }

                    final String listType = rankingList.getType();

                    topListBase.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToRankingList(listType);
                        }
                    });
                }
            }
        }

        // Runs after every batch received, so the map page reloads each time, and nothing is
        // loaded into the web view before the first batch arrives.
        setupWebView();
    }

    /**
     * Receives every ApiErrorEvent, whatever its source. A toast with the server's message appears
     * only when a detailed error exists and its error code is 0; all other errors produce no
     * feedback here.
     */
    @Subscribe
    public void onSignInError(ApiErrorEvent apiErrorEvent) {
        Toast toast;
        ErrorResponse errorResponse = apiErrorEvent.getDetailedError();
        if (errorResponse != null && errorResponse.getErrorCode() == 0) {
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_LONG;
            toast = Toast.makeText(context, errorResponse.getMessage(), duration);
            View toastView = toast.getView();
            toastView.setBackgroundResource(R.drawable.toast_alert);
            toast.show();
        }
    }

    /**
     * new BigDecimal(double) takes the exact binary value, so HALF_UP applies to that value and
     * not to the decimal literal. For example, round(1.25, 1) gives 1.3 because 1.25 is exact in
     * binary. Negative places throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }


    /**
     * Starts RankingList with the list type as its only extra, without finishing this activity.
     */
    public void goToRankingList(String type){
        Intent rankingList = new Intent(this, RankingList.class);
        // Putting rankinglisttype as extra
        rankingList.putExtra("RANKING_LIST_TYPE", type);
        startActivity(rankingList);
    }

    @Override
    public void onPause() {
        super.onPause();
        getBus().unregister(this);
    }

    /**
     * Starts Dashboard without finishing this activity, so it stays in the back stack.
     */
    public void goToDashBoard(){
        Intent dashboard = new Intent(this, Dashboard.class);
        startActivity(dashboard);
    }

    public void goToUpdateLocation(){
        Intent locationUpdate = new Intent(this, LocationUpdate.class);
        startActivity(locationUpdate);
    }


    public void goToMapView(){
        Intent mapviewRanking = new Intent(this, MapViewRanking.class);
        startActivity(mapviewRanking);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Replaces the default finish with a move to the dashboard.
     */
    @Override
    public void onBackPressed() {

        goToDashBoard();

    }

    /**
     * Substring test on the lowercased name from getDeviceName, which is computed afresh for each
     * comparison.
     */
    public boolean isNexus5xOr6p(){
        return getDeviceName().contains("nexus 6p") || getDeviceName().contains("nexus 5x");
    }

    /**
     * The startsWith test is case-sensitive, and the result is lowercased only afterwards. With
     * manufacturer "Maker", model "Maker P2" gives "maker p2" and model "P2" gives "maker p2", but
     * model "maker p2" gives "maker maker p2".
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

}
