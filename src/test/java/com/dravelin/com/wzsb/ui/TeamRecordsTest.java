package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.ui.activity.DetailActivity;
import com.dravelin.com.wzsb.ui.activity.QRCodeActivity;
import com.dravelin.com.wzsb.ui.activity.team.RecordActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 10: the team's records of its bookings and what it does with them.
 */
public class TeamRecordsTest extends TeamTest {

    private Activity home;

    /** From the start to the records: sign in, 申请记录. */
    private ActivityController<RecordActivity> records(String phone) {
        home = signInFromStart(phone);
        click(home.findViewById(R.id.record));
        return open(home, RecordActivity.class);
    }

    private static String titles(RecordActivity record) {
        TabLayout tabs = record.findViewById(R.id.mTabLayout);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) out.append(i == 0 ? "" : " ").append(tabs.getTabAt(i).getText());
        return out.toString();
    }

    /** Taps the tab and returns its list. */
    static RecyclerView tab(RecordActivity record, int index) {
        ((TabLayout) record.findViewById(R.id.mTabLayout)).getTabAt(index).select();
        settle();
        return record.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.mRecyclerView);
    }

    /** The words of the buttons that a row shows. */
    private static String buttons(View view) {
        if (!view.isShown()) return "";
        if (view instanceof Button) return ((Button) view).getText() + " ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(buttons(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void recordsBySixStatuses() {
        RecordActivity record = records("13800000001").get();
        assertEquals("待安排(7) 待移交(2) 已驳回(1) 已逾期(1) 待确认(2) 已完成", titles(record));
        String[] shown = {"查看详情 ", "移交绑定码 改期 查看详情 ", "重新发送 查看详情 ", "重新申请 查看详情 ",
                "查看移交单 查看详情 用户签收确认单 ", "查看移交单 查看详情 "};
        int[] counts = {7, 2, 1, 1, 2, 2};
        for (int i = 0; i < 6; i++) {
            RecyclerView list = tab(record, i);
            assertEquals(counts[i], rows(list));
            assertEquals(shown[i], buttons(row(list, 0)));
        }
        View passed = row(tab(record, 1), "58203746");
        assertEquals("陈刚 13800000005", text(passed, R.id.itemRecordToName));
        assertEquals(" 城北废旧物资仓库", text(passed, R.id.itemRecordHouseName));
        View rejected = row(tab(record, 2), 0);
        assertEquals("变压器数量与图纸不符，请核实后重新提交", text(rejected, R.id.itemRecordBack));
        // No warehouse yet: its name opens nothing.
        click(rejected.findViewById(R.id.itemRecordHouseName));
        assertNull(shadowOf(record).getNextStartedActivity());
        View done = row(tab(record, 5), "19384756");
        assertTrue(text(done, R.id.itemRecordInfo).endsWith(" 城北废旧物资仓库"));
    }

    @Test
    public void detailAndItsQRCode() throws Exception {
        RecordActivity record = records("13800000001").get();
        click(row(tab(record, 1), "58203746").findViewById(R.id.itemRecordDetailBtn));
        DetailActivity detail = follow(record, DetailActivity.class);
        assertEquals(" 已确认待移交", text(detail, R.id.detailStatus));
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
        android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) qr.findViewById(R.id.qrcode_img)).getDrawable()).getBitmap();
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        com.google.zxing.BinaryBitmap scanned = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)));
        assertEquals("wzsb:transfer:58203746", new com.google.zxing.qrcode.QRCodeReader().decode(scanned).getText());
    }
}
