/*
 * Lets the current user change their avatar and, for user types 1, 2 and 3, a signature image,
 * then saves both to the server and to Constants.userBean. Picked images are kept as local paths
 * until Save. ImagePresenter uploads each one and calls setHttpUrl with type 0 for the avatar or 1
 * for the signature. setHttpUrl stores the returned ImageBean and, once every required image has a
 * URL, asks UserInfoPresenter to update the profile. showSuccess then writes the serialized beans
 * back into Constants.userBean and closes the screen.
 */
package com.dravelin.com.wzsb.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.glide.ImageLoaderUtils
import com.dravelin.com.wzsb.image.ImageEntity
import com.dravelin.com.wzsb.image.ImageSelectActivity
import com.dravelin.com.wzsb.mvp.contract.ImageContract
import com.dravelin.com.wzsb.mvp.contract.UserInfoContract
import com.dravelin.com.wzsb.mvp.model.bean.ImageBean
import com.dravelin.com.wzsb.mvp.model.bean.imageBeanToStr
import com.dravelin.com.wzsb.mvp.model.bean.strToImageBean
import com.dravelin.com.wzsb.mvp.presenter.ImagePresenter
import com.dravelin.com.wzsb.mvp.presenter.UserInfoPresenter
import com.dravelin.com.wzsb.ui.activity.manage.SignActivity
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.view.CircleImageView
import com.dravelin.com.wzsb.showToast

import java.io.File
import java.util.ArrayList

import pub.devrel.easypermissions.EasyPermissions

