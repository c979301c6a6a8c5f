/*
 * Shows a full-width picker for year, month and day at the bottom of the screen. The finish button
 * works only for a date after today that is not in the excluded list. The year wheel offers this
 * year and next, and the month wheel offers 1 to 12. Each wheel change runs setClick, which
 * rebuilds the day list for the chosen month, recomputes canSubmit through setRightDate and
 * recolors the button through setRightBtn. The caller gets the choice through Callback only when
 * finish is pressed while canSubmit is true.
 */
package com.dravelin.com.wzsb.utils;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dravelin.com.dialog.AlertDialog;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.view.NumberPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Description：选择日期，带禁选日期
 */

public class DateDialog {

    private String mTitle = "",mLeftText = "取消",mRightText = "确定";
    private List<String> mYearValues = new ArrayList<>();
    private List<String> mMonthValues = new ArrayList<>();
    private List<String> mDayValues = new ArrayList<>();
    private NumberPickerView mDayPickerView, mMonthPickerView, mYearPickerView;
    private AlertDialog mDialog;
    private Activity mActivity;
    private List<String> excludeDate;
    //是否可以点击完成
    private boolean canSubmit = false;
    private TextView finishTv;

    public DateDialog(Activity context,List<String> excludeDate) {
        this.mActivity = context;
        this.excludeDate = excludeDate;
        // Entries shorter than ten characters are removed from the caller's own list, so
        // substring(0, 10) in setRightDate cannot throw.
        Iterator<String> iterator = this.excludeDate.iterator();
        while (iterator.hasNext()) {
            if(iterator.next().length()<10)
                iterator.remove();
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        mYearValues.add(""+year);
        mYearValues.add(""+(year+1));
        for (int i = 1; i < 13; i++) {
            mMonthValues.add("" + i);
        }
    }

    public DateDialog setTitle(String title){
        mTitle = title;
        return this;
    }

    public interface Callback {
        /**
         * y, m and d are zero-based indices into the year, month and day lists, and year, month
         * and day are the shown strings, so month index 0 carries "1".
         */
        void onCallback(int y, String year, int m, String month, int d, String day);
    }

    public void show(final Callback listener){
        Calendar today = Calendar.getInstance();
        show(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), listener);
    }

