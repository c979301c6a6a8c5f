/*
 * Looks up a record by a code that is typed in or scanned as a QR code, and opens the transfer
 * detail screen when the record's status allows it. The presenter is attached in init and detached
 * in onDestroy. It reports back through getDetail, showError, showLoading and dismissLoading.
 * Scanning runs from checkPermission to onPermissionsGranted, then to the scanner activity, then
 * to onActivityResult. That last step passes the scanned text through Constants.getQRCode into the
 * same presenter lookup the submit button uses.
 */
package com.dravelin.com.wzsb.ui.activity.manage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Log
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.TransferContract
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.presenter.TransferPresenter
import com.dravelin.com.wzsb.utils.CustomDialog
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig
import kotlinx.android.synthetic.main.activity_manage_transfer.*
import pub.devrel.easypermissions.EasyPermissions

class TransferActivity : BaseActivity(), TransferContract.View {

    /**
     * The dialog is built lazily, on the first showLoading or dismissLoading call.
     */
    private val customDialog: CustomDialog by lazy { CustomDialog(this@TransferActivity) }
    private val mPresenter: TransferPresenter by lazy { TransferPresenter() }

    private val REQUEST_CODE_SCAN = 111

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, TransferActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * This runs during construction, before onCreate, so the lazy presenter is created and
     * attached before any view callback can reach it.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_manage_transfer
    }

    override fun start() {
    }

    override fun initData() {
    }

    override fun initView() {
        codeQRImg.setOnClickListener {
            checkPermission()
        }
        // The trimmed text is sent as is. An empty field still triggers a lookup.
        submit_btn.setOnClickListener { mPresenter.getDetailByCode(code.text.toString().trim()) }
    }

    override fun getDetail(detailBean: ManagerBean.DetailBean) {
        // Only status 11 or 2 continues to the detail screen. Any other status, such as 3, just
        // shows a toast.
        if (detailBean.status != 11 && detailBean.status != 2) {
            showToast(this, "当前状态不能移交!")
        } else {
            TransferDetailActivity.start(this, 1, detailBean)
        }
    }

    /**
     * Loading is dismissed here so the dialog does not stay open after a failed request.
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

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    /**
     * Request code 0 is the value onPermissionsGranted checks before opening the scanner.
     */
    fun checkPermission() {
        var mPermissionList = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        //申请权限
        EasyPermissions.requestPermissions(
            this,
            "应用需要以下权限，请允许",
            0,
            *mPermissionList
        )
    }

    //请求权限成功
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The scanner opens only when both camera and storage permissions appear in the granted
        // list. If only one is granted, nothing happens.
        if (requestCode == 0) {
            //权限判断
            if (!perms.isEmpty()) {
                //权限判断
                if (perms.contains(Manifest.permission.CAMERA) && perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    var intent = Intent(this, CaptureActivity::class.java)
                    var config = ZxingConfig()
                    // Full-screen scanning is turned off, and the config is passed to the scanner
                    // under the "zxingConfig" key.
                    config.setFullScreenScan(false)
                    intent.putExtra("zxingConfig", config)
                    startActivityForResult(intent, REQUEST_CODE_SCAN)
                }
            }
        }
    }

    //结果返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed scan returns here without a lookup.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_SCAN -> if (data != null) {
                // The scanner returns its decoded text under "codedContent".
                val content = data.getStringExtra("codedContent")
                Log.e("TAG", "扫描结果为：$content")
                mPresenter.getDetailByCode(Constants.getQRCode(content))
            }
        }
    }
}
