package com.dravelin.com.wzsb.ui;

import com.dravelin.com.wzsb.AppTest;
import com.dravelin.com.wzsb.mvp.model.LoginModel;
import com.dravelin.com.wzsb.ui.activity.LoginActivity;
import com.dravelin.com.wzsb.ui.activity.SplashActivity;
import com.dravelin.com.wzsb.ui.activity.team.TeamActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/**
 * The program's start: the splash, once its permissions are granted, hands on to the login screen
 * or, with a stored login, to the user's home.
 */
public class StartTest extends AppTest {

    private static SplashActivity splash() {
        grantStartPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        passTime(2500);
        settle();
        return splash;
    }

    @Test
    public void startReachesTheLoginScreen() {
        follow(splash(), LoginActivity.class);
    }

    @Test
    public void signInOpensTheHome() {
        assertTrue(signInFromStart("13800000001") instanceof TeamActivity);
    }

    @Test
    public void storedTeamLoginOpensTeamActivity() {
        LoginModel stored = new LoginModel();
        stored.setPhone("13800000001");
        stored.setPassword("abc12345");
        stored.setLogin(true);
        follow(splash(), TeamActivity.class);
    }
}
