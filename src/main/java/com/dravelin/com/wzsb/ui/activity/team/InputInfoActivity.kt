/*
 * Collects a booking's contact name, phone, date, time, crane choice and description, checks them
 * locally and then asks the presenter to validate the date and time. When the presenter reports
 * success through checkDateTimeSucc, the form values are written into the shared
 * Constants.insertBookBean. The screen then either closes (type 1) or opens ConfirmActivity (type
 * 0). start() requests holidays and selectable times, and the replies arrive in setHoliday and
 * setTime, which attach picker dialogs to the date and time fields. The type extra decides both
 * the prefill in initData and where checkDateTimeSucc goes next.
 */
package com.dravelin.com.wzsb.ui.activity.team

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import com.dravelin.com.dialog.sample.SelectDialog
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.InputInfoContract
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.mvp.presenter.InputInfoPresenter
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.DateDialog
import com.dravelin.com.wzsb.utils.EmojiFilter
import com.dravelin.com.wzsb.utils.ValidateUtil

import java.util.ArrayList
import java.util.Calendar

/**
 * 预约管理 --- 输入信息页面
 */
class InputInfoActivity: BaseActivity(), InputInfoContract.View {

    companion object {
        /**
         * Type 0 starts a first booking, so initData leaves the form empty.
         */
        fun start(activity: Activity) {
            val intent: Intent = Intent(activity, InputInfoActivity::class.java)
            intent.putExtra("Type", 0)
            activity.startActivity(intent)
        }

        /**
         * Type 1 starts a rebooking: initData fills the form from Constants.insertBookBean, and
         * checkDateTimeSucc finishes this screen instead of opening ConfirmActivity.
         */
        fun reStart(activity: Activity) {
            val intent: Intent = Intent(activity, InputInfoActivity::class.java)
            intent.putExtra("Type", 1)
            activity.startActivity(intent)
        }
    }

    /**
     * Read from the "Type" extra in initData; only 1 is checked anywhere, so any other value
     * behaves like 0.
     */
    private var type = 0        // 0，第一次预约，1，重新预约

    private val customDialog by lazy {
        CustomDialog(this)
    }

    private val mPresenter by lazy { InputInfoPresenter() }

    /**
     * Holds the last time picked in setTime's dialog, but the value that is submitted is read back
     * from the time field.
     */
    private var mTimeVal = ""

