package com.dravelin.com.wzsb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dravelin.com.dialog.sample.InputDialog;
import com.dravelin.com.dialog.sample.TalkDialog;
import com.dravelin.com.wzsb.R;

import com.dravelin.com.wzsb.view.NumberPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The app's dialogs as a screen uses them: shown over an activity, tapped, and their callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    /**
     * Callback results land here in order. JUnit builds a new instance for each test, so every
     * test starts with it empty.
     */
    private final List<String> picked = new ArrayList<>();

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme goes on before setup() runs onCreate, because AppCompatActivity requires an
        // AppCompat theme when it builds its window.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    /** Lets the dialogs' 500 ms double-tap guards pass, then taps. */
    private static void click(Dialog dialog, int id) {
        // A second is twice the guard, so a tap counts even right after the dialog was shown or
        // tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        dialog.findViewById(id).performClick();
        // Runs whatever the tap posted before the test checks the result.
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the wheel's row that lies rows below the picked one (of five shown). */
    private static void tapRow(View wheel, int rows) {
        float x = wheel.getWidth() / 2f;
        // Five rows fill the height and the middle one is picked. With a height of 500, rows = 2
        // aims at y = 250 + 200 = 450.
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up at the same point 50 ms later, with no move between, is a tap, not a drag or fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private DateDialog showDate(Calendar c, List<String> holidays) {
        DateDialog dialog = new DateDialog(activity, holidays);
        // Calendar months run 0 to 11, but the dialog takes 1 to 12.
        dialog.show(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                new DateDialog.Callback() {
                    @Override
                    public void onCallback(int y, String year, int m, String month, int d, String day) {
                        picked.add(year + "-" + month + "-" + day);
                    }
                });
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void dateDialogRefusesTodayAPastDateAndAHoliday() {
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 3);
        // The holiday is in date-and-time form. The later test passes the date alone, so both
        // forms must match.
        String holiday = String.format(Locale.US, "%tF 00:00:00", later);

        // Each pass shows a new dialog, and getLatestDialog returns that one.
        for (Calendar c : Arrays.asList(today, yesterday, later)) {
            showDate(c, new ArrayList<>(Arrays.asList(holiday)));
            click(ShadowDialog.getLatestDialog(), R.id.dialog_picker_finish);
        }
        assertEquals(new ArrayList<String>(), picked);
    }

    @Test
    public void dateDialogWithoutADateOpensOnToday() {
        new DateDialog(activity, new ArrayList<>()).show((y, year, m, month, d, day) -> picked.add(day));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        int[] wheels = {R.id.picker_year, R.id.picker_month, R.id.picker_day};
        // These are offsets from each wheel's minimum, so the day wheel sits at 14 on the 15th.
        int[] shown = {0, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) - 1};
        for (int i = 0; i < 3; i++) {
            NumberPickerView wheel = dialog.findViewById(wheels[i]);
            assertEquals(shown[i], wheel.getValue() - wheel.getMinValue());
        }
    }

    @Test
    public void dateDialogTakesALaterDatePickedOnTheWheel() {
        // The 10th of next month is a holiday; one row down on the day wheel is the 11th.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, 10);
        // The 10th is a holiday here, in date-only form, so the first finish must be refused.
        showDate(c, new ArrayList<>(Arrays.asList(String.format(Locale.US, "%tF", c))));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.dialog_picker_finish);
        assertEquals(0, picked.size());

        // The 11th is not a holiday and falls in next month, so it is later than today.
        tapRow(dialog.findViewById(R.id.picker_day), 1);
        click(dialog, R.id.dialog_picker_finish);
        // The month comes back without a leading zero.
        assertEquals(Arrays.asList(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-11"), picked);
    }

    @Test
    public void pickerDialogCallsBackWithThePickedIndex() {
        new PickerDialog(activity, new String[]{"一号仓", "二号仓", "三号仓"}).setTitle("请选择仓库")
                .show(0, new PickerDialog.Callback() {
                    @Override
                    public void onCallback(int index) {
                        picked.add("" + index);
                    }
                });
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Two rows below the first item is the third, index 2.
        tapRow(dialog.findViewById(R.id.picker), 2);
        click(dialog, R.id.dialog_picker_finish);
        assertEquals(Arrays.asList("2"), picked);
    }

    @Test
    public void talkDialogOnlySubmitHidesTheLeftButtonAndTheRightOneCallsBack() {
        TalkDialog talk = new TalkDialog(activity, "提示", "确认提交吗？");
        talk.onlySubmit();
        talk.show(new TalkDialog.Callback() {
            @Override
            public void onCallback() {
                picked.add("submit");
            }
        });
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(com.dravelin.com.dialog.R.id.dialog_normal_leftbtn).getVisibility());
        click(dialog, com.dravelin.com.dialog.R.id.dialog_normal_rightbtn);
        assertEquals(Arrays.asList("submit"), picked);
    }

    @Test
    public void inputDialogSubmitsTheEditedText() {
        // A one-slot array lets the anonymous class write to it. It must stay null on submit.
        final String[] cancelled = {null};
        new InputDialog(activity, "请输入本次实际接收数量!", "5").show(new InputDialog.CallbackWithCancel() {
            @Override
            public void onSubmit(String content) {
                picked.add(content);
            }

            @Override
            public void onCancel() {
                cancelled[0] = "cancel";
            }
        });
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(com.dravelin.com.dialog.R.id.dialog_normal_content);
        assertEquals("5", edit.getText().toString());
        edit.setText("12.5");
        click(dialog, com.dravelin.com.dialog.R.id.dialog_normal_rightbtn);
        assertEquals(Arrays.asList("12.5"), picked);
        assertNull(cancelled[0]);
    }
}
