package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravelin.com.wzsb.AppTest;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.base.BaseFragmentAdapter;
import com.dravelin.com.wzsb.ui.activity.LoginActivity;
import com.dravelin.com.wzsb.view.SignaturePadView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the manager's and the receiver's job tests.
 */
abstract class ManagerJobsTest extends AppTest {

    /** Like follow, but hands back the controller, to take the screen through a return. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " but got " + intent);
        }
        ActivityController<T> next = Robolectric.buildActivity(expected, intent).setup();
        settle();
        return next;
    }

    /** The screen shows again after another one closed over it. */
    static void back(ActivityController<?> screen) {
        screen.pause().stop().restart().resume();
        settle();
    }

    /** The list of the ViewPager's page. */
    static RecyclerView page(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        pager.setCurrentItem(index);
        settle();
        View view = ((BaseFragmentAdapter) pager.getAdapter()).getItem(index).getView();
        return view.findViewById(R.id.mRecyclerView);
    }

    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** The row that shows the text. */
    static View row(RecyclerView list, String text) {
        for (View row : rows(list)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        fail("no row with " + text + " in\n" + texts(list));
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs out from the home screen and signs in again as another user; returns the new home. */
    static Activity switchUser(Activity home, String phone) {
        click(home.findViewById(R.id.outLoginBtn));
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        LoginActivity login = follow(home, LoginActivity.class);
        ((TextView) login.findViewById(R.id.loginPhone)).setText(phone);
        ((TextView) login.findViewById(R.id.loginPwd)).setText("abc12345");
        click(login.findViewById(R.id.submitBtn));
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        settle();
        return next;
    }

    /** A stroke across the signature pad. */
    static void draw(SignaturePadView pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 60, 0));
    }

    /**
     * What the page's own script would do once loaded: calls the screen's contact interface and
     * returns the script that the screen hands back to the page.
     */
    static String showPrintData(Activity activity, int webViewId) {
        WebView view = activity.findViewById(webViewId);
        ShadowWebView web = shadowOf(view);
        Object contact = web.getJavascriptInterface("contact");
        try {
            contact.getClass().getMethod("showPrintData").invoke(contact);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        settle();
        String script = web.getLastEvaluatedJavascript();
        return script != null ? script : web.getLastLoadedUrl();
    }
}
