package com.pellarel.genifejden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class LaunchTest extends AppTestCase {

    private Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    }

    @Test
    public void signedOutUserIsSentToRegister() throws Exception {
        System.out.println("target " + app.getApplicationInfo().targetSdkVersion);
        Activity dashboard = launch();
        assertTrue(dashboard instanceof Dashboard);
        assertTrue(dashboard.isFinishing());
        follow(dashboard, Register.class);
    }
}
