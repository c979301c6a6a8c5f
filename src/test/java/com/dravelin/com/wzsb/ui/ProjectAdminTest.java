/*
 * Robolectric tests that sign in as the project administrator and drive the home's open and closed
 * project lists, search and pull-to-refresh, a project's four tabs, faith-user screens and the
 * full-screen image gallery. Most tests open a project with openProject, pick a tab page with
 * tab(), and find list rows by their text with row(), which scrolls each position into view.
 * Gestures are built as real MotionEvent streams (drags and a two-finger pinch) and dispatched
 * through the activity, so the views' own touch handling runs. frames() draws the screen
 * repeatedly to move scrolls on. Expected dates are computed from today with LocalDate offsets.
 */
package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelin.com.wzsb.AppTest;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.photoview.ImageGalleryActivity;
import com.dravelin.com.wzsb.photoview.PhotoView;
import com.dravelin.com.wzsb.ui.activity.MaterialInfoActivity;
import com.dravelin.com.wzsb.ui.activity.other.FaithUserActivity;
import com.dravelin.com.wzsb.ui.activity.other.OtherActivity;
import com.dravelin.com.wzsb.ui.activity.other.ProjectActivity;
import com.dravelin.com.wzsb.ui.fragment.ProjectBaseInfoFragment;
import com.dravelin.com.wzsb.ui.fragment.ProjectFaithFragment;
import com.dravelin.com.wzsb.ui.fragment.ProjectResourceFragment;
import com.dravelin.com.wzsb.ui.fragment.ProjectSubscribeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The project administrator (type 4): the project list, a project's tabs, and its pictures full
 * screen.
 */
public class ProjectAdminTest extends AppTest {

    private static OtherActivity home() {
        // The cast assumes this account's home screen is an OtherActivity; any other home makes it
        // throw ClassCastException.
        return (OtherActivity) signInFromStart("13800000004");
    }

    private static String text(Activity a, int id) {
        // Unlike a single TextView read, this joins all texts under the view, so a whole list or
        // tab page can be compared at once.
        return texts(a.findViewById(id));
    }

