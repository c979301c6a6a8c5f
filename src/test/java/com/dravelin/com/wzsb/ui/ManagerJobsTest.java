package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravelin.com.wzsb.AppTest;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.base.BaseFragmentAdapter;
import com.dravelin.com.wzsb.ui.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
        // next start in order. A null intent fails here, before getComponent is reached.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " but got " + intent);
        }
        // The screen is built from the very intent that was started, so its extras reach it.
        // setup() takes it through create, start and resume.
        ActivityController<T> next = Robolectric.buildActivity(expected, intent).setup();
        settle();
        return next;
    }

    /** The screen shows again after another one closed over it. */
    static void back(ActivityController<?> screen) {
        // This is the order a screen gets called in when the one covering it closes.
        screen.pause().stop().restart().resume();
        settle();
    }

    /** The list of the ViewPager's page. */
    static RecyclerView page(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        // The page is selected and settled first, so that its fragment has made its view before
        // getView is read.
        pager.setCurrentItem(index);
        settle();
        View view = ((BaseFragmentAdapter) pager.getAdapter()).getItem(index).getView();
        return view.findViewById(R.id.mRecyclerView);
    }

    static List<View> rows(RecyclerView list) {
        // An exact 1080 x 20000 layout lets the list lay out all its rows at once. Only laid-out
        // children are returned, so rows past 20000 px are missing.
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
        // fail always throws; the return below is only there for the compiler.
        fail("no row with " + text + " in\n" + texts(list));
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs out from the home screen and signs in again as another user; returns the new home. */
    static Activity switchUser(Activity home, String phone) {
        click(home.findViewById(R.id.outLoginBtn));
        // peek leaves the started login screen on the queue for follow to take.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return signIn(follow(home, LoginActivity.class), phone);
    }

    /** What the page's own script does once loaded, for the screen's web view of that id. */
    static String showPrintData(Activity activity, int webViewId) {
        return showPrintData((WebView) activity.findViewById(webViewId));
    }
}
