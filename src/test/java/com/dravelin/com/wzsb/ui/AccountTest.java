/*
 * Runs the account flows through the app's activities under Robolectric, starting from
 * SplashActivity. It covers input checks, each role's home screen and push alias, the admin
 * dialog, the WeChat button, password reset by code, binding a WeChat openId to a phone, and
 * logging out. Helpers set text on TextViews and click buttons, and follow() takes the activity
 * that was started next. Logout is checked both in the app's stored state and by calling the back
 * end directly with the token that was valid before.
 */
package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dravelin.com.wzsb.AppTest;
import com.dravelin.com.wzsb.Constants;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.mvp.model.LoginModel;
import com.dravelin.com.wzsb.net.exception.ErrorStatus;
import com.dravelin.com.wzsb.ui.activity.ChangePwdActivity;
import com.dravelin.com.wzsb.ui.activity.LoginActivity;
import com.dravelin.com.wzsb.ui.activity.LoginBindActivity;
import com.dravelin.com.wzsb.ui.activity.SplashActivity;
import com.dravelin.com.wzsb.ui.activity.manage.ManagerActivity;
import com.dravelin.com.wzsb.ui.activity.manage.ReceiveActivity;
import com.dravelin.com.wzsb.ui.activity.other.OtherActivity;
import com.dravelin.com.wzsb.ui.activity.team.TeamActivity;
import com.dravelin.com.wzsb.utils.Preference;
import com.dravelin.com.wzsb.utils.ValidateUtil;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in, the forgotten password, WeChat sign-in and binding, and logging out, from the start.
 */
public class AccountTest extends AppTest {

