/*
 * Shows a dialog-styled screen for one project's close application, where the user views or edits
 * a remark and up to five attached images and submits them. The project arrives as a serialized
 * extra; its isClose value decides whether the remark, the image grid and the submit button can be
 * used. Submitting goes in two steps: ImagePresenter uploads the images, its setHttpUrl callback
 * hands the result to CloseProjectPresenter.addCloseApply, and showSuccess returns the id, picture
 * string and remark to the caller. Image picking goes through a permission request, then
 * ImageSelectActivity, then onActivityResult, which rebuilds the shared mImageList.
 */
package com.dravelin.com.wzsb.ui.activity.team

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseDialogActivity
import com.dravelin.com.wzsb.image.ImageEntity
import com.dravelin.com.wzsb.image.ImageSelectActivity
import com.dravelin.com.wzsb.image.view.GridItemDecoration
import com.dravelin.com.wzsb.mvp.contract.CloseProjectContract
import com.dravelin.com.wzsb.mvp.contract.ImageContract
import com.dravelin.com.wzsb.mvp.model.bean.CommonBean
import com.dravelin.com.wzsb.mvp.model.bean.ImageBean
import com.dravelin.com.wzsb.mvp.model.bean.listImageBeanToStr
import com.dravelin.com.wzsb.mvp.model.bean.strToListImageBean
import com.dravelin.com.wzsb.mvp.presenter.CloseProjectPresenter
import com.dravelin.com.wzsb.mvp.presenter.ImagePresenter
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.adapter.ImageSelectAdapter
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 销项申请 详情
 */

class CloseProjectActivity : BaseDialogActivity(), CloseProjectContract.View, ImageContract.View {

    /**
     * Loading dialog shown and hidden by showLoading and dismissLoading.
     */
    private val customDialog: CustomDialog by lazy{ CustomDialog(this) }

    /**
     * Presenter
     */
    private val mPresenter: CloseProjectPresenter by lazy{ CloseProjectPresenter() }
    private val mUploadPresenter: ImagePresenter by lazy{ ImagePresenter() }

    /**
     * Set in initData and read by initView and the submit path, so initData has to run before
     * them.
     */
    private lateinit var infoData: CommonBean.ProjectItemBean

    /**
     * 输出 Id Pic Remark
     */
    companion object {
        /**
         * The caller receives Id, Pic and Remark in onActivityResult under the requestCode given
         * here, once showSuccess runs.
         */
        fun start(activity: Activity, data: CommonBean.ProjectItemBean, requestCode: Int) {
            val intent = Intent(activity, CloseProjectActivity::class.java)
            intent.putExtra("Info", data)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Runs at construction, so both lazy presenters are created and attached before any lifecycle
     * callback. onDestroy detaches them again.
     */
    init {
        mPresenter.attachView(this)
        mUploadPresenter.attachView(this)
    }

    override fun initData() {
        // The cast throws if the "Info" extra is missing or is a different type.
        infoData = intent.getSerializableExtra("Info") as CommonBean.ProjectItemBean

        // Clears the window padding and stretches the dialog to full width, centred, with its
        // height fitted to the content.
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
    }

    private val IMAGE_SELECT_CODE = 505
    private var mImageList = ArrayList<ImageEntity>()
    private var maxCount = 5// 最大可选数量
    /**
     * Built over mImageList itself, so changes made to the list show up in the grid after a notify
     * call.
     */
    private val adapter: ImageSelectAdapter by lazy{ ImageSelectAdapter(this, mImageList, R.layout.item_get_image) }

    override fun initView() {

        // 0 and 2 leave the form editable and 1 and 3 lock it. Any other value leaves the views as
        // the layout defines them.
        when (infoData.isClose) {
            // 不是销项
            0 -> {
                findViewById<TextView>(R.id.backReason).visibility = View.GONE
                adapter.setCanEdit(true)
                findViewById<EditText>(R.id.closeRemark).isEnabled = true
                findViewById<Button>(R.id.submit).visibility =  View.VISIBLE
            }
            // 已经销项
            1 -> {
                findViewById<TextView>(R.id.backReason).visibility = View.GONE
                adapter.setCanEdit(false)
                findViewById<EditText>(R.id.closeRemark).isEnabled = false
                findViewById<Button>(R.id.submit).visibility =  View.GONE
            }
            // 申请销项驳回
            2 -> {
                findViewById<TextView>(R.id.backReason).visibility = View.VISIBLE
                adapter.setCanEdit(true)
                findViewById<EditText>(R.id.closeRemark).isEnabled = true
                findViewById<Button>(R.id.submit).text= "重新提交"
                findViewById<Button>(R.id.submit).visibility =  View.VISIBLE
            }
            // 申请销项审核
            3 -> {
                findViewById<TextView>(R.id.backReason).visibility = View.GONE
                adapter.setCanEdit(false)
                findViewById<EditText>(R.id.closeRemark).isEnabled = false
                findViewById<Button>(R.id.submit).visibility =  View.GONE
            }
        }
        // The rejection text is always filled in but only becomes visible in state 2.
        findViewById<TextView>(R.id.backReason).text= "驳回原因: "+ infoData.remark
        findViewById<EditText>(R.id.closeRemark).setText(infoData.closeRemark)

        // Replacing a null or empty value with "[]" gives the parser an empty list. The submit
        // path reads the same field again.
        if(infoData.closeAttach.isNullOrEmpty()){
            infoData.closeAttach = "[]"
        }
        // Each stored image becomes an entity with its uri as both paths and a -1L marker. The
        // "add" tile uses "add" and 0L instead.
        val imageList = strToListImageBean(infoData.closeAttach)
        imageList.forEach {
            mImageList.add(ImageEntity(it.uri, it.uri, -1L))
        }

        when (infoData.isClose) {
            // 不是销项  申请销项驳回
            0, 2->{
                // For example, 3 stored images in state 0 give 4 grid items, 3 images plus the add
                // tile. With 5 stored images no tile is added.
                if(mImageList.size < maxCount) mImageList.add(ImageEntity("add", "add", 0L))
            }
        }


        /**
         * 显示RecyclerView
         */
        val layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)

        findViewById<RecyclerView>(R.id.closeRecycler).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.closeRecycler).addItemDecoration(GridItemDecoration(this, R.drawable.image_no_divider))
        adapter.setMaxCount(maxCount)
        findViewById<RecyclerView>(R.id.closeRecycler).adapter = adapter


        findViewById<Button>(R.id.cancel).setOnClickListener{
            finish()
        }
        /**
         * 提交
         */
        findViewById<Button>(R.id.submit).setOnClickListener{
            // Ignores a second tap that comes too soon after the first, so the upload is not
            // started twice.
            if(ClickUtils.isFastDoubleClick()){
                return@setOnClickListener
            }

            val remark = findViewById<EditText>(R.id.closeRemark).text.toString().trim()
            if (remark.trim().isEmpty()) {
                showToast(this@CloseProjectActivity, "请输入说明")
                return@setOnClickListener
            }
            // Passes the current grid list and the originally stored images. The presenter answers
            // through setHttpUrl with type 1.
            mUploadPresenter.uploadImg(mImageList, strToListImageBean(infoData.closeAttach), 1)
        }

    }

