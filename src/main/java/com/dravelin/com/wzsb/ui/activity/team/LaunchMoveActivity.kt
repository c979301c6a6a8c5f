/*
 * Screen for submitting a launch request for one project. The caller passes the project id through
 * the companion start; initData reads it back and initView shows the current time. Submit passes
 * the id, that time text and the trimmed area text to the presenter's launch. The presenter
 * answers through showSuccess, which posts a refresh on the bus and closes the screen, or through
 * showError. The presenter is attached when the activity is constructed and detached in onDestroy,
 * and start asks for the location permissions.
 */
package com.dravelin.com.wzsb.ui.activity.team

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.provider.Settings
import android.widget.Toast
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.LaunchMoveContract
import com.dravelin.com.wzsb.mvp.presenter.LaunchMovePresenter
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.LiveDataBus
import com.dravelin.com.wzsb.utils.LocationUtil
import kotlinx.android.synthetic.main.activity_team_launch_move.*
import pub.devrel.easypermissions.EasyPermissions
import java.text.SimpleDateFormat
import java.util.Date

class LaunchMoveActivity : BaseActivity(), LaunchMoveContract.View {

    private val TAG: String = "LaunchMoveActivity"
    private val customDialog: CustomDialog by lazy { CustomDialog(this) }
    private val mPresenter: LaunchMovePresenter by lazy { LaunchMovePresenter() }
    private var mProjectID: String = ""

    /**
     * Attaching in the initializer creates the lazy presenter as the activity is built, so it has
     * a view before any lifecycle callback runs.
     */
    init {
        mPresenter.attachView(this)
    }

    companion object {
        /**
         * Stores the id under the "ProjectID" key that initData reads, then applies the custom
         * enter and exit animations to the caller's transition.
         */
        fun start(activity: Activity, id: String) {
            val intent = Intent(activity, LaunchMoveActivity::class.java)
            intent.putExtra("ProjectID", id)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
        }
    }

    override fun initData() {
        mProjectID = intent.getStringExtra("ProjectID")
    }

    override fun initView() {
        textTitle.text = "发起移交"
        cancel.setOnClickListener { finish() }
        submit.setOnClickListener {
            // Taps that isFastDoubleClick reports as too close together are dropped, so one tap
            // sends one request.
            if (ClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            mPresenter.launch(mProjectID, dateTime.text.toString(),area.text.toString().trim())

        }
        // Formats the moment the view is built as yyyy-MM-dd HH:mm:ss, a 19-character value on a
        // 24-hour clock; submit sends this text.
        dateTime.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    }

    override fun start() {
        checkPermission()
    }

    override fun showSuccess() {
        // Posts 2 on Refresh_Record; RecordActivity's observer sees it and reloads its counts on
        // its next onStart.
        LiveDataBus.get().with(Constants.Refresh_Record).value = 2
        finish()
    }

    override fun layoutId(): Int = R.layout.activity_team_launch_move

    override fun showError(errorMsg: String, errorCode: Int) {
        // Closes the loading dialog first so the toast is not left behind a spinner.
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
        mPresenter.detachView()
    }

    private fun checkPermission() {
        // Request code 0 is the value onPermissionsGranted checks for.
        EasyPermissions.requestPermissions(this, "应用需要以下权限，请允许",0, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION)
    }
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Reacts only to request 0, and only when the coarse and fine location permissions are
        // both in the granted list.
        if (requestCode == 0 && perms.isNotEmpty()) {
            if (perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                && perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {

            }
        }
    }

    private fun openLocation() {
        Toast.makeText(this, "系统检测到未开启GPS定位服务,请开启",
            Toast.LENGTH_SHORT).show()
        // Opens the system location settings under request code 3, which onActivityResult handles.
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intent, 3)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the settings screen comes back cancelled and location services are still off, the
        // user is told and the screen closes 2000 ms later, which leaves the long toast time to
        // show.
        if (requestCode == 3 && resultCode == Activity.RESULT_CANCELED)
        {
            if (!LocationUtil.isLocServiceEnable(this)) {
                Toast.makeText(this, "未开启GPS或定位服务，无法进入", Toast.LENGTH_LONG).show()
                Handler().postDelayed({
                    finish()
                }, 2000)
            }
        }
    }
}
