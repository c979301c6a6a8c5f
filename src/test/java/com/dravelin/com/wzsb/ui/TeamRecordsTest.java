/*
 * Checks the team's records screen: tab titles with counts, the buttons each status shows, and
 * what each button leads to. Each test reaches the screen through records, which keeps the home
 * activity in a field and returns the controller so the test can resume or destroy the screen.
 * Helpers turn the tab strip and a row's visible buttons into single strings that are compared as
 * a whole.
 */
package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravelin.com.wzsb.Constants;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.ui.activity.DetailActivity;
import com.dravelin.com.wzsb.ui.activity.PrintingActivity;
import com.dravelin.com.wzsb.ui.activity.QRCodeActivity;
import com.dravelin.com.wzsb.ui.activity.manage.ApplySignActivity;
import com.dravelin.com.wzsb.ui.activity.team.ChangeTimeActivity;
import com.dravelin.com.wzsb.ui.activity.team.ConfirmActivity;
import com.dravelin.com.wzsb.ui.activity.team.InputInfoActivity;
import com.dravelin.com.wzsb.ui.activity.team.LaunchMoveActivity;
import com.dravelin.com.wzsb.ui.activity.team.RecordActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 10: the team's records of its bookings and what it does with them.
 */
public class TeamRecordsTest extends TeamTest {

    /**
     * Built once at class load in ISO form, matching the dates the screens show.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    /**
     * Set by records and by launchAHandoverFromItsOwnStart, so a test can go back to home after
     * the records screen.
     */
    private Activity home;

    /** From the start to the records: sign in, 申请记录. */
    private ActivityController<RecordActivity> records(String phone) {
        // Returns the controller rather than the activity, so a test can resume the screen with
        // comeBack or destroy it.
        home = signInFromStart(phone);
        click(home.findViewById(R.id.record));
        return open(home, RecordActivity.class);
    }

    private static String titles(RecordActivity record) {
        TabLayout tabs = record.findViewById(R.id.mTabLayout);
        StringBuilder out = new StringBuilder();
        // Joins titles with one space and no trailing space. Three tabs A, B, C give "A B C".
        for (int i = 0; i < tabs.getTabCount(); i++) out.append(i == 0 ? "" : " ").append(tabs.getTabAt(i).getText());
        return out.toString();
    }

    /** The words of the buttons that a row shows. */
    private static String buttons(View view) {
        // isShown also requires every ancestor to be visible, so buttons hidden in a row add
        // nothing.
        if (!view.isShown()) return "";
        // Each button adds its text and a space, so a row with two buttons yields "X Y " with a
        // trailing space, as the expected strings have.
        if (view instanceof Button) return ((Button) view).getText() + " ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(buttons(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void recordsBySixStatuses() {
        // The bus observer count is taken before the screen opens, to compare with the count after
        // it is destroyed.
        int observers = observers(Constants.Refresh_Record);
        ActivityController<RecordActivity> screen = records("13800000001");
        RecordActivity record = screen.get();
        // The first five titles carry counts, while 已完成 carries none even though its tab lists two
        // rows.
        assertEquals("待安排(7) 待移交(2) 已驳回(1) 已逾期(1) 待确认(2) 已完成", titles(record));
        String[] shown = {"查看详情 ", "移交绑定码 改期 查看详情 ", "重新发送 查看详情 ", "重新申请 查看详情 ",
                "查看移交单 查看详情 用户签收确认单 ", "查看移交单 查看详情 "};
        int[] counts = {7, 2, 1, 1, 2, 2};
        // Each tab is checked for its row count and for the buttons its first row shows.
        for (int i = 0; i < 6; i++) {
            RecyclerView list = tab(record, i);
            assertEquals(counts[i], rows(list));
            assertEquals(shown[i], buttons(row(list, 0)));
        }
        // Rows are found by booking number, so the row's position in the list does not matter.
        View passed = row(tab(record, 1), "58203746");
        assertEquals("陈刚 13800000005", text(passed, R.id.itemRecordToName));
        assertEquals(" 城北废旧物资仓库", text(passed, R.id.itemRecordHouseName));
        View rejected = row(tab(record, 2), 0);
        assertEquals("变压器数量与图纸不符，请核实后重新提交", text(rejected, R.id.itemRecordBack));
        // No warehouse yet: its name opens nothing.
        click(rejected.findViewById(R.id.itemRecordHouseName));
        // Clicking the warehouse name on a booking with no warehouse starts nothing.
        assertNull(shadowOf(record).getNextStartedActivity());
        View done = row(tab(record, 5), "19384756");
        assertTrue(text(done, R.id.itemRecordInfo).endsWith(" 城北废旧物资仓库"));
        // Closed, the screen and its tabs leave the bus as they found it.
        screen.pause().stop().destroy();
        assertEquals(observers, observers(Constants.Refresh_Record));
    }

