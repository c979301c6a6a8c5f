/*
 * Lets a manager choose a new date and time for a project and submit the change. In start(), the
 * input-info presenter requests holidays and time slots. Its setHoliday and setTime callbacks wire
 * the pickers onto the date and time fields. Submitting checks that both fields are filled, then
 * asks the same presenter to validate them. Only its checkDateTimeSucc callback sends the update
 * through the change-time presenter. On success the activity posts a refresh signal and closes.
 */
package com.dravelin.com.wzsb.ui.activity.manage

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

import java.util.Calendar

/**
 * 审核页面  改签
 */
class AuditChangeTimeActivity : BaseActivity(), ChangeTimeContract.View, InputInfoContract.View {

    private val customDialog by lazy { CustomDialog(this) }

    private val mPresenter by lazy { ChangeTimePresenter() }

    private val mInputInfoPresenter by lazy { InputInfoPresenter() }

    private var mTimeVal = ""

    private var mProjectID = ""


    /**
     * This runs at construction, before any lifecycle method, so both lazy presenters are created
     * and hold this view before start() sends requests.
     */
    init {
        mPresenter.attachView(this)
        mInputInfoPresenter.attachView(this)
    }
    override fun initView() {
        textTitle.text = "改签"
        cancel.setOnClickListener {
            finish()
        }
        submit.setOnClickListener {
            // A fast second tap is dropped so that one submit does not start two check requests.
            if (ClickUtils.isFastDoubleClick()){
                return@setOnClickListener
            }
            var date = changeDate.text.toString().trim()
            var time = changeTime.text.toString().trim()
            if (date.isEmpty()){
                showToast("请选择日期")
                return@setOnClickListener
            }
            if (time.isEmpty()){
                showToast("请选择时间")
                return@setOnClickListener
            }
            // This only validates the choice; the update is sent later, from checkDateTimeSucc.
            mInputInfoPresenter.checkDateTime(TeamSubmitBean.CheckDateTimeBean(date, time))
        }
    }
    override fun initData() {
        // The companion start() puts the project id into the intent under this key.
        mProjectID= intent.getStringExtra("ProjectID")
    }

    override fun start() {
        // Until these requests answer, tapping the date or time field does nothing, because the
        // pickers are only attached in setHoliday and setTime.
        mInputInfoPresenter.getHoliday()
        mInputInfoPresenter.getTime()
    }
    override fun showLoading() {
        customDialog.show()
    }
    override fun dismissLoading() {
        customDialog.dismiss()
    }

    override fun closeSoftKeyboard() {
    }

    //日期时间检查通过
    override fun checkDateTimeSucc() {

        // The fields are read again when the check returns, so the update uses whatever they show
        // at that moment.
        var date = changeDate.text.toString().trim()
        var time = changeTime.text.toString().trim()
        mPresenter.updateTimeByManager(mProjectID, date, time)
    }

    override fun showSuccess() {

        // Posts 2 on the Refresh_Record channel so observers of that channel can reload their
        // data.
        LiveDataBus.get().with(Constants.Refresh_Record).setValue(2)
        finish()
    }

    //节假日显示
    override fun setHoliday(list: List<TeamBean.HolidayBean>) {
        // Only each holiday's holidayDate string is passed on to DateDialog.
        val tempList = ArrayList<String>()
        for (bean in list){
            tempList.add(bean.holidayDate)
        }
        val selectDialog = DateDialog(this, tempList).setTitle("请选择年月日")
        val mCalendar:Calendar = Calendar.getInstance()
        // The default pick is tomorrow; Calendar rolls day 31 + 1 over into the first day of the
        // next month.
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH)+1)
        var mYear: Int = mCalendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so adding 1 gives 1–12, the same range the dialog callback
        // returns.
        var mMonth: Int = mCalendar.get(Calendar.MONTH)+1
        var mDay: Int = mCalendar.get(Calendar.DAY_OF_MONTH)

        changeDate.setOnClickListener {
            selectDialog.show(mYear, mMonth, mDay, object : DateDialog.Callback {
                override fun onCallback(year_index: Int, year: String?, month_index: Int, month: String?, day_index: Int, day: String?) {
                    // The choice is saved so the dialog opens on it the next time.
                    mYear = year!!.toInt()
                    mMonth = month!!.toInt()
                    mDay = day!!.toInt()
                    // Pads to two digits, e.g. month 3 and day 7 become "03" and "07".
                    val monthStr = if (mMonth > 9) mMonth.toString() else "0$mMonth"
                    val dayStr = if (mDay > 9) mDay.toString() else "0$mDay"

                    changeDate.setText("$mYear-$monthStr-$dayStr")
                    selectDialog.cancel()
                }
            })
        }
    }

    //改签  时间选择
    override fun setTime(list: List<TeamBean.TimeBean>) {
        var tempList = ArrayList<String>()
        for (bean in list){
            tempList.add(bean.value)
        }
        val selectDialog = SelectDialog.Builder(this)
                .setOnItemListener(object :
                    SelectDialog.DialogOnItemClickListener {
                    override fun onItemClick(selectDialog: SelectDialog, button: Button, position: Int) {
                        selectDialog.cancel()
                        // The value is read from list by position, which works because tempList
                        // was built in the same order.
                        mTimeVal = list[position].value
                        changeTime.setText(mTimeVal)
                    }
                }).build()

        selectDialog.setDataList(tempList)
        changeTime.setOnClickListener {
            selectDialog.show()
        }
    }
    override fun showError(errorMsg: String, errorCode: Int) {
        // Hides the loading dialog, since the error may end a request that showed it.
        dismissLoading()
        showToast(errorMsg)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Both presenters are detached here, matching their attachment in init.
        mPresenter.detachView()
        mInputInfoPresenter.detachView()
    }

    override fun layoutId(): Int {
        return R.layout.activity_team_change_time
    }
    companion object {

        /**
         * The id is stored as the "ProjectID" extra, which initData reads.
         */
        fun start(activity: Activity, id:String){
            val intent = Intent(activity, AuditChangeTimeActivity::class.java)
            intent.putExtra("ProjectID", id)
            activity.startActivity(intent)
        }
    }
}