    /**
     * Runs in the initializer, so the view is registered before any lifecycle callback; onDestroy
     * detaches it.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun layoutId() = R.layout.activity_team_subscribe_input_info

    override fun initView() {
        findViewById<TextView>(R.id.textTitle).text = "预约管理"

        findViewById<Button>(R.id.previous).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Checks run in order and stop at the first failure with a toast: name, phone present,
        // phone format, date, time. The phone passes if either the mobile or the landline
        // validator accepts it. The result of checkDateTime arrives in checkDateTimeSucc or
        // showError.
        findViewById<Button>(R.id.next).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val userName = findViewById<EditText>(R.id.userName).text.toString().trim()
                val userMobile = findViewById<EditText>(R.id.userMobile).text.toString().trim()
                val inputInfoDate = findViewById<EditText>(R.id.inputInfoDate).text.toString().trim()
                val inputInfoTime = findViewById<EditText>(R.id.inputInfoTime).text.toString().trim()

                if (userName.isEmpty()) {
                    showToast(this@InputInfoActivity, "请输入联系人姓名")
                    return
                }

                if (userMobile.isEmpty()) {
                    showToast(this@InputInfoActivity, "请输入联系人电话")
                    return
                }

                if (!ValidateUtil.isValidMobilePhone(userMobile) && !ValidateUtil.isValidTelPhone(userMobile)) {
                    showToast(this@InputInfoActivity, "联系人电话格式错误!")
                    return
                }

                if (inputInfoDate.isEmpty()) {
                    showToast(this@InputInfoActivity, "请选择日期")
                    return
                }

                if (inputInfoTime.isEmpty()) {
                    showToast(this@InputInfoActivity, "请选择时间")
                    return
                }

                mPresenter.checkDateTime(TeamSubmitBean.CheckDateTimeBean(inputInfoDate, inputInfoTime))
            }
        })

        // Copies values from Constants.userBean: name goes into the name field and userName into
        // the phone field.
        findViewById<Button>(R.id.useMine).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val userBean =  Constants.userBean
                findViewById<EditText>(R.id.userName).setText(userBean.name)
                findViewById<EditText>(R.id.userMobile).setText(userBean.userName)
            }
        })
    }

    override fun initData() {
        type = intent.getIntExtra("Type", 0)
        if (type == 1) {
            if (Constants.insertBookBean.isCrane == 1) {
                findViewById<RadioGroup>(R.id.hasCrane).check(R.id.yes)
            } else {
                findViewById<RadioGroup>(R.id.hasCrane).check(R.id.no)
            }
            findViewById<EditText>(R.id.userName).setText(Constants.insertBookBean.userName)
            findViewById<EditText>(R.id.userMobile).setText(Constants.insertBookBean.userPhone)

            // bookDate is asserted non-null, and substring(0,10) keeps only the yyyy-MM-dd part of
            // a longer date-time string. A string shorter than ten characters would throw.
            findViewById<EditText>(R.id.inputInfoDate).setText(Constants.insertBookBean.bookDate!!.substring(0,10))
            findViewById<EditText>(R.id.inputInfoTime).setText(Constants.insertBookBean.bookTime)
            findViewById<EditText>(R.id.content).setText(Constants.insertBookBean.desc)
        }

        // The name is capped at 22 characters and the description at 200, with emoji filtered by
        // EmojiFilter.
        findViewById<EditText>(R.id.userName).filters = arrayOf(EmojiFilter(this), InputFilter.LengthFilter(22))
        findViewById<EditText>(R.id.content).filters = arrayOf(EmojiFilter(this), InputFilter.LengthFilter(200))
    }

    /**
     * Both requests are issued together, and each reply installs its own picker independently.
     */
    override fun start() {
        mPresenter.getHoliday()
        mPresenter.getTime()
    }


    /**
     * Any error closes the loading dialog and shows the message; errorCode is not used.
     */
    override fun showError(errorMsg: String, errorCode: Int) {
        dismissLoading()
        showToast(this, errorMsg)
    }

    override fun showLoading() {
        customDialog.show()
    }

    override fun dismissLoading() {
        customDialog.dismiss()
    }

    /**
     * Runs only after the presenter accepts the date and time. If no radio button is checked,
     * isCrane defaults to 1, the same as yes. The fields are read again here, so edits made while
     * the check was pending end up in the booking. Unlike the other fields, the description is not
     * trimmed.
     */
    override fun checkDateTimeSucc() {
        // 是否需要吊车
        val isCrane = when(findViewById<RadioGroup>(R.id.hasCrane).checkedRadioButtonId) {
            R.id.yes -> {             // 需要
                1
            }
            R.id.no -> {              // 不需要
                0
            }
            else -> {
                1
            }
        }

        val userName = findViewById<EditText>(R.id.userName).text.toString().trim()
        val userMobile = findViewById<EditText>(R.id.userMobile).text.toString().trim()
        val inputInfoDate = findViewById<EditText>(R.id.inputInfoDate).text.toString().trim()
        val inputInfoTime = findViewById<EditText>(R.id.inputInfoTime).text.toString().trim()
        val desc = findViewById<EditText>(R.id.content).text.toString()

        Constants.insertBookBean.isCrane = isCrane
        Constants.insertBookBean.userName = userName
        Constants.insertBookBean.userPhone = userMobile
        Constants.insertBookBean.bookDate = inputInfoDate
        Constants.insertBookBean.bookTime = inputInfoTime
        Constants.insertBookBean.desc = desc
        // On a rebooking, finishing returns to the previous screen, which can read the updated
        // shared bean.
        if (type == 1) {            // 重新预约
            finish()
        } else {
            // 设置其他参数
            ConfirmActivity.start(this)
        }
    }

