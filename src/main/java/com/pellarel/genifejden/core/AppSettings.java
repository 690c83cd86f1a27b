package com.pellarel.genifejden.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's own flags from the "QuizUser" preferences.
 */
public class AppSettings {
    private SharedPreferences settings;

    public AppSettings(Context context) {
        settings = context.getSharedPreferences("QuizUser", Context.MODE_PRIVATE);
    }

    /**
     * The flag that Dashboard and LocationUpdate write when a location is stored.
     */
    public boolean HasLocationSet() {
        return settings.getBoolean("haslocationSet", false);
    }
}
