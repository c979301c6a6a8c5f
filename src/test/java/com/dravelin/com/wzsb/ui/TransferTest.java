/*
 * Drives the handover of a booking end to end under Robolectric, with native graphics and the
 * print shadows installed. Each test signs in from the start screen, then either opens the
 * transfer screen and looks a booking up by a typed or scanned code, or builds a documents or
 * print screen straight from an intent. Stage 1 edits quantities, remarks and photos, and submit
 * opens stage 2 for checking. The on-site signatures then lead to the print preview, where the
 * test checks the data given to both web pages and which page gets printed. Screens are chained
 * with the inherited helpers follow, settle and waitUntil, and results are handed back through
 * shadowOf(...).receiveResult.
 */
package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravelin.com.wzsb.Constants;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.image.ImageEntity;
import com.dravelin.com.wzsb.image.ImageSelectActivity;
import com.dravelin.com.wzsb.ui.activity.PrintingActivity;
import com.dravelin.com.wzsb.ui.activity.TransferDocumentsActivity;
import com.dravelin.com.wzsb.ui.activity.manage.AuditActivity;
import com.dravelin.com.wzsb.ui.activity.manage.AutographActivity;
import com.dravelin.com.wzsb.ui.activity.manage.SetPrintShowActivity;
import com.dravelin.com.wzsb.ui.activity.manage.SignActivity;
import com.dravelin.com.wzsb.ui.activity.manage.TransferActivity;
import com.dravelin.com.wzsb.ui.activity.manage.TransferDetailActivity;
import com.dravelin.com.wzsb.ui.activity.manage.TransferRemarkEditActivity;
import com.dravelin.com.wzsb.ui.activity.team.RecordActivity;
import com.dravelin.com.wzsb.view.SignaturePadView;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.encode.CodeCreator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Transfers, on-site signatures and printing (issue 12), from the start as the seeded receiver
 * (13800000005, who receives booking 6008, code 58203746) and manager.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PrintShadows.PrintableWebView.class, PrintShadows.RecordingPrintManager.class})
public class TransferTest extends ManagerJobsTest {

    // Home screen from the latest sign-in through transfer(); the signatures test later switches
    // user from it, so it holds a value only after transfer() has run.
    private Activity home;

    // Each call signs in again and overwrites home before tapping the home's transfer tile.
    private TransferActivity transfer(String phone) {
        home = signInFromStart(phone);
        click(home.findViewById(R.id.transfer));
        return follow(home, TransferActivity.class);
    }

    // Only types and taps, without waiting; callers then read a toast or follow the screen that
    // the lookup started.
    private static void lookUp(TransferActivity transfer, String code) {
        ((EditText) transfer.findViewById(R.id.code)).setText(code);
        click(transfer.findViewById(R.id.submit_btn));
    }

    /** Stage 1 (entry) of booking 6008, found by its code. */
    private TransferDetailActivity entry() {
        // Signs in as the seeded receiver, whose booking answers to the code typed below.
        TransferActivity transfer = transfer("13800000005");
        lookUp(transfer, "58203746");
        return follow(transfer, TransferDetailActivity.class);
    }

    /** The row of the booking's one material (废旧电缆, booked 150). */
    private static View material(Activity detail) {
        // The outer list has one row per project, and each project nests its materials in its own
        // child list; taking the first row of each reaches the booking's only material.
        View project = rows(detail.findViewById(R.id.transferMaterialInfoRecyclerView)).get(0);
        return rows(project.findViewById(R.id.mChildRecyclerView)).get(0);
    }

