/*
 * Walks the warehouse manager's audit screens under Robolectric, signed in from the start as
 * 13800000002. It covers tab counts, paged lists, details, passing, rejecting, rescheduling,
 * closing projects and signing. Each test opens AuditActivity through audits(), works in the child
 * activity it starts, then returns with back() and reads the tab titles and rows again to see the
 * new state. Several tests then switch to the team's user to check what the team sees. The helpers
 * page, row, rows, back, open, switchUser, observers and draw come from ManagerJobsTest.
 */
package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravelin.com.wzsb.Constants;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.ui.activity.DetailActivity;
import com.dravelin.com.wzsb.ui.activity.MaterialInfoActivity;
import com.dravelin.com.wzsb.ui.activity.PrintingActivity;
import com.dravelin.com.wzsb.ui.activity.manage.ApplySignActivity;
import com.dravelin.com.wzsb.ui.activity.manage.AuditActivity;
import com.dravelin.com.wzsb.ui.activity.manage.AuditBackActivity;
import com.dravelin.com.wzsb.ui.activity.manage.AuditChangeTimeActivity;
import com.dravelin.com.wzsb.ui.activity.manage.AuditPassActivity;
import com.dravelin.com.wzsb.ui.activity.manage.CloseAuditActivity;
import com.dravelin.com.wzsb.ui.activity.team.ChooseProjectActivity;
import com.dravelin.com.wzsb.ui.activity.team.CloseProjectActivity;
import com.dravelin.com.wzsb.ui.activity.team.RecordActivity;
import com.dravelin.com.wzsb.view.SignaturePadView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The warehouse manager's audits (issue 11), from the start as the seeded manager.
 */
public class AuditTest extends ManagerJobsTest {

    /**
     * Set by audits() and kept so that later steps can switch user starting from the manager's
     * home.
     */
    private Activity home;

    /**
     * Returns the controller rather than the activity, so tests can recreate or destroy the audit
     * screen and step back to it.
     */
    private ActivityController<AuditActivity> audits() {
        home = signInFromStart("13800000002");
        click(home.findViewById(R.id.audit));
        return open(home, AuditActivity.class);
    }

