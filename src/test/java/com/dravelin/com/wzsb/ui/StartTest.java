/*
 * Checks where the splash sends the user from a cold start under Robolectric. Each test gets the
 * splash through splash(), which grants permissions and then lets time pass so the splash's
 * delayed hand-off runs. The stored-login tests call storeLogin before splash(), because the
 * splash reads the login while it runs.
 */
package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.widget.TextView;

import com.dravelin.com.wzsb.AppTest;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.mvp.model.LoginModel;
import com.dravelin.com.wzsb.ui.activity.LoginActivity;
import com.dravelin.com.wzsb.ui.activity.SplashActivity;
import com.dravelin.com.wzsb.ui.activity.manage.ManagerActivity;
import com.dravelin.com.wzsb.ui.activity.manage.ReceiveActivity;
import com.dravelin.com.wzsb.ui.activity.other.OtherActivity;
import com.dravelin.com.wzsb.ui.activity.team.TeamActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The program's start: the splash, once its permissions are granted, hands on to the login screen
 * or, with a stored login, to the user's home.
 */
public class StartTest extends AppTest {

    /**
     * Permissions are granted before the activity is built, because the hand-off waits on them.
     * The 2500 ms of passed time and the settle let the splash's delayed navigation run before the
     * caller follows it.
     */
    private static SplashActivity splash() {
        grantStartPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        passTime(2500);
        settle();
        return splash;
    }

    @Test
    public void startShowsTheVersionAndReachesTheLoginScreen() {
        SplashActivity splash = splash();
        assertEquals("v1.0.0", ((TextView) splash.findViewById(R.id.tv_version_name)).getText().toString());
        follow(splash, LoginActivity.class);
    }

    @Test
    public void signInOpensTheHome() {
        assertTrue(signInFromStart("13800000001") instanceof TeamActivity);
    }

    /**
     * The values must outlive this object: storedAdminLoginIsClearedAndGoesToLogin reads them back
     * through a new LoginModel.
     */
    private static void storeLogin(String phone) {
        LoginModel stored = new LoginModel();
        stored.setToken("");
        stored.setPhone(phone);
        stored.setPassword("abc12345");
        stored.setLogin(true);
    }

    @Test
    public void storedLoginOpensTheRolesHome() {
        // phones and homes are parallel arrays. For example, index 2 expects the third phone to
        // land on ManagerActivity, while the first two both reach TeamActivity.
        String[] phones = {"13800000001", "13800000003", "13800000002", "13800000004", "13800000005"};
        Class<?>[] homes = {TeamActivity.class, TeamActivity.class, ManagerActivity.class, OtherActivity.class,
                ReceiveActivity.class};
        for (int i = 0; i < phones.length; i++) {
            storeLogin(phones[i]);
            // asSubclass narrows Class<?> to an Activity class for follow. Each pass overwrites
            // the stored login before building a new splash.
            follow(splash(), homes[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void storedAdminLoginIsClearedAndGoesToLogin() {
        storeLogin("13800000006");
        follow(splash(), LoginActivity.class);
        // A new instance reads the stored state, so these checks show the login was wiped, not
        // just bypassed.
        LoginModel stored = new LoginModel();
        assertFalse(stored.isLogin());
        assertEquals("", stored.getPhone());
        assertEquals("", stored.getPassword());
    }
}