    private static LoginActivity loginScreen() {
        // Start permissions are granted before the splash is built. The clock is then moved 2.5
        // seconds ahead and pending work is run, so the splash has moved on to LoginActivity.
        grantStartPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        passTime(2500);
        settle();
        return follow(splash, LoginActivity.class);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void signIn(LoginActivity login, String phone, String password) {
        type(login, R.id.loginPhone, phone);
        type(login, R.id.loginPwd, password);
        click(login.findViewById(R.id.submitBtn));
    }

    @Test
    public void signInRefusesBadInput() {
        LoginActivity login = loginScreen();
        signIn(login, "", "abc12345");
        // These checks answer synchronously, so the toast can be read right away. Only the
        // wrong-password case below needs waitUntil, because that answer comes from the back end.
        assertEquals("请输入手机号", toast());
        // Ten digits, one short of a full phone number.
        signIn(login, "1380000000", "abc12345");
        assertEquals("手机号格式错误!", toast());
        signIn(login, "13800000001", "");
        assertEquals("请输入密码", toast());
        // All digits. The expected toast is whatever ValidateUtil.passwordErrorText holds.
        signIn(login, "13800000001", "12345678");
        assertEquals(ValidateUtil.passwordErrorText, toast());
        signIn(login, "13800000001", "abc99999");
        waitUntil(() -> "用户名或密码错误".equals(toast()));
        // None of the failed attempts may start another activity.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void eachRoleSignsInToItsHome() {
        // The phones and home activities are paired by index.
        String[] phones = {"13800000002", "13800000003", "13800000004", "13800000005"};
        Class<?>[] homes = {ManagerActivity.class, TeamActivity.class, OtherActivity.class, ReceiveActivity.class};
        for (int i = 0; i < phones.length; i++) {
            // Clearing IS_LOGIN before each pass makes every sign-in start from the login screen,
            // not from the previous role's home.
            Preference.Companion.clearPreference(Constants.IS_LOGIN);
            assertEquals(homes[i], signInFromStart(phones[i]).getClass());
            // The push alias is "wzsb_" followed by the signed-in user's id.
            assertEquals("wzsb_" + Constants.userBean.getId(), JPushInterface.getAlias());
        }
    }

    @Test
    public void adminAccountGetsTheDialogAndStays() {
        LoginActivity login = loginScreen();
        signIn(login, "13800000006", "abc12345");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("该账号为后台管理员账号！"));
        assertNull(shadowOf(login).peekNextStartedActivity());
        // The admin account is told so in a dialog and stays on the login screen, which is not
        // finishing.
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatSignInSaysItIsNotInstalled() {
        LoginActivity login = loginScreen();
        click(login.findViewById(R.id.wxLogin));
        // No WeChat client is present in the test environment, so the button only shows a toast.
        assertEquals("您的设备未安装微信客户端", toast());
    }

    @Test
    public void forgottenPasswordIsChangedWithTheTextedCode() {
        LoginActivity login = loginScreen();
        click(login.findViewById(R.id.forgetPwdBtn));
        ChangePwdActivity change = follow(login, ChangePwdActivity.class);
        type(change, R.id.phone, "13800000003");
        click(change.findViewById(R.id.getCode));
        waitUntil(() -> "验证码已发送，5分钟内有效".equals(toast()));
        String code = server().verificationCode("13800000003");

        // A code guaranteed to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        type(change, R.id.code, code.equals("000000") ? "111111" : "000000");
        type(change, R.id.newPwd, "new12345");
        click(change.findViewById(R.id.changePwdSubmitBtn));
        waitUntil(() -> "验证码错误".equals(toast()));
        // A wrong code leaves the change screen open for another try.
        assertFalse(change.isFinishing());
        type(change, R.id.code, code);
        click(change.findViewById(R.id.changePwdSubmitBtn));
        waitUntil(change::isFinishing);

        // Back on the same login screen, the new password must lead to the team home.
        signIn(login, "13800000003", "new12345");
        follow(login, TeamActivity.class);
    }

    /** LoginBindActivity as WeChat's callback starts it, over the login screen, with the openId. */
    private static LoginBindActivity bindScreen(LoginActivity login, String openId) {
        LoginBindActivity.Companion.start(login, openId);
        return follow(login, LoginBindActivity.class);
    }

    @Test
    public void weChatIdentityIsBoundThenSignsInDirectly() {
        // This openId is not yet bound to any phone.
        LoginBindActivity bind = bindScreen(loginScreen(), "wx_openid_new");
        // Unbound: the screen's own sign-in fails quietly and it waits for the phone.
        assertNull(shadowOf(bind).peekNextStartedActivity());
        type(bind, R.id.loginBindPhone, "13800000003");
        click(bind.findViewById(R.id.loginBindGetCode));
        waitUntil(() -> "验证码已发送，5分钟内有效".equals(toast()));
        String code = server().verificationCode("13800000003");
        type(bind, R.id.loginBindCode, code.equals("000000") ? "111111" : "000000");
        click(bind.findViewById(R.id.submit_btn));
        waitUntil(() -> "验证码错误".equals(toast()));
        type(bind, R.id.loginBindCode, code);
        click(bind.findViewById(R.id.submit_btn));
        // With the right code, the openId is bound and the user lands on the team home as
        // 13800000003.
        Activity home = follow(bind, TeamActivity.class);
        assertEquals("13800000003", Constants.userBean.getUserName());

        click(home.findViewById(R.id.outLoginBtn));
        waitUntil(home::isFinishing);
        // After logout, the same openId goes straight to the home screen with no phone entry,
        // which shows the binding is kept on the back end.
        LoginBindActivity again = bindScreen(follow(home, LoginActivity.class), "wx_openid_new");
        follow(again, TeamActivity.class);
    }

    @Test
    public void logOutFromEachHome() throws Exception {
        for (String phone : new String[]{"13800000001", "13800000002", "13800000004", "13800000005"}) {
            Activity home = signInFromStart(phone);
            // The token is read while signed in, so it can be tried again after logout.
            String token = new LoginModel().getToken();
            assertEquals(200, codeWithToken("user/info", token));
            click(home.findViewById(R.id.outLoginBtn));
            waitUntil(home::isFinishing);
            follow(home, LoginActivity.class);
            // The token that answered 200 before logout must now be refused.
            assertEquals(ErrorStatus.TOKEN_INVALID, codeWithToken("user/info", token));
            assertNull(JPushInterface.getAlias());
            assertFalse(new LoginModel().isLogin());
            // Logout clears the alias and the login flag and wipes the stored password to an empty
            // string.
            assertEquals("", new LoginModel().getPassword());
        }
    }

    /** The code that the back end answers a call made with this token. */
    private static int codeWithToken(String path, String token) throws Exception {
        // Calls the back end without the app, sending the token as a request header, and returns
        // the "code" field of the JSON body. getInputStream throws for an HTTP error status, so
        // this works only while the back end reports errors inside a successful response.
        HttpURLConnection call = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        call.setRequestProperty("token", token);
        try (InputStream in = call.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("code").getAsInt();
        }
    }
}