    @Test
    public void detailAndItsQRCode() throws Exception {
        RecordActivity record = records("13800000001").get();
        View passed = row(tab(record, 1), "58203746");
        click(passed.findViewById(R.id.itemRecordDetailBtn));
        DetailActivity detail = follow(record, DetailActivity.class);
        assertEquals(" 已确认待移交", text(detail, R.id.detailStatus));
        // The detail shows the same booking number as the row that opened it. It also shows the
        // handover date three days from today.
        assertEquals(text(passed, R.id.itemRecordNo), text(detail, R.id.detailNumber));
        assertEquals(LocalDate.now().plusDays(3) + " 14:00-16:00", text(detail, R.id.detailBookDateTime));
        assertEquals("滨江变电站改造工程", text(detail, R.id.detailProjectNames));
        assertEquals(" 城北废旧物资仓库", text(detail, R.id.detailWareHouse));
        assertEquals("陈刚 13800000005", text(detail, R.id.detailToName));
        assertEquals("张建国 13800000001", text(detail, R.id.detailUser));
        assertEquals("否", text(detail, R.id.detailIsCrane));
        assertEquals("58203746", text(detail, R.id.detailCode));
        View project = row((RecyclerView) detail.findViewById(R.id.mRecyclerView), 0);
        assertTrue(texts(project), texts(project).contains("废旧电缆") && texts(project).contains("150"));

        click(detail.findViewById(R.id.detailCodeBtn));
        QRCodeActivity qr = follow(detail, QRCodeActivity.class);
        // Reads the generated bitmap back and decodes it with ZXing. The ARGB pixels are turned
        // into luminance, binarised, and read as a QR code whose text must be the prefix followed
        // by the booking number.
        Bitmap picture = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_img)).getDrawable()).getBitmap();
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)));
        assertEquals("wzsb:transfer:58203746", new QRCodeReader().decode(scanned).getText());
    }

    @Test
    public void changeTheDateOfAPassedBooking() {
        ActivityController<RecordActivity> screen = records("13800000001");
        RecordActivity record = screen.get();
        click(row(tab(record, 1), "58203746").findViewById(R.id.itemRecordChangeDateBtn));
        ChangeTimeActivity change = follow(record, ChangeTimeActivity.class);
        // The date is checked before the time, as on the booking screens.
        click(change.findViewById(R.id.submit));
        assertEquals("请选择日期", toast());
        pickTomorrow(change.findViewById(R.id.changeDate));
        click(change.findViewById(R.id.submit));
        assertEquals("请选择时间", toast());
        pickTime(change.findViewById(R.id.changeTime), "10:00-12:00");
        click(change.findViewById(R.id.submit));
        // Submitting finishes the change screen. After resuming, the row labels its date 协调时间 and
        // shows the new date and slot.
        assertTrue(change.isFinishing());
        comeBack(screen);
        View moved = row(tab(record, 1), "58203746");
        assertEquals("协调时间:", text(moved, R.id.itemRecordBookDateTxt));
        assertEquals(TOMORROW + " 10:00-12:00", text(moved, R.id.itemRecordBookDate));
    }

    @Test
    public void resendARejectedBooking() {
        ActivityController<RecordActivity> screen = records("13800000001");
        RecordActivity record = screen.get();
        View rejected = row(tab(record, 2), 0);
        click(rejected.findViewById(R.id.itemRecordSeeReject));
        // The rejection reason is shown in a dialog that must be dismissed before the resend
        // button is used.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("变压器数量与图纸不符，请核实后重新提交"));
        confirmDialog();
        click(rejected.findViewById(R.id.itemRecordAgainSendBtn));
        ConfirmActivity confirm = follow(record, ConfirmActivity.class);
        String shown = texts(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("滨江变电站改造工程") && shown.contains("废旧变压器") && shown.contains("2.0")
                && shown.contains(LocalDate.now().plusDays(2) + " 16:00-18:00"));
        click(confirm.findViewById(R.id.confirmSubmit));
        assertTrue(confirm.isFinishing());
        comeBack(screen);
        // Resending moves the booking out of 已驳回, which goes from 1 to 0, and into 待安排, which goes
        // from 7 to 8.
        assertEquals("待安排(8) 待移交(2) 已驳回(0) 已逾期(1) 待确认(2) 已完成", titles(record));
        assertEquals(0, rows(tab(record, 2)));
        assertEquals(8, rows(tab(record, 0)));
    }

    @Test
    public void reapplyForAnOverdueBooking() {
        ActivityController<RecordActivity> screen = records("13800000001");
        RecordActivity record = screen.get();
        click(row(tab(record, 3), 0).findViewById(R.id.itemRecordAgainApplyBtn));
        ActivityController<ConfirmActivity> confirmScreen = open(record, ConfirmActivity.class);
        ConfirmActivity confirm = confirmScreen.get();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("废旧导线"));
        click(confirm.findViewById(R.id.confirmSubmit));
        // The overdue booking's old date has passed, so submitting it unchanged is refused.
        assertEquals("当前时间已过，不可选择当前时间！", toast());
        click(confirm.findViewById(R.id.otherInfoEdit));
        InputInfoActivity info = follow(confirm, InputInfoActivity.class);
        // Only the date is picked again. The 08:00-10:00 slot shown afterwards comes from the
        // overdue booking.
        pickTomorrow(info.findViewById(R.id.inputInfoDate));
        click(info.findViewById(R.id.next));
        assertTrue(info.isFinishing());
        comeBack(confirmScreen);
        click(confirm.findViewById(R.id.confirmSubmit));
        assertTrue(confirm.isFinishing());
        comeBack(screen);
        // Reapplying adds a new pending booking, 7 to 8, but leaves 已逾期 at 1.
        assertEquals("待安排(8) 待移交(2) 已驳回(1) 已逾期(1) 待确认(2) 已完成", titles(record));
        View again = row(tab(record, 0), 0);
        assertEquals("城东配网线路迁改工程", text(again, R.id.itemRecordProjectNames));
        assertEquals(TOMORROW + " 08:00-10:00", text(again, R.id.itemRecordBookDate));
    }

    @Test
    public void signForAHandedOverBooking() {
        ActivityController<RecordActivity> screen = records("13800000001");
        RecordActivity record = screen.get();
        click(row(tab(record, 4), "46028153").findViewById(R.id.itemRecordSignApplyBtn));
        ApplySignActivity sign = follow(record, ApplySignActivity.class);
        // A default signature is already shown, so submitting works without drawing. 待确认 drops
        // from 2 to 1, and the booking moves to 已完成.
        assertEquals(View.VISIBLE, sign.findViewById(R.id.mDefaultView).getVisibility());
        click(sign.findViewById(R.id.submit));
        waitUntil(sign::isFinishing);
        comeBack(screen);
        assertEquals("待安排(7) 待移交(2) 已驳回(1) 已逾期(1) 待确认(1) 已完成", titles(record));
        row(tab(record, 5), "46028153");
    }

    @Test
    public void aSignatureIsDrawnWhenTheDefaultIsCleared() {
        ActivityController<RecordActivity> screen = records("13800000001");
        RecordActivity record = screen.get();
        click(row(tab(record, 4), "62718394").findViewById(R.id.itemRecordSignApplyBtn));
        ApplySignActivity sign = follow(record, ApplySignActivity.class);
        // With the default cleared, submitting is refused until a signature is drawn on the path
        // view.
        click(sign.findViewById(R.id.mBtnClear));
        click(sign.findViewById(R.id.submit));
        assertEquals("请移交人签名", toast());
        draw(sign.findViewById(R.id.mPathView));
        click(sign.findViewById(R.id.submit));
        waitUntil(sign::isFinishing);
        comeBack(screen);
        assertEquals(1, rows(tab(record, 4)));
        row(tab(record, 5), "62718394");
    }

    @Test
    @Config(shadows = {PrintShadows.PrintableWebView.class, PrintShadows.RecordingPrintManager.class})
    public void handoverDocumentOfAFinishedBooking() {
        RecordActivity record = records("13800000001").get();
        click(row(tab(record, 5), "19384756").findViewById(R.id.itemRecordSeeMoveInfo));
        PrintingActivity document = follow(record, PrintingActivity.class);
        WebView page = document.findViewById(R.id.webView);
        // The screen holds two web views: the visible preview and a hidden one loading the print
        // page.
        WebView printed = document.findViewById(R.id.webViewHide);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/weight_preview.html"));
        assertTrue(shadowOf(printed).getLastLoadedUrl().startsWith("file:///android_asset/weight_print.html"));
        showPrintData(page);
        String loaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("javascript:setHtmlByData({") && loaded.contains("浙A·7M218"));

        // the print page has loaded
        shadowOf(printed).getWebViewClient().onPageFinished(printed, shadowOf(printed).getLastLoadedUrl());
        settle();
        View print = document.findViewById(R.id.printing);
        assertEquals(View.VISIBLE, print.getVisibility());
        // PRINTED is cleared first, so exactly one recorded job shows that this one click printed
        // once.
        PrintShadows.PRINTED.clear();
        click(print);
        assertEquals(1, PrintShadows.PRINTED.size());
    }

    @Test
    public void launchAHandoverFromItsOwnStart() {
        home = signInFromStart("13800000001");
        // Opens the launch screen directly through its companion start with a project id, not from
        // a record row.
        LaunchMoveActivity.Companion.start(home, "6008");
        LaunchMoveActivity launch = follow(home, LaunchMoveActivity.class);
        // The date field is prefilled with today.
        assertTrue(text(launch, R.id.dateTime).startsWith(LocalDate.now().toString()));
        ((EditText) launch.findViewById(R.id.area)).setText("城北仓库东门");
        click(launch.findViewById(R.id.submit));
        assertTrue(launch.isFinishing());

        click(home.findViewById(R.id.record));
        RecordActivity record = follow(home, RecordActivity.class);
        click(row(tab(record, 1), "58203746").findViewById(R.id.itemRecordDetailBtn));
        // After the launch, this booking's detail reads 待移交 instead of the 已确认待移交 seen in
        // detailAndItsQRCode.
        assertEquals(" 待移交", text(follow(record, DetailActivity.class), R.id.detailStatus));
    }
}
