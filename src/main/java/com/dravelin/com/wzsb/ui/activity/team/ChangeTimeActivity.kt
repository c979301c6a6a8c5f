/*
 * Lets the user move a project to a new date and time slot. On start, the input presenter loads
 * holidays and time slots, and its callbacks wire the date dialog and time picker to the two
 * fields. Submit checks that both fields are filled and asks the input presenter to validate the
 * pair. On checkDateTimeSucc the change-time presenter sends the update, and showSuccess signals a
 * refresh and closes the screen.
 */
package com.dravelin.com.wzsb.ui.activity.team

import android.app.Activity
import android.content.Intent
import android.widget.Button

import com.dravelin.com.dialog.sample.SelectDialog
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.ChangeTimeContract
import com.dravelin.com.wzsb.mvp.contract.InputInfoContract
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.mvp.presenter.ChangeTimePresenter
import com.dravelin.com.wzsb.mvp.presenter.InputInfoPresenter
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.DateDialog
import com.dravelin.com.wzsb.utils.LiveDataBus
import kotlinx.android.synthetic.main.activity_team_change_time.*

import java.util.ArrayList
import java.util.Calendar

class ChangeTimeActivity : BaseActivity(), ChangeTimeContract.View, InputInfoContract.View {

    /**
     * Created lazily, so the dialog exists only once loading is first shown.
     */
    private val customDialog: CustomDialog by lazy { CustomDialog(this@ChangeTimeActivity) }
    private val mPresenter: ChangeTimePresenter by lazy { ChangeTimePresenter() }
    private val mInputInfoPresenter: InputInfoPresenter by lazy { InputInfoPresenter() }

    private var mTimeVal = ""
    private var mProjectID = ""

    /**
     * Runs during construction, before any lifecycle callback, so both presenters are created and
     * attached before initData or start use them; onDestroy detaches them.
     */
    init {
        mPresenter.attachView(this)
        mInputInfoPresenter.attachView(this)
    }

    override fun initData() {
        // The property is non-null, so a missing extra makes this assignment throw.
        mProjectID = intent.getStringExtra("ProjectID")
    }

    override fun initView() {
        textTitle.text = "改签"

        cancel.setOnClickListener {
            finish()
        }

        submit.setOnClickListener {
            // Ignores taps that ClickUtils reports as a fast repeat, so a double tap does not send
            // two checks.
            if (ClickUtils.isFastDoubleClick()) return@setOnClickListener

            val strDate = changeDate.text.toString().trim()
            val strTime = changeTime.text.toString().trim()

            if (strDate.isEmpty()) {
                showToast("请选择日期")
                return@setOnClickListener
            }

            if (strTime.isEmpty()) {
                showToast("请选择时间")
                return@setOnClickListener
            }

            // Only validates here; the update is sent later from checkDateTimeSucc once the pair
            // is accepted.
            mInputInfoPresenter.checkDateTime(TeamSubmitBean.CheckDateTimeBean(strDate, strTime))
        }

    }

    override fun start() {
        mInputInfoPresenter.getHoliday()
        mInputInfoPresenter.getTime()
    }

    override fun checkDateTimeSucc() {
        // Reads the fields again at callback time rather than keeping the values checked on
        // submit.
        val strDate = changeDate.text.toString().trim()
        val strTime = changeTime.text.toString().trim()
        mPresenter.updateTime(mProjectID, strDate, strTime)
    }

    override fun showSuccess() {
        // Posts 1 and then 2 to the Refresh_Record channel before closing.
        LiveDataBus.get()
            .with(Constants.Refresh_Record)
            .value = 1

        LiveDataBus.get()
            .with(Constants.Refresh_Record)
            .value = 2

        finish()
    }

    override fun setHoliday(list: List<TeamBean.HolidayBean>) {
        val holidayList = ArrayList<String>()
        // Keeps only the date strings, which the DateDialog receives as holidays.
        list.forEach { bean ->
            holidayList.add(bean.holidayDate)
        }

        val dialog = DateDialog(this, holidayList)
            .setTitle("请选择年月日")

        val c = Calendar.getInstance()
        // Moves the default to tomorrow; the lenient Calendar rolls over, so January 31 plus one
        // reads back as February 1.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1)

        // The listener captures these values and the callback updates them, so reopening the
        // dialog starts at the last picked date.
        var mYear = c.get(Calendar.YEAR)
        // Calendar months are zero-based, so adding 1 gives 1 to 12 for the dialog.
        var mMonth = c.get(Calendar.MONTH) + 1
        var mDay = c.get(Calendar.DAY_OF_MONTH)

        changeDate.setOnClickListener {
            dialog.show(mYear, mMonth, mDay, object : DateDialog.Callback {
                override fun onCallback(yearIndex: Int, year: String, monthIndex: Int, month: String, dayIndex: Int, day: String) {
                    mYear = year.toInt()
                    mMonth = month.toInt()
                    mDay = day.toInt()

                    // Pads to two digits; for example, year 2024, month 3 and day 7 produce
                    // "2024-03-07".
                    val monthStr = if (mMonth > 9) mMonth.toString() else "0${mMonth}"
                    val dayStr = if (mDay > 9) mDay.toString() else "0${mDay}"

                    changeDate.setText("$mYear-$monthStr-$dayStr")

                    dialog.cancel()
                }
            })
        }
    }

    override fun setTime(list: List<TeamBean.TimeBean>) {
        val timeList = ArrayList<String>()
        list.forEach { bean ->
            timeList.add(bean.value)
        }

        // Built once and reused on every tap of the time field.
        val timeDialog = SelectDialog.Builder(this)
            .setOnItemListener(object : SelectDialog.DialogOnItemClickListener {
                override fun onItemClick(dialog: SelectDialog, button: Button, index: Int) {
                    dialog.cancel()
                    // Reads the picked value from list, since timeList was filled in the same
                    // order.
                    mTimeVal = list[index].value
                    changeTime.setText(mTimeVal)
                }
            }).build()
        timeDialog.setDataList(timeList)
        changeTime.setOnClickListener {
            timeDialog.show()
        }
    }

    /**
     * Ignores errorCode; any error closes loading and shows the message.
     */
    override fun showError(errorMsg: String, errorCode: Int) {
        dismissLoading()
        showToast(errorMsg)
    }

    override fun showLoading() {
        customDialog.show()
    }

    override fun dismissLoading() {
        customDialog.dismiss()
    }

    override fun closeSoftKeyboard() {

    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        mInputInfoPresenter.detachView()
    }

    override fun layoutId(): Int = R.layout.activity_team_change_time

    companion object {
        /**
         * Stores the id under "ProjectID", the key initData reads.
         */
        fun start(activity: Activity, id: String) {
            val intent = Intent(activity, ChangeTimeActivity::class.java)
            intent.putExtra("ProjectID", id)
            activity.startActivity(intent)
        }
    }
}
