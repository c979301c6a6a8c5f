/*
 * Robolectric tests of the message list opened from the home's message icon, a wide-screen layout
 * that shows the detail beside the list, a detail started by an opened push broadcast, and a
 * detail screen destroyed before its request answers. Each test signs in first. The messages()
 * helper opens the list and waits for its first page, and item() and row() read the adapter's
 * beans and laid-out rows by position. Unread state is checked by the card's fill colour, through
 * shownUnread(). The last test routes RxJava's global error handler into a list and restores the
 * default handler afterwards.
 */
package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravelin.com.wzsb.AppTest;
import com.dravelin.com.wzsb.Constants;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.mvp.model.bean.MsgItemBean;
import com.dravelin.com.wzsb.ui.activity.MsgActivity;
import com.dravelin.com.wzsb.ui.activity.MsgDetailActivity;
import com.dravelin.com.wzsb.ui.adapter.MsgAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages from the home's message icon, and an opened push.
 */
public class MsgTest extends AppTest {

    /**
     * Each call taps the icon and follows a newly started MsgActivity, so a second call reloads
     * the list; the last check of the first test relies on that.
     */
    private static RecyclerView messages(Activity home) {
        click(home.findViewById(R.id.imageRightLayout));
        MsgActivity msgs = follow(home, MsgActivity.class);
        RecyclerView list = msgs.findViewById(R.id.mRecyclerView);
        // Returning only once the adapter holds at least one item means callers always see a
        // loaded first page.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static MsgItemBean item(RecyclerView list, int position) {
        // Reads the bean from the adapter's own data list, so assertions compare the shown row
        // with the model the adapter binds.
        return ((MsgAdapter) list.getAdapter()).mData.get(position);
    }

    private static View row(RecyclerView list, int position) {
        // Only positions that are currently laid out have a view holder; for any other position
        // this throws, so callers scroll to the position first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Unread cards are grey. */
    private static boolean shownUnread(View row) {
        // Read state is inferred from the card's fill colour: opaque light grey counts as unread,
        // and any other colour counts as read.
        GradientDrawable card = (GradientDrawable) row.findViewById(R.id.msgBg).getBackground();
        return card.getColor().getDefaultColor() == 0xFFEEEEEE;
    }

    @Test
    public void listPagesMarksUnreadAndOpensTheDetail() {
        Activity home = signInFromStart("13800000001");
        RecyclerView list = messages(home);
        // The first page holds 20 messages, and every laid-out row's grey state must agree with
        // its bean's isRead() being 0.
        assertEquals(20, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            assertEquals(item(list, position).isRead() == 0, shownUnread(list.getChildAt(i)));
        }
        // The first message is kept before paging, so its title, date and content can be matched
        // in the detail later.
        MsgItemBean first = item(list, 0);
        assertEquals(0, first.isRead());

        // At the last row, a fling: its scroll state changes twice before the next page answers.
        list.scrollToPosition(19);
        settle();
        // The scroll followed at once by stopScroll gives the two state changes; after settling,
        // the next page has appended 5 items, taking the count from 20 to 25.
        list.smoothScrollBy(0, 200);
        list.stopScroll();
        settle();
        assertEquals(25, list.getAdapter().getItemCount());

        // Scrolls back to the top so that row 0 has a view holder again before it is tapped.
        list.scrollToPosition(0);
        settle();
        click(row(list, 0));
        // The list's context is the MsgActivity, so the detail is looked for among the activities
        // that screen started.
        MsgDetailActivity detail = follow((Activity) list.getContext(), MsgDetailActivity.class);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains(first.getContent()));
        assertTrue(texts(detail.getWindow().getDecorView()).contains(first.getTitle() + "\n" + first.getCreateDate()));

        // The reopened list shows the same first message, now reported as read (1).
        assertEquals(1, item(messages(home), 0).isRead());
    }

    @Test
    @Config(qualifiers = "w800dp-land")
    public void wideScreenShowsTheDetailBesideTheList() {
        Activity home = signInFromStart("13800000001");
        RecyclerView list = messages(home);
        Activity msgs = (Activity) list.getContext();
        View detailPane = msgs.findViewById(R.id.msgDetailFrameLayout);
        assertEquals(View.INVISIBLE, detailPane.getVisibility());
        MsgItemBean first = item(list, 0);
        click(row(list, 0));
        assertNull(shadowOf(msgs).peekNextStartedActivity());
        assertEquals(View.VISIBLE, detailPane.getVisibility());
        waitUntil(() -> texts(detailPane).contains(first.getContent()));
        assertFalse(shownUnread(row(list, 0)));
    }

    @Test
    public void openedPushOpensItsNotice() {
        signInFromStart("13800000001");
        // The broadcast is limited to the app's package and carries a JSON extra with id 7022,
        // which the receiver turns into a detail screen.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"7022\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        settle();
        // The start is recorded on the application, not on an activity, and a start from outside
        // an activity needs FLAG_ACTIVITY_NEW_TASK, which the next assertion checks.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<MsgDetailActivity> detail = Robolectric.buildActivity(MsgDetailActivity.class, started).setup();
        waitUntil(() -> texts(detail.get().getWindow().getDecorView()).contains("仓库作业时间调整"));
        // Recreated, as on rotation: the detail that the system restores shows its notice too.
        detail.recreate();
        // After recreate, the fragment is looked up in the new activity's fragment manager, where
        // the first fragment is the restored detail.
        Fragment restored = detail.get().getSupportFragmentManager().getFragments().get(0);
        waitUntil(() -> texts(restored.getView()).contains("仓库作业时间调整"));
    }

    @Test
    public void aDetailLeftBeforeItsReplyIsLeftAlone() {
        signInFromStart("13800000001");
        List<Throwable> errors = new ArrayList<>();
        // Errors that RxJava cannot deliver go into this list, and the screen runs its whole
        // lifecycle through destroy before the reply settles; the list must stay empty.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            Robolectric.buildActivity(MsgDetailActivity.class, new Intent().putExtra(Constants.MSG_ID, "7022"))
                    .create().start().resume().pause().stop().destroy();
            settle();
            assertEquals(new ArrayList<Throwable>(), errors);
        } finally {
            // Put back in finally, so the handler does not leak into later tests even when an
            // assertion fails.
            RxJavaPlugins.reset();
        }
    }
}