    override fun setHttpUrl(imageBean: ImageBean, type: Int) {}

    /**
     * Reads the remark again when the upload finishes, so it sends the text the field holds at
     * that moment.
     */
    override fun setHttpUrl(list: List<ImageBean>, type: Int) {
        if(type == 1) {
            val remark = findViewById<EditText>(R.id.closeRemark).text.toString().trim()
            val pic = listImageBeanToStr(list)
            mPresenter.addCloseApply(infoData.id, pic, remark)
        }
    }

    /**
     * Packs the result for the screen that opened this one and then closes.
     */
    override fun showSuccess(pic: String, remark: String) {
        val intent = Intent();
        intent.putExtra("Id", infoData.id)
        intent.putExtra("Pic", pic)
        intent.putExtra("Remark", remark)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Hides the loading dialog first so it does not stay on screen behind the error toast.
     */
    override fun showError(errorMsg: String, errorCode: Int) {
        dismissLoading()
        showToast(this, errorMsg)
    }

    override fun closeSoftKeyboard() {
        closeKeyBord(findViewById<EditText>(R.id.closeRemark), applicationContext)
    }

    override fun showLoading() {
        customDialog.show()
    }

    override fun dismissLoading() {
        customDialog.dismiss()
    }

    override fun start() {}

    /**
     * Detaching after super keeps late presenter callbacks from reaching a destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        mUploadPresenter.detachView()
    }

    /**
     * 权限管理
     */
    fun checkPermission() {
        val perms = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // onPermissionsGranted checks for this same request code.
        EasyPermissions.requestPermissions(this, "应用需要以下权限，请允许", 0x0000, *perms)
    }

    /**
     * Continues only if both the camera and the storage permissions appear in the granted list.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == 0x0000) {
            if ((!perms.isNullOrEmpty()) && perms.contains(Manifest.permission.CAMERA) && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 申请权限  成功
                // 图片选择
                if(mImageList.isNotEmpty()){
                    // Removes the last grid item, which is where the add tile sits when one was
                    // appended, before the list goes to the picker.
                    mImageList.removeAt(mImageList.size - 1)
                }
                // With maxCount 5, the picker is given a limit of 4.
                ImageSelectActivity.showImageSelect(this, maxCount - 1, mImageList, true, IMAGE_SELECT_CODE)
            }
        }
    }

    /**
     * 判定代码 返回图片
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            IMAGE_SELECT_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Expects a result intent that carries an "EXTRA_RESULT" list. A null intent
                    // throws here.
                    val list = data!!.getSerializableExtra("EXTRA_RESULT") as ArrayList<ImageEntity>
                    // 清空之前的
                    mImageList.clear()
                    // Tells the grid the list is empty before the returned images are added.
                    adapter.notifyDataSetChanged()
                    // 添加数据
                    adapter.addData(list)

                    // Puts the add tile back when there is still room. For example, 5 returned
                    // images leave no tile. If the picker is cancelled, the else branch puts back
                    // the tile that was removed before it opened.
                    if(mImageList.size < maxCount)adapter.addData(ImageEntity("add", "add", 0L))
                } else {
                    // 未选择，恢复添加按钮
                    adapter.addData(ImageEntity("add", "add", 0L))
                }


            }
        }
    }

    /**
     * Gives BaseDialogActivity the layout that supplies every view ID looked up above.
     */
    override fun layoutId(): Int = R.layout.activity_close_project

}
