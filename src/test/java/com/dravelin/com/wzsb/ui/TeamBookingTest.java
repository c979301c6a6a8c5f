/*
 * Walks the team's booking flow screen by screen: project list, materials, contact and time,
 * confirmation, and then the records list. Each step follows the activity the previous screen
 * started, so the screens are driven in the order the user sees them. Some tests keep an
 * ActivityController from open so that comeBack can resume the confirm screen after an edit screen
 * finishes. Others pass a finished screen's result to its caller through handBack. Server state is
 * seeded with direct HTTP calls through login and call before the UI is driven.
 */
package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.image.ImageSelectActivity;
import com.dravelin.com.wzsb.ui.activity.PrintingActivity;
import com.dravelin.com.wzsb.ui.activity.team.ChooseAssetsActivity;
import com.dravelin.com.wzsb.ui.activity.team.CloseProjectActivity;
import com.dravelin.com.wzsb.ui.activity.team.ChooseProjectActivity;
import com.dravelin.com.wzsb.ui.activity.team.ConfirmActivity;
import com.dravelin.com.wzsb.ui.activity.team.InputInfoActivity;
import com.dravelin.com.wzsb.ui.activity.team.RecordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: the team books handovers of its projects' materials and closes its projects.
 */
public class TeamBookingTest extends TeamTest {

    /**
     * Computed once at class load with LocalDate.toString, so it is in ISO form. That matches how
     * the screens print booking dates.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    /** From the start to a project's materials: sign in, 预约, the project's 预约. */
    private static ChooseAssetsActivity chooseProject(String phone, String project) {
        // Signs in and opens the project chooser from the home screen. The project's row is then
        // found by its text, and its apply button leads to the materials screen.
        Activity home = signInFromStart(phone);
        click(home.findViewById(R.id.subscribe));
        ChooseProjectActivity choose = follow(home, ChooseProjectActivity.class);
        click(row(choose.findViewById(R.id.mRecyclerView), project).findViewById(R.id.applyBtn));
        return follow(choose, ChooseAssetsActivity.class);
    }