    // Reads a TextView's text under a row; the cast fails if the id names another kind of view.
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Hands the screen what the image picker returns for the picture. */
    private static void pick(Activity screen, File file) {
        // Skips the picker's UI: the pending for-result request must target ImageSelectActivity,
        // and it is answered with RESULT_OK and a one-entry list holding the file's path, name and
        // a timestamp in seconds.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageSelectActivity.class.getName(), asked.intent.getComponent().getClassName());
        ArrayList<ImageEntity> result = new ArrayList<>();
        result.add(new ImageEntity(file.getAbsolutePath(), file.getName(), System.currentTimeMillis() / 1000));
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra(ImageSelectActivity.EXTRA_RESULT, result));
        settle();
    }

    /** Picks the device's one picture in the image picker that the screen opened. */
    private static void pickInThePicker(Activity screen, File file) {
        // The file is listed first so that the picker, once set up, shows it next to its camera
        // tile.
        listPicture(file);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // Through a parcel, as the system hands it over: the screen's list of pictures is not shared.
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, parceled(asked.intent)).setup().get();
        settle();
        // After the camera's tile.
        click(rows(picker.findViewById(R.id.imageSelectList)).get(1));
        click(picker.findViewById(R.id.imageSelectDone));
        // The picker's own result code and intent are returned, parceled like the request, so the
        // screen gets only what survives a parcel.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).getResultCode(), parceled(shadowOf(picker).getResultIntent()));
        settle();
    }

    @Test
    public void receiverFindsABookingByItsCode() {
        TransferDetailActivity detail = entry();
        // Stage 1 is told apart from stage 2 by its title.
        assertEquals("移交信息输入", text(detail, R.id.textTitle));
        assertEquals("58203746", text(detail, R.id.baseInfoCode));
        assertEquals("废旧电缆", text(material(detail), R.id.itemMaterialName));
        // The warehouse's location is "lng,lat"; the map app is asked for lat,lng.
        PackageInfo baidu = new PackageInfo();
        // Registered in the shadow package manager so the app finds the map app installed when the
        // warehouse name is tapped.
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(detail.getPackageManager()).installPackage(baidu);
        click(detail.findViewById(R.id.baseInfoWareHouseName));
        // The seeded pair arrives swapped as lat,lng, followed by the separator that the URI puts
        // after it.
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().contains("latlng:30.3312,120.1551|"));
    }

    @Test
    public void codeLookupRefusesUnknownCodesAndBookingsNotAwaitingHandover() {
        TransferActivity transfer = transfer("13800000005");
        // An unknown code and a known code whose booking is in another state give different
        // toasts; the last assertion shows that neither lookup started a screen.
        lookUp(transfer, "00000000");
        assertEquals("移交码不存在，请核对后重新输入", toast());
        lookUp(transfer, "46028153");
        assertEquals("当前状态不能移交!", toast());
        assertEquals(null, shadowOf(transfer).getNextStartedActivity());
    }

    @Test
    public void managerFindsABookingByScanningItsQRCode() throws IOException {
        File qr = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(qr)) {
            // A 300×300 QR code of the app's QR content for the code, written as a PNG; PNG is
            // lossless, so the quality argument has no effect.
            CodeCreator.createQRCode(Constants.INSTANCE.getQRCodeContent("58203746"), 300, 300, null)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image's path goes into the system property named by CaptureActivity.PICTURE_PROPERTY
        // before the capture screen is built, and this time the test signs in as the manager.
        System.setProperty(CaptureActivity.PICTURE_PROPERTY, qr.getAbsolutePath());
        TransferActivity transfer = transfer("13800000002");
        click(transfer.findViewById(R.id.codeQRImg));
        ShadowActivity.IntentForResult scan = shadowOf(transfer).getNextStartedActivityForResult();
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // Whatever result the capture screen set is passed back unchanged, so opening the detail
        // screen with the right code shows that the scanned content was decoded and looked up.
        shadowOf(transfer).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        settle();
        assertEquals("58203746", text(follow(transfer, TransferDetailActivity.class), R.id.baseInfoCode));
    }

    /** Stage 1's submit: the photos go up, the entry is saved, and stage 2 opens. */
    private static TransferDetailActivity submit(TransferDetailActivity entry) {
        click(entry.findViewById(R.id.submitBtn));
        // Submitting uploads and saves before the next screen starts, so the test polls for the
        // started activity rather than following at once.
        waitUntil(() -> shadowOf(entry).peekNextStartedActivity() != null);
        return follow(entry, TransferDetailActivity.class);
    }

    @Test
    public void handoverIsRecordedAndShownForChecking() throws IOException {
        TransferDetailActivity entry = entry();
        View row = material(entry);
        // From the booked 150, one tap on the add button gives 151.0 and two taps on the minus
        // button give 149.0.
        click(row.findViewById(R.id.itemMaterialA));
        assertEquals("151.0", text(row, R.id.itemMaterialValEt));
        click(row.findViewById(R.id.itemMaterialJ));
        click(row.findViewById(R.id.itemMaterialJ));
        assertEquals("149.0", text(row, R.id.itemMaterialValEt));
        // Tapping the value opens a number dialog; its right button applies 148.5, which shows
        // that amounts in between are kept as entered.
        click(row.findViewById(R.id.itemMaterialValEt));
        EditText input = ShadowDialog.getLatestDialog().findViewById(com.dravelin.com.dialog.R.id.dialog_normal_content);
        input.setText("148.5");
        click(ShadowDialog.getLatestDialog().findViewById(com.dravelin.com.dialog.R.id.dialog_normal_rightbtn));
        assertEquals("148.5", text(row, R.id.itemMaterialValEt));
        click(row.findViewById(R.id.itemMaterialIsComplete));
        ((EditText) entry.findViewById(R.id.transferRemarkContent)).setText("电缆已盘好");
        ((EditText) entry.findViewById(R.id.transferTruckContent)).setText("浙A12345");
        // Row 0 of the upload list is the tile that opens the picker; after the pick the list has
        // two rows, while the check stage shows one.
        View add = rows(entry.findViewById(R.id.transferUploadPicRecyclerView)).get(0);
        click(add.findViewById(R.id.item_get_image_layout));
        pickInThePicker(entry, picture("photo.png", Color.rgb(80, 140, 200)));
        assertEquals(2, rows(entry.findViewById(R.id.transferUploadPicRecyclerView)).size());

        // The total mode sums only the selected materials; with the one material selected, the
        // dialog's total equals its 148.5.
        click(entry.findViewById(R.id.showTotalNumBtn));
        click(material(entry));
        click(entry.findViewById(R.id.getTotalNumBtn));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("总重量为148.5"));

        // Stage 2 shows the entered amount, remark, plate and photo read back after the save.
        TransferDetailActivity check = submit(entry);
        assertEquals("移交信息核实", text(check, R.id.textTitle));
        assertEquals("148.5", text(material(check), R.id.itemMaterialVal));
        assertEquals("电缆已盘好", text(check, R.id.transferRemarkContent));
        assertEquals("浙A12345", text(check, R.id.transferTruckContent));
        assertEquals(1, rows(check.findViewById(R.id.transferUploadPicRecyclerView)).size());
    }

    @Test
    public void aMaterialsPicturesAndRemarkAreEditedWhileChecking() throws IOException {
        TransferDetailActivity check = submit(entry());
        // Adds a picture to the material itself through the faked picker result, which makes the
        // material's picture list visible.
        click(material(check).findViewById(R.id.itemMaterialUploadImg));
        pick(check, picture("cable.png", Color.rgb(80, 140, 200)));
        assertEquals(View.VISIBLE, material(check).findViewById(R.id.itemMaterialImgRv).getVisibility());
        // Rebound, as on a scroll back: the pictures' spacing is added once.
        ((RecyclerView) rows(check.findViewById(R.id.transferMaterialInfoRecyclerView)).get(0)
                .findViewById(R.id.mChildRecyclerView)).getAdapter().notifyDataSetChanged();
        // Rebinding the rows must not stack another item decoration on the picture list each time;
        // the count stays at 1.
        assertEquals(1, ((RecyclerView) material(check).findViewById(R.id.itemMaterialImgRv)).getItemDecorationCount());

        click(material(check).findViewById(R.id.itemMaterialEditIv));
        ShadowActivity.IntentForResult edit = shadowOf(check).getNextStartedActivityForResult();
        TransferRemarkEditActivity remark = Robolectric.buildActivity(TransferRemarkEditActivity.class, edit.intent).setup().get();
        settle();
        // The remark editor's list holds the material's one picture plus one more row.
        assertEquals(1, rows(remark.findViewById(R.id.remarkEditRecycler)).size() - 1);
        ((EditText) remark.findViewById(R.id.remarkEditContent)).setText("两盘外皮破损");
        click(remark.findViewById(R.id.submitBtn));
        // Submitting finishes the editor; its result is then handed to the check screen by hand,
        // which shows the new remark on the material.
        assertTrue(remark.isFinishing());
        shadowOf(check).receiveResult(edit.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        settle();
        assertEquals("两盘外皮破损", text(material(check), R.id.itemMaterialRemark));
    }

    @Test
    public void onSiteSignaturesAwaitBothConfirmationsAndOpenThePrintPreview() throws IOException {
        TransferDetailActivity check = submit(entry());
        // At stage 2, submit opens the signature screen.
        click(check.findViewById(R.id.submitBtn));
        AutographActivity autograph = follow(check, AutographActivity.class);
        // Submit is refused until both pads are signed, and the toasts ask for them in order: the
        // delivering person first, then the receiver.
        click(autograph.findViewById(R.id.submit));
        assertEquals("请现场交货人签名", toast());
        sign(autograph, R.id.truckLayout);
        click(autograph.findViewById(R.id.submit));
        assertEquals("请现场接收人签名", toast());
        sign(autograph, R.id.receiveLayout);
        click(autograph.findViewById(R.id.submit));
        waitUntil(() -> shadowOf(autograph).peekNextStartedActivity() != null);
        SetPrintShowActivity preview = follow(autograph, SetPrintShowActivity.class);
        // Opening the preview also finishes the check screen.
        assertTrue(check.isFinishing());
        // The visible preview and the hidden print page are given the same data, with the
        // manager's signature still empty.
        for (int page : new int[]{R.id.webView, R.id.webViewHide}) {
            String data = showPrintData(preview, page);
            assertTrue(data.startsWith("setHtmlByData({"));
            assertTrue(data.contains("managerSign:{}, "));
            // The [^}]* parts keep the match inside the truckSign braces, so the truck's picture
            // file must belong to that entry.
            assertTrue(data.matches(".*truckSign:\\{[^}]*qm_truck.png[^}]*\\}.*"));
        }
        assertTrue(loaded(preview, R.id.webView).contains("weight_preview.html"));
        assertTrue(loaded(preview, R.id.webViewHide).contains("weight_print.html"));
        assertPrintsTheHiddenPage(preview);

        // After the signatures the booking shows up on page 2 of the manager's audit list and on
        // page 4 of the team's record list; row() fails the test if no row shows it.
        Activity manager = switchUser(home, "13800000002");
        click(manager.findViewById(R.id.audit));
        AuditActivity audit = follow(manager, AuditActivity.class);
        row(page(audit, 2), "6008\n");
        Activity team = switchUser(manager, "13800000001");
        click(team.findViewById(R.id.record));
        row(page(follow(team, RecordActivity.class), 4), "6008\n");
    }

    /** Draws a signature in SignActivity, opened from the layout, and hands it back. */
    private static void sign(AutographActivity autograph, int layout) {
        // Like pick(), the request is answered by hand: the signature screen is built from the
        // request's intent, drawn on, submitted, and its result code and intent are passed back.
        click(autograph.findViewById(layout));
        ShadowActivity.IntentForResult asked = shadowOf(autograph).getNextStartedActivityForResult();
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, asked.intent).setup().get();
        draw((SignaturePadView) sign.findViewById(R.id.mPathView));
        click(sign.findViewById(R.id.submit));
        shadowOf(autograph).receiveResult(asked.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        settle();
    }

    private static String loaded(Activity activity, int page) {
        // The shadow records the last URL loaded into the WebView, which tells which HTML page
        // each view shows.
        return shadowOf((WebView) activity.findViewById(page)).getLastLoadedUrl();
    }

    private static void assertPrintsTheHiddenPage(Activity activity) {
        // The recorded jobs are cleared first, so exactly one job must come from this tap, and it
        // must come from the hidden WebView rather than the visible preview.
        PrintShadows.PRINTED.clear();
        click(activity.findViewById(R.id.printing));
        assertEquals(1, PrintShadows.PRINTED.size());
        assertEquals(R.id.webViewHide, PrintShadows.PRINTED.get(0).view.getId());
    }

    @Test
    public void aBookingsDocumentsOpenItsPrints() {
        signInFromStart("13800000002");
        // Built straight from an intent whose applyId names the booking, after the manager's
        // sign-in, without going through the home.
        TransferDocumentsActivity documents = Robolectric.buildActivity(TransferDocumentsActivity.class,
                new Intent().putExtra("applyId", "6014")).setup().get();
        settle();
        View project = row(documents.findViewById(R.id.mRecyclerView), "滨江变电站改造工程");
        // The weighing-slip button of the project row opens a print screen whose hidden page is
        // the weighing print.
        click(project.findViewById(R.id.transferDocumentGB));
        PrintingActivity weighed = follow(documents, PrintingActivity.class);
        assertTrue(showPrintData(weighed, R.id.webView).contains("desc:'废旧电缆'"));
        assertTrue(loaded(weighed, R.id.webViewHide).contains("weight_print.html"));
        // Tapping the handover document's name opens a second print screen for the same project,
        // showing index.html and printing its hidden page.
        click(project.findViewById(R.id.transferDocumentNameYJ));
        PrintingActivity handover = follow(documents, PrintingActivity.class);
        assertTrue(showPrintData(handover, R.id.webViewHide).contains("projectName:'滨江变电站改造工程'"));
        assertTrue(loaded(handover, R.id.webView).contains("index.html"));
        assertPrintsTheHiddenPage(handover);
    }

    @Test
    public void aProjectsPrintSumsItsHandovers() {
        signInFromStart("13800000002");
        // Type 3 with a projectId opens the project's summary print, whose hidden page is
        // index_print.html.
        PrintingActivity print = Robolectric.buildActivity(PrintingActivity.class, new Intent()
                .putExtra("type", 3).putExtra("projectId", "5006")).setup().get();
        settle();
        assertTrue(showPrintData(print, R.id.webView).contains("desc:'废旧铁塔构件'"));
        assertTrue(loaded(print, R.id.webViewHide).contains("index_print.html"));
        // A volume key leaves the screen open; back closes it.
        print.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(print.isFinishing());
        print.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(print.isFinishing());
    }
}
