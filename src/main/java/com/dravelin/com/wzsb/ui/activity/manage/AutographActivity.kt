/*
 * Collects a receiver signature (type 1) and a truck signature (type 2) and submits them with the
 * sign record it was started with. Each signature arrives from SignActivity as a local file path
 * in onActivityResult. On submit, any signature not yet uploaded goes through ImagePresenter, and
 * setHttpUrl stores each returned ImageBean by type. Once both beans exist, either the click or
 * the upload callback that completes the pair writes them into the record and calls launchSign.
 * showSuccess then closes the transfer screens and opens SetPrintShowActivity.
 */
package com.dravelin.com.wzsb.ui.activity.manage

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.AppManager
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.glide.ImageLoaderUtils
import com.dravelin.com.wzsb.mvp.contract.AutographContract
import com.dravelin.com.wzsb.mvp.contract.ImageContract
import com.dravelin.com.wzsb.mvp.model.bean.ImageBean
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.mvp.model.bean.imageBeanToStr
import com.dravelin.com.wzsb.mvp.presenter.AutographPresenter
import com.dravelin.com.wzsb.mvp.presenter.ImagePresenter
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import java.io.File

/**
 *@描述 现场人员签名
 */
class AutographActivity : BaseActivity(), AutographContract.View, ImageContract.View {

    /**
     * Comes from the intent in initData, gets both signature strings before launchSign, and is
     * passed on to SetPrintShowActivity.
     */
    private var infoData: ManagerSubmitBean.ReceiverSignBean? = null
    /**
     * Uploaded result for each signature; null means the current local file still needs uploading.
     */
    private var mTruckUrlPath: ImageBean? = null
    private var mReceiveUrlPath : ImageBean? = null

    private val customDialog: CustomDialog by lazy { CustomDialog(this) }
    private val mPresenter: AutographPresenter by lazy { AutographPresenter() }
    private val mUploadPresenter: ImagePresenter by lazy { ImagePresenter() }

    /**
     * Local signature file paths; an empty string means that person has not signed yet.
     */
    private var mReceivePath: String = ""
    private var mTruckPath: String = ""

    /**
     * Runs in the constructor, so the lazy presenters are created and attached here, before
     * onCreate; onDestroy detaches both.
     */
    init {
        mPresenter.attachView(this)
        mUploadPresenter.attachView(this)
    }

    companion object {
        /**
         * The bean goes in as a Serializable extra, which initData reads back with
         * getSerializableExtra under the same key.
         */
        fun start(activity: Activity, infoData: ManagerSubmitBean.ReceiverSignBean) {
            activity.startActivity(Intent(activity, AutographActivity::class.java).apply {
                putExtra("infoData", infoData)
            })

        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_manage_autograph

    }

    override fun initData() {
        infoData = intent.getSerializableExtra("infoData") as ManagerSubmitBean.ReceiverSignBean
    }

    override fun initView() {
        findViewById<TextView>(R.id.textTitle).text = "现场人员签名"


        findViewById<LinearLayout>(R.id.receiveLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The number tells SignActivity which signature to take; it returns as the "type"
                // extra, where 1 is the receiver and 2 is the truck.
                SignActivity.start(this@AutographActivity, 1)

            }
        })


        findViewById<LinearLayout>(R.id.truckLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                SignActivity.start(this@AutographActivity, 2)


            }
        })


        findViewById<Button>(R.id.submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (ClickUtils.isFastDoubleClick()){
                    return
                }


                // The truck signature is checked first, so its prompt shows when both are missing.
                if (mTruckPath == ""){
                    showToast(this@AutographActivity,"请现场交货人签名")
                    return
                }
                if (mReceivePath == ""){
                    showToast(this@AutographActivity,"请现场接收人签名")
                    return
                }


                // Both uploads may start in one click and finish separately in setHttpUrl.
                if (mReceiveUrlPath == null){
                    mUploadPresenter.uploadImg(File(mReceivePath),1)
                }
                if (mTruckUrlPath == null){
                    mUploadPresenter.uploadImg(File(mTruckPath),2)
                }

                // This is true on a click only if both were uploaded earlier, for example when a
                // previous launchSign call failed.
                if (mReceiveUrlPath != null && mTruckUrlPath != null){

                    infoData?.receiveSign= imageBeanToStr(mReceiveUrlPath!!)
                    infoData?.truckSign = imageBeanToStr(mTruckUrlPath!!)

                    mPresenter.launchSign(infoData!!)
                }

            }
        })
    }

    /**
     * 签名成功
     */
    override fun showSuccess() {
        //移除指定Activity
        AppManager.getAppManager().finishSpecifyAllActivity(TransferActivity::class.java)
        AppManager.getAppManager().finishSpecifyAllActivity(TransferDetailActivity::class.java)
        SetPrintShowActivity.start(this,infoData!!)

    }

    override fun setHttpUrl(list: List<ImageBean>, type: Int) {

    }

    /**
     * 接收人签名或者是送货人签名图片返回
     */
    override fun setHttpUrl(imageBean: ImageBean, type: Int) {
        // Any type other than 1 or 2 stores nothing.
        when(type){
            1 -> mReceiveUrlPath = imageBean
            2->mTruckUrlPath =imageBean
        }

        // Only the callback that completes the pair submits, so one click with two uploads leads
        // to a single launchSign.
        if (mReceiveUrlPath != null && mTruckUrlPath != null){

            infoData?.receiveSign= imageBeanToStr(mReceiveUrlPath!!)
            infoData?.truckSign = imageBeanToStr(mTruckUrlPath!!)

            mPresenter.launchSign(infoData!!)
        }


    }

    /**
     * Both presenters report failures here; the loading dialog is closed and the message shown.
     */
    override fun showError(errorMsg: String, errorCode: Int) {
        dismissLoading()
        showToast(this,errorMsg)

    }

    override fun start() {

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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is handled only when both the request code and the result code are 100.
        if (requestCode == 100 && resultCode == 100) {
            val type = data?.getIntExtra("type",0)
            val path = data!!.getStringExtra("path")

            when(type){
               1-> {
                   mReceivePath = path
                   // Clearing the bean makes the next submit upload the new signature instead of
                   // reusing the old upload.
                   mReceiveUrlPath = null
                   ImageLoaderUtils.initViewWithOutCache(this,path,findViewById<ImageView>(R.id.receiveSignImg))

               }
               2->{
                   mTruckPath = path
                   mTruckUrlPath = null
                   ImageLoaderUtils.initViewWithOutCache(this,path,findViewById<ImageView>(R.id.truckSignImg))

               }
            }


        }


    }


}
