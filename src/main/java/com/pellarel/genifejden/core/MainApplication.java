package com.pellarel.genifejden.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.pellarel.genifejden.R;
import com.pellarel.genifejden.core.endpoints.GameEndpoint;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.core.repositories.RankingRepository;
import com.pellarel.genifejden.services.GameService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

/**
 * Holds the signed-in user's session for every screen and joins the app's parts: the image loader,
 * the REST client for the game server and the GameService on the shared bus.
 */
public class MainApplication extends Application {
    public static String currentUserId;
    public static String currentUsername;
    public static String userCreated;
    public static int currentScore;
    public static boolean scoreIsOutdated;
    public static boolean hasLocationSet;
    /**
     * The game server's address, ending in "/". The system property genifejden.server overrides the
     * server_url resource.
     */
    public static String platformBaseUrl;
    public static Typeface defaultFont;
    public static Typeface defaultBoldFont;

    @Override
    public void onCreate() {
        super.onCreate();
        setStoredLogin();
        scoreIsOutdated = true;
        defaultFont = Typeface.DEFAULT;
        defaultBoldFont = Typeface.DEFAULT_BOLD;
        platformBaseUrl = System.getProperty("genifejden.server", getString(R.string.server_url));

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(platformBaseUrl)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The server knows the caller by the key it gave at sign-in.
                        String authKey = getSharedPreferences("QuizUser", MODE_PRIVATE).getString("authkey", null);
                        if (authKey != null) {
                            request.addHeader("AuthKey", authKey);
                        }
                    }
                })
                .build();

        RoboInjector injector = RoboGuice.getInjector(this);
        GameService gameService = new GameService(restAdapter.create(GameEndpoint.class), BusProvider.getInstance(),
                injector.getInstance(GameRepository.class), injector.getInstance(RankingRepository.class));
        BusProvider.getInstance().register(gameService);
    }

    /**
     * Restores the session from the "QuizUser" preferences; members whose key is missing are reset.
     */
    public void setStoredLogin() {
        SharedPreferences settings = getSharedPreferences("QuizUser", MODE_PRIVATE);
        currentUsername = settings.getString("username", null);
        currentUserId = settings.getString("userid", null);
        userCreated = settings.getString("usercreated", null);
        currentScore = settings.getInt("userscore", 0);
        hasLocationSet = settings.getBoolean("haslocationSet", false);
    }
}
