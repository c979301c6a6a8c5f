/*
 * Shows a dialog-style screen for editing the remark text and the pictures of one materials entry,
 * then returns the edited values to the caller. initView fills the text box and a four-column
 * image grid from the entry. Submit sends the current image list and the entry's stored pictures
 * to the upload presenter. Its setHttpUrl callback with type 1 joins the returned URLs and passes
 * them, with the trimmed text, to the remark presenter, and showSuccess then finishes with
 * RESULT_OK. Both presenters are attached at construction and detached in onDestroy.
 */
package com.dravelin.com.wzsb.ui.activity.manage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.StaggeredGridLayoutManager

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseDialogActivity
import com.dravelin.com.wzsb.image.ImageEntity
import com.dravelin.com.wzsb.image.ImageSelectActivity
import com.dravelin.com.wzsb.image.view.GridItemDecoration
import com.dravelin.com.wzsb.mvp.contract.ImageContract
import com.dravelin.com.wzsb.mvp.contract.TransferRemarkEditContract
import com.dravelin.com.wzsb.mvp.model.bean.ImageBean
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.model.bean.listImageBeanToStr
import com.dravelin.com.wzsb.mvp.model.bean.strToListImageBean
import com.dravelin.com.wzsb.mvp.presenter.ImagePresenter
import com.dravelin.com.wzsb.mvp.presenter.TransferRemarkEditPresenter
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.adapter.ImageSelectAdapter
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import kotlinx.android.synthetic.main.activity_manage_transfer_remark_edit.*

import pub.devrel.easypermissions.EasyPermissions

class TransferRemarkEditActivity:BaseDialogActivity(),TransferRemarkEditContract.View,ImageContract.View{

    private val customDialog by lazy { CustomDialog(this) }
    private val mPresenter by lazy { TransferRemarkEditPresenter() }
    private val mUploadPresenter by lazy { ImagePresenter() }
    /**
     * Runs at construction, so the lazy presenters are created and bound to this view before any
     * lifecycle callback.
     */
    init {
        mPresenter.attachView(this)
        mUploadPresenter.attachView(this)
    }
    private val IMAGE_SELECT_CODE = 501
    /**
     * The adapter holds this same list, so direct edits and adapter.addData both change the grid.
     * Real pictures use type -1, and a trailing "add" entry with type 0 is the placeholder slot.
     */
    private var mImageList = ArrayList<ImageEntity>()
    private var maxCount = 5
    private val adapter by lazy { ImageSelectAdapter(this,mImageList,R.layout.item_get_image) }
    private lateinit var infoData: ManagerBean.DetailBean.ProjectBean.MaterialsBean

    override fun layoutId()=R.layout.activity_manage_transfer_remark_edit

    override fun initData() {
        // initView reads infoData, so this must already have run; the cast fails if the "Info"
        // extra is missing or of another type.
        infoData = intent.getSerializableExtra("Info") as ManagerBean.DetailBean.ProjectBean.MaterialsBean
    }

    override fun initView() {
        //editText
        remarkEditContent.setText(infoData.remark)
        //Select图片展示
        strToListImageBean(infoData.pic).forEach {
            mImageList.add(ImageEntity(it.uri, it.uri, -1))
        }
        // For example, three stored pictures give four entries including the placeholder, while
        // five pictures leave no placeholder.
        if (mImageList.size < maxCount) {
            mImageList.add(ImageEntity("add", "add", 0))
        }
        val manager = StaggeredGridLayoutManager(4,  StaggeredGridLayoutManager.VERTICAL)
        remarkEditRecycler.layoutManager = manager
        remarkEditRecycler.addItemDecoration(GridItemDecoration(this,R.drawable.image_no_divider))
        //限制上传图片的数量
        adapter.setMaxCount(maxCount)
        remarkEditRecycler.adapter = adapter

        //name
        remarkEditName.text = infoData.desc

        //closeBtn
        remarkEditClose.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        //submitBtn
        submitBtn.setOnClickListener {
            // Ignores rapid repeated taps so the upload is not started twice.
            if (ClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Type 1 tags the reply so that the list callback below goes on to save the remark.
            mUploadPresenter.uploadImg(this.mImageList,strToListImageBean(infoData.pic),1)
        }

    }

    override fun setHttpUrl(list: List<ImageBean>, type: Int) {
        // Replies of any other type are ignored.
        if (1 == type){
            val input = remarkEditContent.text.toString().trim()
            val pic = listImageBeanToStr(list)
            mPresenter.addRemark(infoData.id,pic,input)
        }
    }

    /**
     * Single-image replies are not used on this screen.
     */
    override fun setHttpUrl(imageBean: ImageBean, type: Int) {

    }

    /**
     * The caller receives the entry id with the saved pictures and remark under "Id", "Pic" and
     * "Remark".
     */
    override fun showSuccess(pic: String,remark:String) {
        val resultIntent = Intent()
        resultIntent.putExtra("Id",infoData.id)
        resultIntent.putExtra("Pic",pic)
        resultIntent.putExtra("Remark",remark)
        setResult(Activity.RESULT_OK,resultIntent)
        finish()
    }

    /**
     * Hides the loading dialog first so the error toast is not left behind it.
     */
    override fun showError(errorMsg: String, errorCode: Int) {
        dismissLoading()
        showToast(errorMsg)
    }

    override fun closeSoftKeyboard() {
        closeKeyBord(remarkEditContent, applicationContext)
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
    //----------------------------------图片----------------------------------
    override fun start() {

    }

    //调用相机权限
    fun checkPermission(){
        val permissions = arrayOf<String>(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Request code 0 is the one onPermissionsGranted accepts.
        EasyPermissions.requestPermissions(this, "应用需要以下权限，请允许", 0, *permissions)
    }

    //相机权限回调
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode != 0){
            return
        }else {
            // Continues only when both camera and storage appear in the granted list.
            if (perms.isEmpty() || !perms.contains(Manifest.permission.CAMERA) || !perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return
            }else {
                // Drops the last entry, which is the "add" placeholder whenever fewer than five
                // pictures are held, so the selector receives only pictures.
                if (mImageList.isNotEmpty()) mImageList.removeAt(mImageList.size-1)
                ImageSelectActivity.showImageSelect(this, maxCount - 1, mImageList,true,IMAGE_SELECT_CODE)

            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE_SELECT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK reply must carry an Intent, or data!! throws.
                val resultData = data!!.getSerializableExtra("EXTRA_RESULT") as ArrayList<ImageEntity>
                mImageList.clear()
                // Notifies after clearing so the grid is emptied before the new selection is
                // added.
                adapter.notifyDataSetChanged()
                adapter.addData(resultData)
                // For example, two selected pictures become three entries once the placeholder is
                // added back.
                if (mImageList.size < maxCount) {
                    adapter.addData(ImageEntity("add", "add", 0))
                }
            }else{
                // A cancelled selection restores the placeholder that was removed before the
                // selector opened.
                adapter.addData(ImageEntity("add", "add", 0))
            }
        }
    }
    companion object {
        /**
         * The caller gets RESULT_OK with extras from showSuccess, or RESULT_CANCELED from the
         * close button.
         */
        fun start(activity: Activity, data: ManagerBean.DetailBean.ProjectBean.MaterialsBean, requestCode:Int) {
            val intent = Intent(activity, TransferRemarkEditActivity::class.java)
            intent.putExtra("Info", data)
            activity.startActivityForResult(intent, requestCode)
        }
    }




}