    /**
     * 获取节假日参数
     */
    override fun setHoliday(list: List<TeamBean.HolidayBean>) {
        // 日期选择
        val holidayList = ArrayList<String>()
        for (bean in list) {
            holidayList.add(bean.holidayDate)
        }

        // The dialog is built once per holiday reply and reused on every click of the date field;
        // the holiday dates are handed to DateDialog.
        val dialog = DateDialog(this, holidayList).setTitle("请选择年月日")
        val calendar = Calendar.getInstance()
        // The default date is tomorrow. Calendar rolls day + 1 past month end, so the last day of
        // a month becomes the 1st of the next. Calendar.MONTH is zero-based, hence the + 1 below.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
        var mYear = calendar.get(Calendar.YEAR)
        var mMonth = calendar.get(Calendar.MONTH) + 1
        var mDay = calendar.get(Calendar.DAY_OF_MONTH)
        findViewById<EditText>(R.id.inputInfoDate).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // mYear, mMonth and mDay are captured and overwritten by the callback, so
                // reopening the dialog starts at the last choice.
                dialog.show(mYear, mMonth, mDay, object: DateDialog.Callback {
                    override fun onCallback(yIndex: Int, sYearName: String?, mIndex: Int, sMonthName: String?, dIndex: Int, sDayName: String?) {
                        mYear = sYearName!!.toInt()
                        mMonth = sMonthName!!.toInt()
                        mDay = sDayName!!.toInt()
                        // Pads to two digits, so month 3 becomes "03" and day 12 stays "12". This
                        // gives yyyy-MM-dd, the same shape initData cuts a prefilled date to.
                        val month = if (mMonth > 9) {
                            mMonth.toString()
                        } else {
                            "0$mMonth"
                        }
                        val day = if (mDay > 9) {
                            mDay.toString()
                        } else {
                            "0$mDay"
                        }
                        findViewById<EditText>(R.id.inputInfoDate).setText("$mYear-$month-$day")
                        dialog.cancel()
                    }
                })
            }
        })
    }

    /**
     * 获取可选时间
     */
    override fun setTime(list: List<TeamBean.TimeBean>) {
        // 取值
        val timeList = ArrayList<String>()
        for (bean in list) {
            timeList.add(bean.value)
        }

        // The dialog lists timeList's strings. A click closes it and writes the chosen value into
        // the time field.
        val dialog = SelectDialog.Builder(this).setOnItemListener(object: SelectDialog.DialogOnItemClickListener {
            override fun onItemClick(dialog: SelectDialog, button: Button, position: Int) {
                dialog.cancel()
                // The value is read from the original list by position; this holds because
                // timeList was built from it in the same order.
                mTimeVal = list[position].value
                findViewById<EditText>(R.id.inputInfoTime).setText(mTimeVal)
            }
        }).build()
        dialog.setDataList(timeList)
        findViewById<EditText>(R.id.inputInfoTime).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.show()
            }
        })

    }

    /**
     * Hides the soft keyboard for each of the five text fields, using the application context.
     */
    override fun closeSoftKeyboard() {
        closeKeyBord(findViewById<EditText>(R.id.userName), applicationContext)
        closeKeyBord(findViewById<EditText>(R.id.userMobile), applicationContext)
        closeKeyBord(findViewById<EditText>(R.id.inputInfoDate), applicationContext)
        closeKeyBord(findViewById<EditText>(R.id.inputInfoTime), applicationContext)
        closeKeyBord(findViewById<EditText>(R.id.content), applicationContext)
    }

    /**
     * Detaching pairs with attachView in init, after which the presenter no longer holds this
     * view.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
