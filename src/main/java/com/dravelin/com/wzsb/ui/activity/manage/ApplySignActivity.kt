/*
 * Collects a signature for an application record, either by reusing the user's stored signature
 * image or from a freshly drawn one, and submits it as a user sign (type 1) or manager sign (type
 * 2). A drawn signature is saved to a file and uploaded through ImagePresenter. The upload result
 * arrives in setHttpUrl, which passes the image string on to ManagerPresenter. A reused stored
 * image skips the upload and goes straight to ManagerPresenter. On success, refresh events are
 * posted on LiveDataBus and the screen closes.
 */
package com.dravelin.com.wzsb.ui.activity.manage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.glide.ImageLoaderUtils
import com.dravelin.com.wzsb.mvp.contract.ApplySignContract
import com.dravelin.com.wzsb.mvp.contract.ImageContract
import com.dravelin.com.wzsb.mvp.model.bean.ImageBean
import com.dravelin.com.wzsb.mvp.model.bean.imageBeanToStr
import com.dravelin.com.wzsb.mvp.model.bean.strToImageBean
import com.dravelin.com.wzsb.mvp.presenter.ImagePresenter
import com.dravelin.com.wzsb.mvp.presenter.ManagerPresenter
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.LiveDataBus
import kotlinx.android.synthetic.main.activity_sign.*
import java.io.File

/**
 * Implementing both view contracts lets the upload presenter and the sign presenter report back to
 * this one screen.
 */
class ApplySignActivity : BaseActivity(), ApplySignContract.View, ImageContract.View {

    private var type = 0 // 判断是那个对签名的同意  1是用户签名 2是管理员签名
    private var applyId = ""
    /**
     * Local file path of a saved drawing; an empty string means no drawing has been saved.
     */
    private var mPointPath = ""
    /**
     * An image that already exists on the server; when it is non-null, submit skips the upload and
     * sends this image directly.
     */
    private var mPointUrlPath: ImageBean? = null
    private val customDialog: CustomDialog by lazy {
        CustomDialog(this)
    }
    private val mUploadPresenter: ImagePresenter by lazy {
        ImagePresenter()
    }
    private val mPresenter: ManagerPresenter by lazy {
        ManagerPresenter()
    }

    /**
     * Runs at construction, before onCreate, which creates the lazy presenters and attaches this
     * view; onDestroy detaches both.
     */
    init {
        mPresenter.attachView(this)
        mUploadPresenter.attachView(this)
    }


    override fun layoutId(): Int {
        return R.layout.activity_sign
    }

    override fun initData() {
        // start() stores type as an Int, which is boxed as a Serializable, so this cast reads it
        // back.
        type = intent.getSerializableExtra("type") as Int
        applyId = intent.getStringExtra("applyId")
        findViewById<TextView>(R.id.textTitle).text = "签名"
    }

    override fun initView() {
        mPathView.setBackColor(Color.WHITE)
        mPathView.setPaintWidth(8)
        mPathView.setPenColor(Color.BLACK)
        // If the user has a stored signature, the drawing pad is hidden and that image is
        // preselected, so the user can submit without drawing.
        if (!TextUtils.isEmpty(Constants.userBean.sign)) {
            val signImage = strToImageBean(Constants.userBean.sign)
            if (signImage != null) {
                mPointUrlPath = signImage!!
                mPointPath = ""
                mPathView.visibility = View.GONE
                mDefaultView.visibility = View.VISIBLE
                signTitle.visibility = View.VISIBLE
                mBtnDefault.visibility = View.VISIBLE
                ImageLoaderUtils.loadImage(this, signImage.uri,mDefaultView)
            }
        }
        // Switches back to the stored signature and drops any saved drawing path.
        mBtnDefault.setOnClickListener {
            val signImage = strToImageBean(Constants.userBean.sign)
            mPointUrlPath = signImage
            mPointPath = ""
            mDefaultView.visibility = View.VISIBLE
            mPathView.visibility = View.GONE
        }
        // Resets the pad, reapplies the pen settings, and forgets both signature sources, so the
        // next submit needs a new drawing.
        mBtnClear.setOnClickListener(View.OnClickListener {
            mPathView.clear()
            mPathView.setBackColor(Color.WHITE)
            mPathView.setPaintWidth(8)
            mPathView.setPenColor(Color.BLACK)
            mPointUrlPath = null
            mPointPath = ""
            mDefaultView.visibility = View.GONE
            mPathView.visibility = View.VISIBLE
        })
        submit.setOnClickListener{
            if (ClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Only a touched pad is written to disk; the file name depends on type, so each type
            // overwrites its own file on every submit.
            if (mPathView.touched) {
                //文件保存,绝对路径
                if (type == 1) {
                    mPathView.save("/sdcard/qm_user.png", true, 10)
                    mPointPath = "/sdcard/qm_user.png"
                } else if (type == 2) {
                    mPathView.save("/sdcard/qm_manager.png", true, 10)
                    mPointPath = "/sdcard/qm_manager.png"
                }
            }
            // Example: type 1, pad untouched and no stored image, so mPointPath is "" and
            // mPointUrlPath is null; the prompt is shown and nothing is sent.
            if (type == 1 && mPointPath == "" && mPointUrlPath == null) {
                showToast(this, "请移交人签名")
                return@setOnClickListener
            }
            if (type == 2 && mPointPath == "" && mPointUrlPath == null) {
                showToast(this, "请仓管员签名")
                return@setOnClickListener
            }
            // The type is passed along with the upload so the callback can pick the matching sign
            // call.
            if (mPointUrlPath == null) {
                mUploadPresenter.uploadImg(File(mPointPath), type)
            } else {
                if (type == 1) {
                    mPresenter.launchUserSign(applyId, imageBeanToStr(mPointUrlPath!!))
                } else if (type == 2) {
                    mPresenter.launchManagerSign(applyId, imageBeanToStr(mPointUrlPath!!))
                }
            }
        }
    }

    override fun start() {

    }


    /**
     * Posts 6 for a user sign or 7 otherwise, then 5, on the same Refresh_Record channel, and only
     * then finishes.
     */
    override fun showSuccess() {
        if (type == 1) {
            LiveDataBus.get().with(Constants.Refresh_Record).value = 6
        } else {
            LiveDataBus.get().with(Constants.Refresh_Record).value = 7
        }
        LiveDataBus.get().with(Constants.Refresh_Record).value = 5
        finish()
    }

    override fun setHttpUrl(list: List<ImageBean>, type: Int) {

    }

    /**
     * Stores the uploaded image and submits it, using the type that was passed to uploadImg.
     */
    override fun setHttpUrl(imageBean: ImageBean, type: Int) {
        mPointUrlPath = imageBean
        if (mPointUrlPath != null) {
            if (type == 1) {
                mPresenter.launchUserSign(applyId, imageBeanToStr(mPointUrlPath!!))
            } else if (type == 2) {
                mPresenter.launchManagerSign(applyId, imageBeanToStr(mPointUrlPath!!))
            }
        }
    }

    /**
     * Hides the loading dialog before showing the error, so a failed request does not leave the
     * dialog open.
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
        mUploadPresenter.detachView()
    }

    companion object {
        /**
         * Launches the screen for a result with request code 100.
         */
        fun start(activity: Activity, id: String, type: Int) {
            val intent = Intent(activity, ApplySignActivity::class.java)
            intent.putExtra("applyId", id)
            intent.putExtra("type", type)
            activity.startActivityForResult(intent, 100)
        }
    }
}