    @Test
    public void bookAHandover() {
        Activity home = signInFromStart("13800000001");
        click(home.findViewById(R.id.subscribe));
        ChooseProjectActivity choose = follow(home, ChooseProjectActivity.class);
        RecyclerView projects = choose.findViewById(R.id.mRecyclerView);
        ((EditText) choose.findViewById(R.id.search_project_et)).setText("城东");
        // The search text filters the list on the next settle, leaving exactly one matching
        // project.
        settle();
        assertEquals(1, rows(projects));
        click(row(projects, 0).findViewById(R.id.applyBtn));

        ChooseAssetsActivity assets = follow(choose, ChooseAssetsActivity.class);
        RecyclerView materials = assets.findViewById(R.id.mRecyclerView);
        // The pole row starts at 11.0. One press of the minus button brings it to the 10.0 that
        // the confirm screen later shows.
        View pole = row(materials, "废旧电杆");
        assertEquals("11.0", text(pole, R.id.chooseAssetsValue));
        click(pole.findViewById(R.id.chooseAssetsJian));
        // A typed quantity is kept as a decimal, so 100 shows up as 100.0 on the confirm screen.
        enter(row(materials, "废旧导线").findViewById(R.id.chooseAssetsValue), "100");
        click(assets.findViewById(R.id.next));

        InputInfoActivity info = follow(assets, InputInfoActivity.class);
        // useMine fills the contact with the signed-in user's name and phone, which the confirm
        // screen must repeat. The yes button marks that a crane is needed, shown as 是 at the end.
        click(info.findViewById(R.id.useMine));
        click(info.findViewById(R.id.yes));
        pickTomorrow(info.findViewById(R.id.inputInfoDate));
        pickTime(info.findViewById(R.id.inputInfoTime), "14:00-16:00");
        ((EditText) info.findViewById(R.id.content)).setText("需吊车");
        click(info.findViewById(R.id.next));

        ConfirmActivity confirm = follow(info, ConfirmActivity.class);
        String shown = texts(confirm.getWindow().getDecorView());
        // Each expected value only has to appear somewhere in the text gathered from the whole
        // confirm window. The full text goes into the failure message to help diagnosis.
        for (String s : new String[]{"城东配网线路迁改工程", "废旧电杆", "10.0", "废旧导线", "100.0", "张建国",
                "13800000001", TOMORROW + " 14:00-16:00"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        assertEquals("是", text(confirm, R.id.confirmIsCrane));
        click(confirm.findViewById(R.id.confirmSubmit));
        // The confirmation dialog names the project with a 项目 suffix, plus the chosen date and
        // slot.
        String message = texts(dialog().getWindow().getDecorView());
        assertTrue(message, message.contains("城东配网线路迁改工程项目") && message.contains(TOMORROW + " 14:00-16:00"));
        confirmDialog();
        // Confirming the dialog must finish all four booking screens and leave home open. That is
        // why home can still open the records below.
        for (Activity a : new Activity[]{choose, assets, info, confirm}) assertTrue(a.isFinishing());
        assertTrue(!home.isFinishing());

        click(home.findViewById(R.id.record));
        RecordActivity record = follow(home, RecordActivity.class);
        // The pending tab counts 8: the seven pending bookings that TeamRecordsTest sees for this
        // user, plus the one just made.
        assertEquals("待安排(8)", ((TabLayout) record.findViewById(R.id.mTabLayout)).getTabAt(0).getText().toString());
        // The new booking is expected first in the pending list.
        View booking = row(tab(record, 0), 0);
        assertEquals("城东配网线路迁改工程", text(booking, R.id.itemRecordProjectNames));
        assertEquals(TOMORROW + " 14:00-16:00", text(booking, R.id.itemRecordBookDate));
    }

    /** Contact "use mine", tomorrow, the slot, then 下一步. */
    private static void fillInfo(InputInfoActivity info, String slot) {
        click(info.findViewById(R.id.useMine));
        pickTomorrow(info.findViewById(R.id.inputInfoDate));
        pickTime(info.findViewById(R.id.inputInfoTime), slot);
        click(info.findViewById(R.id.next));
    }

    @Test
    public void bookSeveralProjects() {
        ChooseAssetsActivity first = chooseProject("13800000001", "滨江变电站改造工程");
        // Adds a second project to the same booking. The chooser it opens must leave out the
        // project already chosen.
        click(first.findViewById(R.id.addOtherProject));
        ChooseProjectActivity other = follow(first, ChooseProjectActivity.class);
        RecyclerView projects = other.findViewById(R.id.mRecyclerView);
        assertTrue(!texts(projects).contains("滨江变电站改造工程"));
        click(row(projects, "城东配网线路迁改工程").findViewById(R.id.applyBtn));
        ChooseAssetsActivity second = follow(other, ChooseAssetsActivity.class);
        click(second.findViewById(R.id.next));
        InputInfoActivity info = follow(second, InputInfoActivity.class);
        fillInfo(info, "08:00-10:00");

        // open keeps the controller so comeBack can resume this confirm screen after each edit
        // screen finishes.
        ActivityController<ConfirmActivity> confirmScreen = open(info, ConfirmActivity.class);
        ConfirmActivity confirm = confirmScreen.get();
        RecyclerView rows = confirm.findViewById(R.id.mRecyclerView);
        assertEquals(2, rows(rows));
        // a project's quantities
        click(row(rows, "城东配网线路迁改工程").findViewById(R.id.itemConfirmEdit));
        // Editing from the confirm screen reuses the materials screen without its add-another
        // button. Its next button finishes it instead of moving forward.
        ChooseAssetsActivity edit = follow(confirm, ChooseAssetsActivity.class);
        assertEquals(View.GONE, edit.findViewById(R.id.addOtherProject).getVisibility());
        // Minus takes the pole from its 11.0 available to 10.0, which the row shows after the
        // confirm screen resumes.
        click(row((RecyclerView) edit.findViewById(R.id.mRecyclerView), "废旧电杆").findViewById(R.id.chooseAssetsJian));
        click(edit.findViewById(R.id.next));
        assertTrue(edit.isFinishing());
        comeBack(confirmScreen);
        assertTrue(texts(row(rows, "城东配网线路迁改工程")).contains("10.0"));
        // contact and time
        click(confirm.findViewById(R.id.otherInfoEdit));
        InputInfoActivity again = follow(confirm, InputInfoActivity.class);
        // The contact screen reopens holding the earlier contact and date, so only the changed
        // fields need re-entering.
        assertEquals("张建国", text(again, R.id.userName));
        assertEquals(TOMORROW, text(again, R.id.inputInfoDate));
        ((EditText) again.findViewById(R.id.userName)).setText("吴工");
        ((EditText) again.findViewById(R.id.userMobile)).setText("0571-86001234");
        // A landline with a dash is accepted as the contact phone here.
        pickTime(again.findViewById(R.id.inputInfoTime), "16:00-18:00");
        click(again.findViewById(R.id.next));
        assertTrue(again.isFinishing());
        comeBack(confirmScreen);
        assertEquals("吴工", text(confirm, R.id.confirmUserName));
        assertEquals("0571-86001234", text(confirm, R.id.confirmUserPhone));
        assertEquals(TOMORROW + " 16:00-18:00", text(confirm, R.id.confirmDateTime));
        // a project out
        click(row(rows, "滨江变电站改造工程").findViewById(R.id.itemConfirmDel));
        assertEquals(1, rows(rows));

        click(confirm.findViewById(R.id.confirmSubmit));
        String message = texts(dialog().getWindow().getDecorView());
        assertTrue(message, message.contains("您已提交城东配网线路迁改工程项目 " + TOMORROW + " 16:00-18:00"));
    }

    @Test
    public void quantitiesStayWithinZeroAndWhatMayBeBooked() {
        ChooseAssetsActivity assets = chooseProject("13800000001", "滨江变电站改造工程");
        RecyclerView materials = assets.findViewById(R.id.mRecyclerView);
        View transformer = row(materials, "废旧变压器");
        EditText count = transformer.findViewById(R.id.chooseAssetsValue);
        // The transformer starts at 2.0, the most that may be booked. The plus button and a typed
        // 5 both stay at 2.0, while a typed -3 clamps to 0.0.
        assertEquals("2.0", count.getText().toString());
        click(transformer.findViewById(R.id.chooseAssetsJia));
        assertEquals("2.0", count.getText().toString());
        enter(count, "5");
        assertEquals("2.0", count.getText().toString());
        enter(count, "-3");
        assertEquals("0.0", count.getText().toString());
        // Minus at 0.0 stays at 0.0, and plus then gives 1.0.
        click(transformer.findViewById(R.id.chooseAssetsJian));
        assertEquals("0.0", count.getText().toString());
        click(transformer.findViewById(R.id.chooseAssetsJia));
        assertEquals("1.0", count.getText().toString());
        // The row recycled for another material and back: each keeps its own quantity.
        RecyclerView.ViewHolder holder = materials.getChildViewHolder(transformer);
        int at = holder.getAdapterPosition();
        // Binds the same holder to a different position (1 if it sat at 0, else 0) and then back.
        // The 1.0 must come from the material's own state, not from the reused view.
        materials.getAdapter().bindViewHolder(holder, at == 0 ? 1 : 0);
        materials.getAdapter().bindViewHolder(holder, at);
        assertEquals("1.0", count.getText().toString());
        // Brings the transformer back to 0.0, so that with the next two rows zeroed nothing of the
        // project is booked.
        click(transformer.findViewById(R.id.chooseAssetsJian));

        // Nothing of the project left to book: the booking refuses.
        for (String name : new String[]{"废旧电缆", "废旧开关柜"}) {
            enter(row(materials, name).findViewById(R.id.chooseAssetsValue), "0");
        }
        click(assets.findViewById(R.id.next));
        InputInfoActivity info = follow(assets, InputInfoActivity.class);
        fillInfo(info, "08:00-10:00");
        ConfirmActivity confirm = follow(info, ConfirmActivity.class);
        // A project with only zero quantities gives no row on the confirm screen, so submitting is
        // refused with a toast.
        assertEquals(0, rows((RecyclerView) confirm.findViewById(R.id.mRecyclerView)));
        click(confirm.findViewById(R.id.confirmSubmit));
        assertEquals("请选择预约的项目及资产", toast());
    }

    @Test
    public void contactDateAndTimeAreRequiredAndTheSlotMustBeFree() throws Exception {
        // Five bookings of another team take tomorrow's 16:00-18:00.
        String token = login("13800000003");
        // Each call asserts a reply code of 200. After these five calls, the slot is full for the
        // team booking below.
        for (int i = 0; i < 5; i++) {
            call("POST", "construction/addBookMaterial", token, "{\"userName\":\"王海涛\",\"userPhone\":\"13800000003\","
                    + "\"bookDate\":\"" + TOMORROW + "\",\"bookTime\":\"16:00-18:00\",\"isCrane\":0,\"projectId\":[\"5004\"],"
                    + "\"material\":[{\"id\":\"5108\",\"realNum\":1,\"projectId\":\"5004\"}]}");
        }
        ChooseAssetsActivity assets = chooseProject("13800000001", "滨江变电站改造工程");
        click(assets.findViewById(R.id.next));
        InputInfoActivity info = follow(assets, InputInfoActivity.class);
        View next = info.findViewById(R.id.next);
        // The checks run in a fixed order: name, phone, phone format, date, time, and then whether
        // the slot is free. Each toast shows only the first problem found.
        click(next);
        assertEquals("请输入联系人姓名", toast());
        ((EditText) info.findViewById(R.id.userName)).setText("吴工");
        click(next);
        assertEquals("请输入联系人电话", toast());
        ((EditText) info.findViewById(R.id.userMobile)).setText("1390000001");
        // Ten digits fail the phone format check.
        click(next);
        assertEquals("联系人电话格式错误!", toast());
        ((EditText) info.findViewById(R.id.userMobile)).setText("057186001234");
        // Twelve digits without a dash pass the format check, so the next complaint is the missing
        // date.
        click(next);
        assertEquals("请选择日期", toast());
        pickTomorrow(info.findViewById(R.id.inputInfoDate));
        click(next);
        assertEquals("请选择时间", toast());
        pickTime(info.findViewById(R.id.inputInfoTime), "16:00-18:00");
        click(next);
        assertEquals("当前时间已不可再被预约，请另选时间！", toast());
        // A full slot starts no screen. Choosing another slot then lets the confirm screen open.
        assertEquals(null, shadowOf(info).getNextStartedActivity());
        pickTime(info.findViewById(R.id.inputInfoTime), "14:00-16:00");
        click(next);
        follow(info, ConfirmActivity.class);
    }

    /** Hands the result of a screen that finished to the screen that started it for a result. */
    private static void handBack(Activity caller, Intent started, Activity finished) {
        // The result is only read once the screen has finished. A missing result intent is passed
        // on as null, and a present one goes through parceled.
        assertTrue(finished.isFinishing());
        Intent result = shadowOf(finished).getResultIntent();
        // The request code comes from the caller's own started intent, so the caller matches the
        // result to the request it made.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), result == null ? null : parceled(result));
        settle();
    }

    @Test
    public void askToCloseAProject() throws Exception {
        // Lists one grey picture for the image picker to offer.
        listPicture(picture("site.png", Color.GRAY));

        Activity home = signInFromStart("13800000001");
        click(home.findViewById(R.id.subscribe));
        ChooseProjectActivity choose = follow(home, ChooseProjectActivity.class);
        RecyclerView projects = choose.findViewById(R.id.mRecyclerView);
        click(row(projects, "城东配网线路迁改工程").findViewById(R.id.closeBtn));
        // Peeking leaves the intent queued so follow can still open the close screen. The intent
        // is kept so handBack can answer it later.
        Intent started = shadowOf(choose).peekNextStartedActivity();
        CloseProjectActivity close = follow(choose, CloseProjectActivity.class);
        click(close.findViewById(R.id.submit));
        // An empty remark is refused before anything is sent.
        assertEquals("请输入说明", toast());

        RecyclerView pictures = close.findViewById(R.id.closeRecycler);
        // Backing out of the picker brings the add tile back.
        click(row(pictures, 0).findViewById(R.id.item_get_image_layout));
        // Taking the picker's intent without opening it, and answering with RESULT_CANCELED,
        // leaves only the add tile as the single row.
        shadowOf(close).receiveResult(shadowOf(close).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(1, rows(pictures));
        click(row(pictures, 0).findViewById(R.id.item_get_image_layout));
        Intent pick = shadowOf(close).peekNextStartedActivity();
        ImageSelectActivity picker = open(close, ImageSelectActivity.class).get();
        // after the camera's tile
        click(row((RecyclerView) picker.findViewById(R.id.imageSelectList), 1));
        click(picker.findViewById(R.id.imageSelectDone));
        handBack(close, pick, picker);
        // One chosen picture plus the add tile makes two rows.
        assertEquals(2, rows(pictures));

        ((EditText) close.findViewById(R.id.closeRemark)).setText("线路已迁改完毕");
        click(close.findViewById(R.id.submit));
        // Submitting finishes the screen only after the upload completes, so the test waits for
        // it. The result is then handed to the chooser so it reloads the list.
        waitUntil(close::isFinishing);
        handBack(choose, started, close);
        View project = row(projects, "城东配网线路迁改工程");
        // While the close is under review, the close button shows 审核中, the apply button is hidden,
        // and the button reopens the request read-only: one picture and no submit.
        assertEquals("审核中", text(project, R.id.closeBtn));
        assertEquals(View.GONE, project.findViewById(R.id.applyBtn).getVisibility());
        click(project.findViewById(R.id.closeBtn));
        CloseProjectActivity review = follow(choose, CloseProjectActivity.class);
        assertEquals(1, rows((RecyclerView) review.findViewById(R.id.closeRecycler)));
        assertEquals(View.GONE, review.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void closeAllHandedOverProjects() {
        Activity home = signInFromStart("13800000003");
        // Shown at sign-in for a project with every material handed over. Confirming it moves that
        // project to the closed list.
        String question = "项目【高新区环网柜更换工程】已全部移交，是否关闭项目生成移交单";
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(question));
        confirmDialog();
        click(home.findViewById(R.id.subscribe));
        ChooseProjectActivity choose = follow(home, ChooseProjectActivity.class);
        // The lookup is used only as the check that the project now appears in the closed list.
        row((RecyclerView) choose.findViewById(R.id.mCloseRecyclerView), "高新区环网柜更换工程");

        // After signing out and back in, the question must not show again. Each dialog shown so
        // far is either dismissed or asks something else.
        click(home.findViewById(R.id.outLoginBtn));
        signInFromStart("13800000003");
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(!shown.isShowing() || !texts(shown.getWindow().getDecorView()).contains(question));
        }
    }

    @Test
    public void aRejectedCloseIsSentAgainAndAClosedProjectShowsItsDocument() {
        Activity home = signInFromStart("13800000003");
        click(home.findViewById(R.id.subscribe));
        ChooseProjectActivity choose = follow(home, ChooseProjectActivity.class);
        RecyclerView projects = choose.findViewById(R.id.mRecyclerView);
        View rejected = row(projects, "西湖区路灯改造工程");
        // A rejected close shows 已驳回 on its button. The close screen it opens shows the reason and
        // the earlier remark, and its submit becomes a resend.
        assertEquals("已驳回", text(rejected, R.id.closeBtn));
        click(rejected.findViewById(R.id.closeBtn));
        Intent started = shadowOf(choose).peekNextStartedActivity();
        CloseProjectActivity close = follow(choose, CloseProjectActivity.class);
        assertEquals("驳回原因: 尚有废旧灯杆未移交，请移交后再申请关闭", text(close, R.id.backReason));
        assertEquals(View.VISIBLE, close.findViewById(R.id.backReason).getVisibility());
        assertEquals("工程调整，申请提前关闭", text(close, R.id.closeRemark));
        assertEquals("重新提交", text(close, R.id.submit));
        click(close.findViewById(R.id.submit));
        waitUntil(close::isFinishing);
        handBack(choose, started, close);
        assertEquals("审核中", text(row(projects, "西湖区路灯改造工程"), R.id.closeBtn));

        // A closed project's detail button opens its handover document instead of the close
        // screen.
        View closed = row((RecyclerView) choose.findViewById(R.id.mCloseRecyclerView), "港口专线改造工程");
        click(closed.findViewById(R.id.detailBtn));
        PrintingActivity document = follow(choose, PrintingActivity.class);
        WebView page = document.findViewById(R.id.webView);
        // The page first loads the local template. showPrintData then pushes the data in as a
        // javascript: URL that calls setHtmlByData with a JSON object naming the project.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/index.html"));
        showPrintData(page);
        String loaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("javascript:setHtmlByData({") && loaded.contains("港口专线改造工程"));
    }

    /** The stand-in's token for a user, as the app's login gets it. */
    private static String login(String phone) throws Exception {
        String reply = call("POST", "user/login", "", "{\"userName\":\"" + phone + "\",\"password\":\"abc12345\"}");
        // The token is read from data.token in the JSON reply.
        return new JSONObject(reply).getJSONObject("data").getString("token");
    }

    /**
     * Sends the JSON body with the token in a header. Success is judged by the code field in the
     * reply body, which must be 200, and the body is the failure message. try-with-resources
     * closes the response once the body has been read.
     */
    private static String call(String method, String path, String token, String json) throws Exception {
        Request request = new Request.Builder().url(server().baseUrl() + path).header("token", token)
                .method(method, RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            assertEquals(body, 200, new JSONObject(body).getInt("code"));
            return body;
        }
    }
}
