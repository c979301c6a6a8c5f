/*
 * Drives LoginPresenter and ChangePwdPresenter directly through two small view classes that keep
 * whatever the presenter hands back. Each test first stores credentials through LoginModel setters
 * and then triggers the presenter. Replies arrive asynchronously, so each test polls with
 * waitUntil until a callback fills a view field. The password-change test reads the issued
 * verification code from server() so it can submit one wrong code and then the right one. It then
 * signs in again to prove which password the back end accepts.
 */
package com.dravelin.com.wzsb.mvp;

import com.dravelin.com.wzsb.AppTest;
import com.dravelin.com.wzsb.mvp.contract.ChangePwdContract;
import com.dravelin.com.wzsb.mvp.contract.LoginContract;
import com.dravelin.com.wzsb.mvp.model.LoginModel;
import com.dravelin.com.wzsb.mvp.model.bean.ChangePwdInfo;
import com.dravelin.com.wzsb.mvp.model.bean.UserBean;
import com.dravelin.com.wzsb.mvp.presenter.ChangePwdPresenter;
import com.dravelin.com.wzsb.mvp.presenter.LoginPresenter;
import com.dravelin.com.wzsb.net.BaseResponse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Signing in and changing the password, through the presenters, against the stand-in back end.
 */
public class AccountPresenterTest extends AppTest {

    /** The login screen's part, as LoginActivity plays it. */
    static class LoginView implements LoginContract.View {
        /**
         * Each LoginView owns its own presenter and attaches itself in the constructor, so a new
         * view can call the presenter at once.
         */
        final LoginPresenter presenter = new LoginPresenter();
        /**
         * Set only by gotoUser. A test treats a non-null user together with a null error as a
         * successful sign-in.
         */
        UserBean user;
        String error;

        LoginView() {
            presenter.attachView(this);
        }

        public void login() {
            presenter.getUserInfo();
        }

        public void gotoUser(UserBean userBean) {
            user = userBean;
        }

        public void showError(String errorMsg, int errorCode) {
            error = errorMsg;
        }

        public void closeSoftKeyboard() {
        }

        public void showLoading() {
        }

        public void dismissLoading() {
        }
    }

    /**
     * The presenter's login takes no arguments, so the phone and password reach it only through
     * what these setters store, before the view is created.
     */
    private static LoginView signIn(String phone, String password) {
        LoginModel stored = new LoginModel();
        stored.setPhone(phone);
        stored.setPassword(password);
        stored.setLoginType(0);
        LoginView view = new LoginView();
        view.presenter.login();
        // Returns as soon as either callback has fired. The caller then checks which one by
        // looking at user and error.
        waitUntil(() -> view.user != null || view.error != null);
        return view;
    }

    @Test
    public void signsInAndHandsTheViewItsUser() {
        LoginView view = signIn("13800000001", "abc12345");
        assertNull(view.error);
        assertEquals(1, view.user.getType());
        assertEquals("13800000001", view.user.getUserName());
    }

    @Test
    public void wrongPasswordShowsTheBackEndsMessage() {
        LoginView view = signIn("13800000001", "abc99999");
        assertNull(view.user);
        // The actual error text is the assertion message, so a failure shows what the back end
        // answered.
        assertTrue(view.error, view.error.contains("密码"));
    }

    @Test
    public void expiredTokenLogsInAgainAndRetries() {
        // Signing in first leaves a token stored. expireTokens then invalidates it on the back
        // end, and userInfo must recover on its own: the test sees only a normal reply carrying
        // user type 2.
        signIn("13800000002", "abc12345");
        server().expireTokens();
        // A one-element array, because the lambda can capture only effectively final locals and
        // has to write the reply back somewhere.
        UserBean[] user = new UserBean[1];
        new LoginModel().userInfo().subscribe(response -> user[0] = response.getData());
        waitUntil(() -> user[0] != null);
        assertEquals(2, user[0].getType());
    }

    static class ChangePwdView implements ChangePwdContract.View {
        BaseResponse<String> codeReply;
        BaseResponse<Integer> changeReply;

        public void changeSuccess(BaseResponse<Integer> baseResponse) {
            changeReply = baseResponse;
        }

        public void getCode(BaseResponse<String> baseResponse) {
            codeReply = baseResponse;
        }

        public void showError(String errorMsg, int errorCode) {
        }

        public void closeSoftKeyboard() {
        }

        public void showLoading() {
        }

        public void dismissLoading() {
        }
    }

    @Test
    public void changesThePasswordOnlyWithTheRightCode() {
        ChangePwdView view = new ChangePwdView();
        ChangePwdPresenter presenter = new ChangePwdPresenter();
        presenter.attachView(view);
        presenter.getCode("13800000003");
        waitUntil(() -> view.codeReply != null);
        assertEquals(200, view.codeReply.getCode());
        // The back end keeps the code it issued for this phone, so the test can read it instead of
        // receiving a text message.
        String code = server().verificationCode("13800000003");

        // Builds a code that cannot match: if the real code is "000000" it sends "111111",
        // otherwise "000000".
        presenter.changeSubmit(new ChangePwdInfo("13800000003", code.equals("000000") ? "111111" : "000000", "new12345"));
        waitUntil(() -> view.changeReply != null);
        assertNotEquals(200, view.changeReply.getCode());
        // A refused change must leave the old password working, so this sign-in still yields the
        // type-3 user.
        assertEquals(3, signIn("13800000003", "abc12345").user.getType());

        // Clearing the reply makes the next waitUntil wait for the second submit instead of
        // returning at once on the first reply.
        view.changeReply = null;
        presenter.changeSubmit(new ChangePwdInfo("13800000003", code, "new12345"));
        waitUntil(() -> view.changeReply != null);
        assertEquals(200, view.changeReply.getCode());
        assertEquals(3, signIn("13800000003", "new12345").user.getType());
        // After a successful change, the old password must no longer produce a user.
        assertNull(signIn("13800000003", "abc12345").user);
    }
}