    /** The row of a list that shows the text, scrolled to as a user would. */
    private static View row(RecyclerView list, String text) {
        // Scrolls one position at a time, letting 100 ms pass each time, and checks every laid-out
        // child, so the first row whose texts contain the string wins. After all positions fail it
        // throws.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            passTime(100);
            for (int c = 0; c < list.getChildCount(); c++) {
                if (texts(list.getChildAt(c)).contains(text)) {
                    return list.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static ProjectActivity openProject(OtherActivity home, String name) {
        click(row(home.findViewById(R.id.mOtherRecyclerView), name));
        // The project screen is taken from the activities the home started after the tap.
        return follow(home, ProjectActivity.class);
    }

    /** The page of a tab, shown by tapping the tab. */
    private static View tab(ProjectActivity project, int index, Class<? extends Fragment> page) {
        // The TabLayout's first child is its strip of tab views, in tab order. The pager check
        // confirms the tap switched pages before the page's fragment is looked up by class.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) project.findViewById(R.id.mTabLayout)).getChildAt(0);
        click(tabs.getChildAt(index));
        assertEquals(index, ((ViewPager) project.findViewById(R.id.mViewPager)).getCurrentItem());
        for (Fragment f : project.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * One pointer per entry of points, with ids 0 to n-1, finger tool type, and pressure and size
     * 1. The trailing arguments give meta and button state 0, x and y precision 1, and device,
     * edge flags, source and flags 0.
     */
    private static MotionEvent touch(long down, long at, int action, float[][] points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, at, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger drawn across the screen from one point to another. */
    private static void drag(Activity a, float x0, float y0, float x1, float y1) {
        // A down, then ten moves 20 ms apart at equal fractions of the path, then an up at 220 ms;
        // from x 900 to 100 each move steps 80 px (820, 740, …, 100).
        long down = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, new float[][]{{x0, y0}}));
        for (int i = 1; i <= 10; i++) {
            a.dispatchTouchEvent(touch(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    new float[][]{{x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10}}));
        }
        a.dispatchTouchEvent(touch(down, down + 220, MotionEvent.ACTION_UP, new float[][]{{x1, y1}}));
        settle();
    }

    /** Frames of the screen for a while: draw passes, which move scrolls on. */
    private static void frames(Activity a) {
        View decor = a.getWindow().getDecorView();
        // The bitmap matches the decor's size, which must be non-zero, so the screen must already
        // be laid out. Ten passes of 100 ms each advance one second while drawing.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            passTime(100);
            decor.draw(new Canvas(screen));
        }
        settle();
    }

    /**
     * A pull down the list: the layout takes it as a refresh; its spinner's settling animation,
     * which then tells the listener, needs the display's frame clock, so its end is handed on here.
     */
    private static void pullToRefresh(OtherActivity home) {
        // The drag runs down the layout's middle, from 10 px below its top to 10 px above its
        // bottom.
        SwipeRefreshLayout layout = home.findViewById(R.id.mRefreshLayout);
        int[] at = new int[2];
        layout.getLocationInWindow(at);
        float x = at[0] + layout.getWidth() / 2f;
        drag(home, x, at[1] + 10, x, at[1] + layout.getHeight() - 10);
        assertTrue(layout.isRefreshing());
        // The private field is read by name, so renaming it in the support library breaks this
        // lookup. The loading view being visible right afterwards shows the listener shows it
        // before the reply.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        assertEquals(View.VISIBLE, home.findViewById(R.id.loading_view).getVisibility());
        settle();
    }

    /**
     * The pinch is centred on the view: one finger 100 px above the centre and one 100 px below;
     * each of ten moves spreads them by another 8 px, to 180 px, so the gap grows from 200 to 360
     * px (1.8 times).
     */
    private static void pinch(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, new float[][]{{x, y - 100}}));
        // The pointer index sits in the action's bits from ACTION_POINTER_INDEX_SHIFT; 1 names the
        // second finger going down, and the matching up below lifts it before the last finger.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        a.dispatchTouchEvent(touch(down, down + 10, pointerDown, new float[][]{{x, y - 100}, {x, y + 100}}));
        for (int i = 1; i <= 10; i++) {
            a.dispatchTouchEvent(touch(down, down + 10 + i * 20, MotionEvent.ACTION_MOVE,
                    new float[][]{{x, y - 100 - i * 8}, {x, y + 100 + i * 8}}));
        }
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        a.dispatchTouchEvent(touch(down, down + 230, pointerUp, new float[][]{{x, y - 180}, {x, y + 180}}));
        a.dispatchTouchEvent(touch(down, down + 240, MotionEvent.ACTION_UP, new float[][]{{x, y - 180}}));
        settle();
    }

    private static PhotoView shownPhoto(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset,
            // and its first child is taken to be the PhotoView.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (PhotoView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static float scale(ImageView v) {
        float[] values = new float[9];
        v.getImageMatrix().getValues(values);
        // Vertical scale of the image matrix, compared before and after the pinch.
        return values[Matrix.MSCALE_Y];
    }

    @Test
    public void projectListSplitsOpenAndClosedEachFolding() {
        OtherActivity home = home();
        String open = text(home, R.id.mOtherRecyclerView), closed = text(home, R.id.mCloseRecyclerView);
        // Open projects list shows name, progress label and percentage, each on its own line; the
        // fully handed-over project appears only in the closed list.
        assertTrue(open, open.contains("滨江变电站改造工程\n移交进度 \n26.61%"));
        assertTrue(open.contains("开发区10kV线路工程"));
        assertFalse(open.contains("港口专线改造工程"));
        assertEquals("港口专线改造工程\n移交进度 \n100.0%\n", closed);
        // Pairs of toggle id and list id: each first tap hides its list and shows "+", and the
        // second tap shows it again with "-".
        int[][] lists = {{R.id.otherVoListShow, R.id.mOtherRecyclerView}, {R.id.closeVoListShow, R.id.mCloseRecyclerView}};
        for (int[] list : lists) {
            TextView toggle = home.findViewById(list[0]);
            click(toggle);
            assertEquals("+", toggle.getText().toString());
            assertEquals(View.GONE, home.findViewById(list[1]).getVisibility());
            click(toggle);
            assertEquals("-", toggle.getText().toString());
            assertEquals(View.VISIBLE, home.findViewById(list[1]).getVisibility());
        }
    }

    @Test
    public void typingFiltersTheProjectsAndNoMatchShowsTheEmptyView() {
        OtherActivity home = home();
        EditText search = home.findViewById(R.id.head_search_et);
        // The search term has spaces on both sides, yet it still finds the closed project while
        // the open list shows nothing.
        search.setText(" 港口 ");
        settle();
        assertEquals("", text(home, R.id.mOtherRecyclerView));
        assertTrue(text(home, R.id.mCloseRecyclerView).contains("港口专线改造工程"));
        search.setText("隧道");
        settle();
        // When neither list matches, the status view shows its empty state with a retry text.
        assertEquals("暂无数据\n重试\n", texts(home.findViewById(R.id.multipleStatusView)));
        // Clearing the search brings back the full open list.
        search.setText("");
        settle();
        assertTrue(text(home, R.id.mOtherRecyclerView).contains("余杭区配变增容工程"));
    }

    @Test
    public void refreshAndSearchKeySearchAgainAndNetworkFailureShowsNoNetwork() {
        OtherActivity home = home();
        EditText search = home.findViewById(R.id.head_search_et);
        search.setText("滨江");
        settle();
        // A refresh while filtered keeps the filter, so only the one matching project is shown
        // afterwards.
        pullToRefresh(home);
        assertEquals("滨江变电站改造工程\n移交进度 \n26.61%\n", text(home, R.id.mOtherRecyclerView));
        // With the server offline, the search key's request fails, and both a toast and the status
        // view show the network error. Back online, the same search shows the matching closed
        // project.
        server().online(false);
        search.setText("港口");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("网络连接异常", toast());
        assertEquals("网络连接异常，请检查网络\n重试\n", texts(home.findViewById(R.id.multipleStatusView)));
        server().online(true);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("", text(home, R.id.mOtherRecyclerView));
        assertEquals("港口专线改造工程\n移交进度 \n100.0%\n", text(home, R.id.mCloseRecyclerView));
    }

    @Test
    public void projectTabsShowMaterialsBaseInfoBookingsAndFaith() {
        ProjectActivity project = openProject(home(), "滨江变电站改造工程");
        // The screen title and the tab labels are joined into one expected string, so order and
        // count of tabs are checked too.
        assertEquals("项目信息\n物资信息\n基本信息\n预约信息\n失信信息\n", texts(project.findViewById(R.id.textTitle))
                + texts(project.findViewById(R.id.mTabLayout)));
        String materials = texts(tab(project, 0, ProjectResourceFragment.class));
        // The ratio is actual over original quantity: 1 of 4 gives 25.00%, and 298 of 1200 gives
        // 24.83%.
        assertTrue(materials, materials.contains("废旧变压器\n规格型号:\nS11-M-400/10\n原有数量:\n4.0 台\n实际数量:\n1.0\n比例:\n25.00%"));
        assertTrue(materials.contains("1200.0 米\n实际数量:\n298.0\n比例:\n24.83%"));
        String info = texts(tab(project, 1, ProjectBaseInfoFragment.class));
        // Scrap date is 40 days before today and creation 120 days before, with a fixed time
        // appended; attachments are tab-separated on one line.
        assertEquals("项目名称：\n滨江变电站改造工程\n所属公司：\n华东电力建设有限公司\n报废时间：\n" + LocalDate.now().minusDays(40)
                + "\n附件：\n施工图纸-总平面.png\t物资清册.png\n接收人：\n张建国 13800000001\n吴工 13900000011\n已预约数：\n7\n已移交数：\n2\n创建时间：\n"
                + LocalDate.now().minusDays(120) + " 10:00:00\n", info);
        // Booking rows are found by the booking id they show.
        RecyclerView bookings = tab(project, 2, ProjectSubscribeFragment.class).findViewById(R.id.mRecyclerView);
        assertTrue(texts(row(bookings, "6003")).contains("状态:\n 待安排\n预约时间:\n" + LocalDate.now().plusDays(4)
                + "\n项目:\n滨江变电站改造工程、城东配网线路迁改工程\n"));
        View done = row(bookings, "6014");
        assertTrue(texts(done).contains(" 已完成\n"));
        // Tapping a completed booking's material detail opens MaterialInfoActivity for the same
        // project.
        click(done.findViewById(R.id.itemSubscribeMaterialDetail));
        MaterialInfoActivity detail = follow(project, MaterialInfoActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("滨江变电站改造工程\n废旧电缆\n"));
        // This project has no faith records, so its faith tab shows the empty state.
        assertEquals("暂无数据\n重试\n", texts(tab(project, 3, ProjectFaithFragment.class)));
    }

    @Test
    public void recreatedTabsKeepTheirProject() {
        OtherActivity home = home();
        click(row(home.findViewById(R.id.mOtherRecyclerView), "余杭区配变增容工程"));
        // The project screen is built by hand from the recorded intent so the test holds a
        // controller that can recreate it.
        ActivityController<ProjectActivity> screen = Robolectric.buildActivity(ProjectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        settle();
        screen.recreate();
        settle();
        assertTrue(texts(tab(screen.get(), 1, ProjectBaseInfoFragment.class)).contains("余杭区配变增容工程"));
        // After recreation both tab pages still show data for the project that was opened.
        assertTrue(texts(tab(screen.get(), 3, ProjectFaithFragment.class)).contains("孙伟"));
    }

    @Test
    public void faithUserWithSeveralOverdueBookingsOpensTheirBookings() {
        ProjectActivity project = openProject(home(), "余杭区配变增容工程");
        View faith = tab(project, 3, ProjectFaithFragment.class);
        String shown = texts(faith);
        // The user has two overdue bookings, and tapping the booking number opens
        // FaithUserActivity listing both; the regex allows any eight digits between the prefix and
        // each booking id.
        assertTrue(shown, shown.startsWith("失信人：\n13800000007 孙伟\n所属公司：\n宏达电力安装有限公司\n失信次数：\n2\n"));
        click(faith.findViewById(R.id.itemFaithApplyNo));
        FaithUserActivity user = follow(project, FaithUserActivity.class);
        String list = texts(user.findViewById(R.id.mRecyclerView));
        assertTrue(list, list.matches("预约单号：\nYJ\\d{8}6027\n移交人：\n孙伟\n电话：\n13800000007\n"
                + "预约单号：\nYJ\\d{8}6028\n移交人：\n孙伟\n电话：\n13800000007\n"));
    }

    @Test
    public void faithListsEachUserAndOneOverdueBookingOpensNothing() {
        ProjectActivity project = openProject(home(), "老城区电缆入地工程");
        RecyclerView users = tab(project, 3, ProjectFaithFragment.class).findViewById(R.id.mRecyclerView);
        // Two faith users are listed; a user with a single overdue booking starts nothing when the
        // number or the name is tapped.
        assertEquals(2, users.getAdapter().getItemCount());
        View row = row(users, "王海涛");
        assertTrue(texts(row).contains("失信次数：\n1\n"));
        click(row.findViewById(R.id.itemFaithApplyNo));
        click(row.findViewById(R.id.itemFaithToName));
        assertNull(shadowOf(project).getNextStartedActivity());
    }

    @Test
    public void projectAttachmentsOpenFullScreenFollowSwipesZoomAndClose() {
        ProjectActivity project = openProject(home(), "滨江变电站改造工程");
        click(tab(project, 1, ProjectBaseInfoFragment.class).findViewById(R.id.projectInfoFile));
        ImageGalleryActivity gallery = follow(project, ImageGalleryActivity.class);
        // The project's two attachments open at the first; a drag from 90% to 10% of the pager's
        // width, then frames to let the pager settle, moves the title to the second.
        assertEquals("1/2", text(gallery, R.id.title).trim());
        ViewPager pager = gallery.findViewById(R.id.viewer);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        drag(gallery, at[0] + pager.getWidth() * 0.9f, at[1] + 100, at[0] + pager.getWidth() * 0.1f, at[1] + 100);
        frames(gallery);
        assertEquals("2/2", text(gallery, R.id.title).trim());
        PhotoView photo = shownPhoto(pager);
        waitUntil(() -> photo.getDrawable() != null);
        float before = scale(photo);
        pinch(gallery, photo);
        // The pinch must raise the shown photo's scale by more than 20%; the back button then
        // finishes the gallery.
        assertTrue(scale(photo) > before * 1.2f);
        click(gallery.findViewById(R.id.back_btn));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void materialPicturesOpenTheGalleryOnTheTappedOne() {
        ProjectActivity project = openProject(home(), "滨江变电站改造工程");
        RecyclerView bookings = tab(project, 2, ProjectSubscribeFragment.class).findViewById(R.id.mRecyclerView);
        click(row(bookings, "6014").findViewById(R.id.itemSubscribeMaterialDetail));
        MaterialInfoActivity detail = follow(project, MaterialInfoActivity.class);
        RecyclerView pictures = detail.findViewById(R.id.itemMaterialImgRv);
        // The material's two pictures are laid out in their own nested list.
        assertEquals(2, pictures.getChildCount());
        // Rebound, as on a scroll back: the pictures' spacing is added once.
        ((RecyclerView) detail.findViewById(R.id.mChildRecyclerView)).getAdapter().notifyDataSetChanged();
        settle();
        // After the outer list rebinds, the nested list still has exactly one item decoration.
        assertEquals(1, pictures.getItemDecorationCount());
        click(pictures.getChildAt(1).findViewById(R.id.item_image_select_pic));
        ImageGalleryActivity gallery = follow(detail, ImageGalleryActivity.class);
        assertEquals("2/2", text(gallery, R.id.title).trim());
        // Tapping the second picture opens the gallery at index 1, titled 2/2.
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewer)).getCurrentItem());
    }
}
