/*
 * Approval screen where the user picks a warehouse and a receiver, then submits the approval for
 * the application id passed in at launch. The flow runs: start() asks the presenter for both
 * lists, the two setters store each list and wire a picker dialog to its text field, and the
 * picker callbacks record the chosen index. Submit checks both indexes and sends the selected ids
 * through the presenter. On success, showSuccess posts refresh events and closes the screen. The
 * presenter is attached in init and detached in onDestroy.
 */
package com.dravelin.com.wzsb.ui.activity.manage

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.AuditPassContract
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.presenter.AuditPassPresenter
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.LiveDataBus
import com.dravelin.com.wzsb.utils.PickerDialog

class AuditPassActivity : BaseActivity(),AuditPassContract.View {

    companion object {
        /**
         * The id is stored under the "applyId" extra, and initData reads it back from there.
         */
        fun start(activity: Activity, id: String) {
            val intent = Intent(activity, AuditPassActivity::class.java)
            intent.putExtra("applyId", id)
            activity.startActivity(intent)
        }
    }
    private var applyId = ""
    private val customDialog by lazy { CustomDialog(this) }
    override fun initData() {
        // The cast needs the extra to be present, and start always puts it.
        applyId = intent.getSerializableExtra("applyId") as String
    }

    override fun initView() {
        findViewById<TextView>(R.id.textTitle).text = "审核通过"
        findViewById<Button>(R.id.cancel).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.submit).setOnClickListener {
            // Rapid repeat taps are ignored, so pass is not sent twice.
            if (ClickUtils.isFastDoubleClick()){
                return@setOnClickListener
            }
            // -1 means nothing has been picked yet; both indexes start at -1 and only the picker
            // callbacks change them.
            if (mHousePosition == -1){
                this.showToast("请选择仓库")
                return@setOnClickListener
            }
            if (mUserPosition == -1){
                this.showToast("请选择收货人")
                return@setOnClickListener
            }
            // The indexes point into the lists stored by the setters: picking the third warehouse
            // sets mHousePosition to 2, which sends mHouseList[2].id.
            val wareHouseId = mHouseList[mHousePosition].id
            val userId = mUserList[mUserPosition].id
            mPresenter.pass(wareHouseId,applyId,userId)
        }
    }

    override fun layoutId(): Int = R.layout.activity_manage_audit_pass

    private val mPresenter by lazy { AuditPassPresenter() }
    /**
     * Runs at construction, so the lazy presenter is created and attached before any lifecycle
     * callback such as start() uses it.
     */
    init {
        mPresenter.attachView(this)
    }
    override fun start() {
        mPresenter.getUserList()
        mPresenter.getWareHouseList()
    }

    var mUserPosition = -1
    private var mUserList = arrayListOf<ManagerBean.WareHouseUserItemBean>()
    override fun setWareHouseUserList(list: List<ManagerBean.WareHouseUserItemBean>) {
        mUserList = list as ArrayList<ManagerBean.WareHouseUserItemBean>
        val names = arrayListOf<String>()
        list.forEach {
            // Each entry shows the name and userName joined by a space, the same text written into
            // the field once it is picked.
            names.add("${it.name} ${it.userName}")
        }
        val pickerDialog = PickerDialog(this,names.toTypedArray()).setTitle("请选择收货人")
        findViewById<TextView>(R.id.houseUser).setOnClickListener {
            // The position refers to the list passed into this call, the same list stored in
            // mUserList.
            pickerDialog.show(PickerDialog.Callback{
                position: Int ->
                mUserPosition = position
                findViewById<TextView>(R.id.houseUser).text = "${list[position].name} ${list[position].userName}"
                pickerDialog.cancel()
            })
        }
    }

    var mHousePosition = -1
    private var mHouseList = arrayListOf<ManagerBean.WareHouseItemBean>()
    override fun setWareHouseList(list: List<ManagerBean.WareHouseItemBean>) {
        mHouseList = list as ArrayList<ManagerBean.WareHouseItemBean>
        val names = arrayListOf<String>()
        list.forEach {
            names.add(it.name)
        }
        val pickerDialog = PickerDialog(this,names.toTypedArray()).setTitle("请选择仓库")
        findViewById<TextView>(R.id.wareHouse).setOnClickListener {
            pickerDialog.show(PickerDialog.Callback{
                position: Int ->
                mHousePosition = position
                findViewById<TextView>(R.id.wareHouse).text = list[position].name
                pickerDialog.cancel()
            })
        }
    }

    override fun showSuccess() {
        // Two values, 1 then 2, go out on the same channel before the screen closes.
        LiveDataBus.get().with(Constants.Refresh_Record).value = 1
        LiveDataBus.get().with(Constants.Refresh_Record).value = 2
        finish()
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        // Hides the loading dialog before the error toast, so a failed request does not leave it
        // showing.
        dismissLoading()
        showToast(errorMsg)
    }

    override fun showLoading() {
        customDialog.show()
    }

    override fun dismissLoading() {
        customDialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops the presenter from calling back into a destroyed activity.
        mPresenter.detachView()
    }
}