/*
*  设置用户资料
* */
class UserInfoActivity : BaseActivity(),UserInfoContract.View,
    ImageContract.View{

    private val customDialog by lazy {  CustomDialog(this) }
    private val mPresenter by lazy { UserInfoPresenter() }
    private val mUploadPresenter by lazy { ImagePresenter() }
    /**
     * A non-null mHeadPic means a newly picked avatar is waiting to be uploaded; mHeadPicUrl holds
     * the server-side avatar, loaded from the stored profile or set by setHttpUrl.
     */
    private var mHeadPic:ImageEntity ? = null//头像
    private var mHeadPicUrl: ImageBean?=null

    /**
     * mSignPath is the local file returned by the signing screen; mSignUrlPath is the stored or
     * uploaded signature bean.
     */
    private var mSignPath:String?= null//签名路径
    private var mSignUrlPath:ImageBean?=null//签名

    /**
     * Both presenters are attached while the activity is constructed, before any view callback can
     * run, and are detached again in onDestroy.
     */
    init {
        mPresenter.attachView(this)
        mUploadPresenter.attachView(this)
    }


    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, UserInfoActivity::class.java))
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun start() {

    }

    override fun closeSoftKeyboard() {

    }

    override fun initData() {
    }

    override fun initView() {

        findViewById<TextView>(R.id.textTitle).text = "用户资料"
        findViewById<TextView>(R.id.userName).text = Constants.userBean.userName
        findViewById<TextView>(R.id.trueName).text = Constants.userBean.name
        // If the stored string is empty or does not parse, the URL field stays null, and Save will
        // then require a new image.
        if (!TextUtils.isEmpty(Constants.userBean.avatar)){
            val head = strToImageBean(Constants.userBean.avatar)
            if (head != null) {
                mHeadPicUrl = head
                ImageLoaderUtils.loadAvatar(this,head.uri,findViewById<CircleImageView>(R.id.avatar))
            }
        }
        if (!TextUtils.isEmpty(Constants.userBean.sign)){
            val sign = strToImageBean(Constants.userBean.sign)
            if (sign != null) {
                mSignUrlPath = sign
                ImageLoaderUtils.loadImage(this,sign.uri,findViewById<ImageView>(R.id.sign))
            }

        }
        findViewById<LinearLayout>(R.id.headPicLayout).setOnClickListener{
            checkPermission()
        }


        // The same set of types decides, in Save and in setHttpUrl, whether a signature is
        // required.
        if (Constants.userBean.type == 1
            || Constants.userBean.type == 2 || Constants.userBean.type == 3){
            findViewById<LinearLayout>(R.id.signLayout).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.signLayout).visibility = View.GONE
        }
        // Types 1 and 3 open the signing screen with 3, and type 2 opens it with 4;
        // onActivityResult accepts a returned type of 3 or 4 only.
        findViewById<LinearLayout>(R.id.signLayout).setOnClickListener{
            if (Constants.userBean.type == 1 || Constants.userBean.type == 3 ){
                SignActivity.start(this,3)
            }else if (Constants.userBean.type == 2){
                SignActivity.start(this,4)
            }


        }
        // Save uploads only what was picked locally. The upload callback sends the profile update,
        // and showSuccess then finishes. With nothing new picked, this closes the screen at once.
        // A started upload clears its stored URL, so the update waits for every new image.
        findViewById<Button>(R.id.userInfoSaveBtn).setOnClickListener{
            if (ClickUtils.isFastDoubleClick()){
                return@setOnClickListener
            }
            mHeadPic?.run {
                mHeadPicUrl = null
                mUploadPresenter.uploadImg(File(path),0)
            }?:run {
                // With no new avatar and none stored, the toast ends the save before any signature
                // upload can start.
                if (mHeadPicUrl == null){
                    showToast(this,"请上传头像!")
                    return@setOnClickListener
                }
            }
            if (Constants.userBean.type == 1 || Constants.userBean.type == 2 || Constants.userBean.type == 3 ){

                mSignPath?.let {
                    mSignUrlPath = null
                    mUploadPresenter.uploadImg(File(it),1)
                }?:run {
                    if (mSignUrlPath == null){
                        showToast(this,"请上传默认签名!")
                        return@setOnClickListener
                    }
                }

            }
            // For example, with a stored avatar and signature and nothing newly picked, no update
            // request is sent and Constants.userBean stays unchanged.
            if(mHeadPic == null && mSignPath == null ){
                finish()
            }

        }

    }
    /**
     * Request code for the image selector; onActivityResult matches it.
     */
    private val IMAGE_SELECT_CODE = 500

    /**
     * Runs after the profile update succeeds, so the in-memory user holds the same strings that
     * were sent.
     */
    override fun showSuccess() {
        mHeadPicUrl?.let {
            Constants.userBean.avatar = imageBeanToStr(it)
        }
        mSignUrlPath?.let {
            Constants.userBean.sign = imageBeanToStr(it)
        }
        finish()
    }

    /**
     * Example: a type 2 user picks only a new signature. The upload returns with type 1,
     * mHeadPicUrl still holds the stored avatar, and one update is sent. If both images are new,
     * the first callback finds the other URL still null and waits. For other user types, the
     * update goes out with an empty signature.
     */
    override fun setHttpUrl(imageBean: ImageBean, type: Int) {
        if (type == 0) {
            mHeadPicUrl = imageBean
        }else if (type == 1){
            mSignUrlPath = imageBean
        }

        if (Constants.userBean.type == 1 || Constants.userBean.type == 2 || Constants.userBean.type == 3 ){
            if (mHeadPicUrl!=null && mSignUrlPath!=null ){
                mPresenter.updateUserInfo(Constants.userBean.id,imageBeanToStr(mHeadPicUrl!!),imageBeanToStr(mSignUrlPath!!))
            }
        }else{
            mHeadPicUrl?.let { mPresenter.updateUserInfo(Constants.userBean.id,imageBeanToStr(it),"") }
        }

    }

    override fun setHttpUrl(list: List<ImageBean>, type: Int) {
    }

    /**
     * The picked local paths are kept after an error, so pressing Save again uploads them again.
     */
    override fun showError(errorMsg: String, errorCode: Int) {
        dismissLoading()
        showToast(this,errorMsg)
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
    /**
     * Request code 0 is checked in onPermissionsGranted. The selector opens only when both camera
     * and storage are in the granted list.
     */
    fun checkPermission(){
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        EasyPermissions.requestPermissions(this, "应用需要以下权限，请允许", 0, *perms)
    }
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if(requestCode==0&&perms.isNotEmpty()&&
            perms.contains(Manifest.permission.CAMERA)&&
            perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ImageSelectActivity.showImageSelectOnlyOne(this, true, IMAGE_SELECT_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode==IMAGE_SELECT_CODE){
            if(resultCode== Activity.RESULT_OK){
                val dataList= data?.getSerializableExtra("EXTRA_RESULT")
                // The first selected entry becomes the avatar and is previewed from its local
                // path; the upload waits for Save.
                mHeadPic = (dataList as ArrayList<*>)[0] as ImageEntity

                    val path = mHeadPic!!.path
                    ImageLoaderUtils.initImageSelect(this,path, findViewById<CircleImageView>(R.id.avatar))

            }
        }else if(requestCode == 100){
            // A signature result is recognized by request code 100 together with result code 100.
            // A missing type extra reads as 0, so the result is ignored.
            if (resultCode == 100){
                val type = data?.getIntExtra("type",0)
                val signPath = data!!.getStringExtra("path")
                if (type != null && type == 3 || type != null && type == 4 ){
                    mSignPath = signPath
                    ImageLoaderUtils.initViewWithOutCache(this, signPath, findViewById<ImageView>(R.id.sign))
                }

            }
        }

    }


}