    /**
     * Reads the tab titles in order. Titles carry counts, such as "待安排(12)", and tests compare
     * them to see counts change.
     */
    private static List<String> tabs(Activity audit) {
        TabLayout tabs = audit.findViewById(R.id.mTabLayout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return out;
    }

    /** A tap in the latest dialog (past its double-tap guard). */
    private static void tapDialog(int id) {
        passTime(1000);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    @Test
    public void auditListsShowCountsPagesAndOpenDetails() {
        AuditActivity audit = audits().get();
        // Six tabs. The fifth has no count in its title.
        assertEquals(Arrays.asList("待安排(12)", "待移交(3)", "待确认(2)", "关闭项目(1)", "已完成", "已逾期(5)"), tabs(audit));
        RecyclerView pending = page(audit, 0);
        // The first page shows 10 of the 12 pending bookings.
        assertEquals(10, pending.getAdapter().getItemCount());
        // A fling at the last row: its scroll state changes twice before the next page answers.
        rows(pending);
        pending.smoothScrollBy(0, 200);
        pending.stopScroll();
        settle();
        // The second page is appended, giving all 12.
        assertEquals(12, pending.getAdapter().getItemCount());

        View row = row(pending, "6006\n");
        click(row.findViewById(R.id.itemAuditDetail));
        assertTrue(texts(follow(audit, DetailActivity.class).getWindow().getDecorView()).contains("待安排"));
        click(row.findViewById(R.id.itemAuditMaterial));
        assertTrue(texts(follow(audit, MaterialInfoActivity.class).getWindow().getDecorView()).contains("废旧开关柜"));
        RecyclerView closes = page(audit, 3);
        assertTrue(texts(closes).contains("开发区10kV线路工程"));
        // Rebound, as on a scroll back: the pictures' spacing is added once.
        closes.getAdapter().notifyDataSetChanged();
        assertEquals(1, ((RecyclerView) row(closes, "开发区10kV线路工程").findViewById(R.id.itemCloseFile)).getItemDecorationCount());
    }

    @Test
    public void recreatedTabsKeepTheirListsAndAClosedScreenLeavesNoObservers() {
        // Observers already registered elsewhere are counted first, so the check below compares
        // against this baseline rather than zero.
        int before = observers(Constants.Refresh_Record) + observers(Constants.Refresh_Close_Record);
        ActivityController<AuditActivity> audit = audits();
        audit.recreate();
        settle();
        ((ViewPager) audit.get().findViewById(R.id.mViewPager)).setCurrentItem(1);
        settle();
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" scheme,
        // which finds the restored fragment for position 1.
        Fragment handover = audit.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":1");
        row((RecyclerView) handover.getView().findViewById(R.id.mRecyclerView), "6008\n");
        // Full teardown. Every observer the screen added must be gone again.
        audit.pause().stop().destroy();
        assertEquals(before, observers(Constants.Refresh_Record) + observers(Constants.Refresh_Close_Record));
    }

    @Test
    public void passMovesABookingToHandoverWithACode() {
        ActivityController<AuditActivity> audit = audits();
        click(row(page(audit.get(), 0), "6006\n").findViewById(R.id.itemAuditPass));
        AuditPassActivity pass = follow(audit.get(), AuditPassActivity.class);
        // Submit is refused until a warehouse is chosen, and then until a receiver is chosen, each
        // with its own toast.
        click(pass.findViewById(R.id.submit));
        assertEquals("请选择仓库", toast());
        click(pass.findViewById(R.id.wareHouse));
        // Finishing the picker accepts its current choice without scrolling.
        tapDialog(R.id.dialog_picker_finish);
        click(pass.findViewById(R.id.submit));
        assertEquals("请选择收货人", toast());
        click(pass.findViewById(R.id.houseUser));
        tapDialog(R.id.dialog_picker_finish);
        assertEquals("城北废旧物资仓库", text(pass, R.id.wareHouse));
        click(pass.findViewById(R.id.submit));
        // The pass finishes the screen by the time the click returns.
        assertTrue(pass.isFinishing());

        back(audit);
        // A pass moves one booking from the first tab to the second: 12 becomes 11 and 3 becomes
        // 4.
        assertEquals("待安排(11)", tabs(audit.get()).get(0));
        assertEquals("待移交(4)", tabs(audit.get()).get(1));
        View passed = row(page(audit.get(), 1), "6006\n");
        // The passed booking gets an eight-digit transfer code.
        assertTrue(text(passed, R.id.itemAuditCode).matches("\\d{8}"));
        RecyclerView pending = page(audit.get(), 0);
        pending.smoothScrollToPosition(9);
        passTime(2000);
        settle();
        // After scrolling loads the rest, the pending list holds 11 rows and no longer includes
        // 6006.
        assertEquals(11, rows(pending).size());
        assertFalse(texts(pending).contains("6006\n"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private AuditBackActivity reject(ActivityController<AuditActivity> audit) {
        click(row(page(audit.get(), 0), "6006\n").findViewById(R.id.itemAuditBack));
        return follow(audit.get(), AuditBackActivity.class);
    }

    @Test
    public void rejectShowsTheReasonToTheTeam() {
        ActivityController<AuditActivity> audit = audits();
        AuditBackActivity back = reject(audit);
        ((EditText) back.findViewById(R.id.content)).setText("开关柜数量与清单不符");
        click(back.findViewById(R.id.submit));
        assertTrue(back.isFinishing());
        back(audit);
        assertEquals("待安排(11)", tabs(audit.get()).get(0));

        Activity team = switchUser(home, "13800000001");
        click(team.findViewById(R.id.record));
        RecordActivity records = follow(team, RecordActivity.class);
        assertTrue(texts(row(page(records, 2), "6006\n")).contains("开关柜数量与清单不符"));
    }

    @Test
    public void rejectRefusesABlankReasonAndCutsALongOne() {
        AuditBackActivity back = reject(audits());
        EditText content = back.findViewById(R.id.content);
        // A reason made only of spaces counts as blank.
        content.setText("   ");
        click(back.findViewById(R.id.submit));
        assertEquals("请输入驳回理由", toast());
        char[] longer = new char[201];
        Arrays.fill(longer, '长');
        content.setText(new String(longer));
        // 201 characters are cut to 200 on input.
        assertEquals(200, content.getText().length());
    }

    @Test
    public void changeTimeGivesAPassedBookingANewDateAndSlot() {
        ActivityController<AuditActivity> audit = audits();
        click(row(page(audit.get(), 1), "6008\n").findViewById(R.id.itemAuditChangeDateTime));
        AuditChangeTimeActivity change = follow(audit.get(), AuditChangeTimeActivity.class);
        click(change.findViewById(R.id.changeDate));
        tapDialog(R.id.dialog_picker_finish);
        click(change.findViewById(R.id.changeTime));
        Dialog slots = ShadowDialog.getLatestDialog();
        // The fourth entry of the slot list (index 3) is the slot checked below, "16:00-18:00".
        click(((ViewGroup) slots.findViewById(com.dravelin.com.dialog.R.id.dialog_select_list)).getChildAt(3));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // %tF formats the date as year-month-day. Locale.US keeps the digits ASCII so the result
        // matches the screen text.
        String day = String.format(Locale.US, "%tF", tomorrow);
        assertEquals(day, text(change, R.id.changeDate));
        click(change.findViewById(R.id.submit));
        assertTrue(change.isFinishing());

        back(audit);
        View moved = row(page(audit.get(), 1), "6008\n");
        // A rescheduled booking shows the changed label in front of its new date and slot.
        assertEquals("协调时间:", text(moved, R.id.itemAuditBookTimeTxt));
        assertEquals(day + " 16:00-18:00", text(moved, R.id.itemAuditBookTime));
    }

    private CloseAuditActivity closeRequest(ActivityController<AuditActivity> audit) {
        click(row(page(audit.get(), 3), "开发区10kV线路工程").findViewById(R.id.itemCloseAudit));
        return follow(audit.get(), CloseAuditActivity.class);
    }

    /** The team's projects (its booking screen), as the team's first user. */
    private ChooseProjectActivity teamProjects() {
        Activity team = switchUser(home, "13800000001");
        // The subscribe tile opens the team's project list, where closed and rejected projects
        // appear.
        click(team.findViewById(R.id.subscribe));
        return follow(team, ChooseProjectActivity.class);
    }

    @Test
    public void approvedCloseRequestLeavesTheListAndClosesTheTeamsProject() {
        ActivityController<AuditActivity> audit = audits();
        CloseAuditActivity close = closeRequest(audit);
        click(close.findViewById(R.id.passBtn));
        assertTrue(close.isFinishing());
        back(audit);
        RecyclerView list = page(audit.get(), 3);
        // The close tab's list is hidden once its only request is approved.
        assertEquals(View.GONE, list.getVisibility());

        ChooseProjectActivity projects = teamProjects();
        View closed = row(projects.findViewById(R.id.mCloseRecyclerView), "开发区10kV线路工程");
        // The project now appears in the team's closed list, with its detail button shown.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.detailBtn).getVisibility());
    }

    @Test
    public void closeRequestRejectionNeedsAReasonThatTheTeamSees() {
        ActivityController<AuditActivity> audit = audits();
        CloseAuditActivity close = closeRequest(audit);
        click(close.findViewById(R.id.backBtn));
        // Rejecting with no reason is refused with a toast, and the screen stays open.
        assertEquals("请输入驳回理由", toast());
        ((EditText) close.findViewById(R.id.backContent)).setText("仍有绝缘子未移交");
        click(close.findViewById(R.id.backBtn));
        assertTrue(close.isFinishing());

        ChooseProjectActivity projects = teamProjects();
        View rejected = row(projects.findViewById(R.id.mRecyclerView), "开发区10kV线路工程");
        Button closeBtn = rejected.findViewById(R.id.closeBtn);
        // The team's close button now shows the rejected state, and its screen shows the manager's
        // reason after a fixed prefix.
        assertEquals("已驳回", closeBtn.getText().toString());
        click(closeBtn);
        CloseProjectActivity project = follow(projects, CloseProjectActivity.class);
        assertEquals("驳回原因: 仍有绝缘子未移交", text(project, R.id.backReason));
    }

    @Test
    public void managerSignatureCompletesABookingAndItsDocumentShowsTheSignatures() {
        ActivityController<AuditActivity> audit = audits();
        click(row(page(audit.get(), 2), "6012\n").findViewById(R.id.itemAuditSign));
        ApplySignActivity sign = follow(audit.get(), ApplySignActivity.class);
        // A default signature is shown, so submitting works without drawing.
        assertEquals(View.VISIBLE, sign.findViewById(R.id.mDefaultView).getVisibility());
        click(sign.findViewById(R.id.submit));
        assertTrue(sign.isFinishing());

        back(audit);
        // The signed booking leaves the pending-confirm tab (2 becomes 1) and appears under the
        // fifth tab.
        assertEquals("待确认(1)", tabs(audit.get()).get(2));
        click(row(page(audit.get(), 4), "6012\n").findViewById(R.id.itemAuditMoveInfo));
        PrintingActivity print = follow(audit.get(), PrintingActivity.class);
        String data = showPrintData(print, R.id.webView);
        // Both signature entries in the printed data must carry a uri beginning with http, which
        // shows the signatures were uploaded.
        assertTrue(data.matches(".*managerSign:\\{[^}]*\"uri\":\"http[^}]*\\}.*"));
        assertTrue(data.matches(".*receiveSign:\\{[^}]*\"uri\":\"http[^}]*\\}.*"));
    }

    @Test
    public void managerSignatureWithoutTheDefaultNeedsADrawnOne() {
        ActivityController<AuditActivity> audit = audits();
        click(row(page(audit.get(), 2), "6012\n").findViewById(R.id.itemAuditSign));
        ApplySignActivity sign = follow(audit.get(), ApplySignActivity.class);
        // Clearing the pad removes the default signature, so submit asks for a drawn one.
        click(sign.findViewById(R.id.mBtnClear));
        click(sign.findViewById(R.id.submit));
        assertEquals("请仓管员签名", toast());
        // After a stroke is drawn on the pad, submit goes through.
        draw((SignaturePadView) sign.findViewById(R.id.mPathView));
        click(sign.findViewById(R.id.submit));
        assertTrue(sign.isFinishing());
    }
}