    /**
     * initMonth and initDay are 1-based. The show without a date starts on today.
     */
    public void show(int initYear, int initMonth, int initDay, final Callback listener) {
        final int year = Calendar.getInstance().get(Calendar.YEAR);

        setDaysByYearMonth(initYear, initMonth);

        mDialog =
            new AlertDialog.Builder(mActivity, R.layout.widget_dialog_picker)
                .setText(R.id.dialog_picker_title, mTitle)
                .setText(R.id.dialog_picker_cancel, mLeftText)
                .setText(R.id.dialog_picker_finish,mRightText)
                .fullWidth()
                .gravity(true, Gravity.BOTTOM)
                .create();

        mDialog.show();

        // The views are looked up on the dialog after show, and finishTv must be found before
        // setRightBtn colors it.
        mYearPickerView = mDialog.findViewById(R.id.picker_year);
        mMonthPickerView = mDialog.findViewById(R.id.picker_month);
        mDayPickerView = mDialog.findViewById(R.id.picker_day);
        finishTv = mDialog.findViewById(R.id.dialog_picker_finish);

        // The initial date is checked from the arguments, before the wheels hold any values.
        setRightDate(initYear,initMonth,initDay);
        setRightBtn();

        mYearPickerView.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                if(picker.getDisplayedValues()!=null)
                    setClick(1);
            }
        });
        mYearPickerView.setWrapSelectorWheel(false);
        String[] yearArray = new String[mYearValues.size()];
        mYearValues.toArray(yearArray);
        mYearPickerView.refreshByNewDisplayedValues(yearArray);
        // The year wheel value is the offset from this year, so this year selects 0 and next year
        // selects 1.
        mYearPickerView.setValue(initYear - year);

        mMonthPickerView.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                setClick(1);
            }
        });
        mMonthPickerView.setWrapSelectorWheel(false);
        String[] monArray = new String[mMonthValues.size()];
        mMonthValues.toArray(monArray);
        mMonthPickerView.refreshByNewDisplayedValues(monArray);
        // The month and day wheels are zero-based, while initMonth and initDay are one-based.
        mMonthPickerView.setValue(initMonth - 1);

        mDayPickerView.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                if(picker.getDisplayedValues()!=null)
                setClick(0);
            }
        });
        mDayPickerView.setWrapSelectorWheel(false);
        String[] dayArray = new String[mDayValues.size()];
        mDayValues.toArray(dayArray);
        mDayPickerView.refreshByNewDisplayedValues(dayArray);
        mDayPickerView.setValue(initDay - 1);

        mDialog.setOnClickListener(R.id.dialog_picker_finish, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blocked date ignores the press; the dialog stays open after the callback, so
                // the caller closes it with cancel().
                if(!canSubmit) return;
                if (ClickUtils.isFastDoubleClick()) return;//防重复点击

                // Value minus minimum gives the list index, the same mapping setClick uses.
                int choiceY = mYearPickerView.getValue() - mYearPickerView.getMinValue();
                int choiceM = mMonthPickerView.getValue() - mMonthPickerView.getMinValue();
                int choiceD = mDayPickerView.getValue() - mDayPickerView.getMinValue();
                String year = mYearValues.get(choiceY);
                String month = mMonthValues.get(choiceM);
                String day = mDayValues.get(choiceD);

                listener.onCallback(choiceY, year, choiceM, month, choiceD, day);
            }
        });

        mDialog.setOnClickListener(R.id.dialog_picker_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.cancel();
            }
        });
    }

    private void setDaysByYearMonth(int year,int month){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month-1);
        calendar.set(Calendar.DATE,1);
        // Rolling back from day 1 wraps to the last day of the same month without changing the
        // month, so April gives 30 and February of a leap year gives 29.
        calendar.roll(Calendar.DATE,-1);
        int maxDate = calendar.get(Calendar.DATE);
        mDayValues = new ArrayList<>();
        for (int i = 1; i < maxDate+1; i++) {
            mDayValues.add("" + i);
        }
    }
    private void setClick(int flag){
        int yearIndex = mYearPickerView.getValue() - mYearPickerView.getMinValue();
        int monthIndex = mMonthPickerView.getValue() - mMonthPickerView.getMinValue();
        int dayIndex = mDayPickerView.getValue() - mDayPickerView.getMinValue();
        String year = mYearValues.get(yearIndex);
        String month = mMonthValues.get(monthIndex);
        // The day string is read from the old day list, before that list is rebuilt for the new
        // year and month.
        String day = mDayValues.get(dayIndex);

        setDaysByYearMonth(Integer.parseInt(year),Integer.parseInt(month));

        setRightDate(Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day));

        setRightBtn();

        // Only year or month changes (flag 1) push the rebuilt list into the day wheel; a day
        // change leaves the wheel as it is.
        if(flag==1){
            String[] dayArray = new String[mDayValues.size()];
            mDayValues.toArray(dayArray);
            mDayPickerView.refreshByNewDisplayedValues(dayArray);
        }
    }

    private void setRightDate(int y,int m,int d) {
        canSubmit = false;

        //当前控件时间
        Calendar calendar = Calendar.getInstance();
        // Only year, month and date are overwritten, so both calendars keep the time of day from
        // their own getInstance call. This one is built first, so the picked date can never be
        // after today on the same day, and only later dates enable submission.
        calendar.set(Calendar.YEAR, y);
        calendar.set(Calendar.MONTH, m-1);
        calendar.set(Calendar.DATE, d);

        // Calendar.MONTH is zero-based, so these log lines show the month one lower than the
        // picked one.
        Log.e("TAG2",calendar.get(Calendar.YEAR)+"-"+calendar.get(Calendar.MONTH)+"-"+calendar.get(Calendar.DATE));

        //系统时间
        Calendar calendarToday = Calendar.getInstance();

        Log.e("TAG1",calendarToday.get(Calendar.YEAR)+"-"+calendarToday.get(Calendar.MONTH)+"-"+calendarToday.get(Calendar.DATE));

        //判断 当前 时间是否晚于系统时间

        //判断 是否 在 禁用日期内
        if(calendar.after(calendarToday)) canSubmit = true;
        // Single digits are zero-padded, so month 3 and day 7 become "03" and "07", matching the
        // first ten characters of each excluded entry.
        String dateText = y + "-" + (m>9?m:("0" + m)) + "-" + (d>9?d:("0" + d));
        for(String s : excludeDate){
            // A match clears canSubmit even when the date is in the future.
            if(s.substring(0,10).equals(dateText))
                canSubmit = false;
        }
    }

    //标题「完成」 颜色
    private void setRightBtn(){
        if(!canSubmit) {
            finishTv.setTextColor(Color.parseColor("#dddddd"));
        }else{
            finishTv.setTextColor(Color.parseColor("#1DBD9D"));
        }
    }

    /**
     * Valid only after show has created mDialog.
     */
    public void cancel() {
        mDialog.cancel();
    }

}
