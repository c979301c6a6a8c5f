/*
 * Shows one transfer order and, depending on the stage number passed in, lets the user edit its
 * material list, photos, remark and truck number (stage 1) or review it read-only and go on to
 * signing (stages above 1). The order arrives as a serialized DetailBean through start(). initData
 * fills the project list and picks edit or review mode, and initView builds the two RecyclerViews
 * and binds the fields. In review mode start() refetches the order from TransferDetailPresenter,
 * and the result comes back through getDetail. Saving first uploads the picked photos through
 * ImagePresenter and submits the order once the URLs return in setHttpUrl, while per-material
 * photos take the same upload route and end in TransferRemarkEditPresenter and changeMaterialInfo.
 */
package com.dravelin.com.wzsb.ui.activity.manage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dravelin.com.dialog.sample.TalkDialog
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.image.ImageEntity
import com.dravelin.com.wzsb.image.ImageSelectActivity
import com.dravelin.com.wzsb.image.view.GridItemDecoration
import com.dravelin.com.wzsb.mvp.contract.ImageContract
import com.dravelin.com.wzsb.mvp.contract.TransferDetailContract
import com.dravelin.com.wzsb.mvp.contract.TransferRemarkEditContract
import com.dravelin.com.wzsb.mvp.model.bean.ImageBean
import com.dravelin.com.wzsb.mvp.model.bean.listImageBeanToStr
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean.DetailBean
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean.DetailBean.ProjectBean
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean.EditMaterialBean
import com.dravelin.com.wzsb.mvp.model.bean.strToListImageBean
import com.dravelin.com.wzsb.mvp.presenter.ImagePresenter
import com.dravelin.com.wzsb.mvp.presenter.TransferDetailPresenter
import com.dravelin.com.wzsb.mvp.presenter.TransferRemarkEditPresenter
import com.dravelin.com.wzsb.ui.adapter.ImageSelectAdapter
import com.dravelin.com.wzsb.ui.adapter.TransferAdapter
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.DoubleUtil
import com.dravelin.com.wzsb.utils.EmojiFilter
import com.dravelin.com.wzsb.utils.MapUtil

import pub.devrel.easypermissions.EasyPermissions

/**
 * 移交单详情
 */
class TransferDetailActivity : BaseActivity(), TransferDetailContract.View, ImageContract.View, TransferRemarkEditContract.View {

    /**
     * Loading dialog, created on the first showLoading and shared with dismissLoading.
     */
    private val customDialog by lazy { CustomDialog(this) }

    //当前处于移交单的哪个环节 1 移交单录入 大于1 移交信息核实
    private var currentNum = 0
    /**
     * Set in initData and replaced by getDetail; reading it before initData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var infoData: DetailBean
    /**
     * Selection-mode flag toggled by showTotalNumBtn and mirrored into mAdapter.
     */
    private var isChoose = false

    override fun initData() {
        // Both extras are required, and a missing index extra makes the cast to Int fail. The
        // stage number decides edit or review here and the submit action in setClickMethod. A
        // value of 0 takes the input branch here but the signature branch on submit, which checks
        // for exactly 1.
        currentNum = intent.getSerializableExtra(Constants.BUNDLE_TRANSFER_INDEX) as Int
        infoData = intent.getSerializableExtra(Constants.BUNDLE_TRANSFER_DATA) as DetailBean

        //移交录入可以编辑 核实时清单、图片、备注和车牌号不可编辑
        if (currentNum > 1) {
            findViewById<TextView>(R.id.textTitle).text = "移交信息核实"
            // Review mode locks both adapters and both text fields. Input mode only turns editing
            // on for the material list and leaves imageAdapter at its own default.
            mAdapter.setCanEdit(false)
            imageAdapter.setCanEdit(false)
            findViewById<EditText>(R.id.transferRemarkContent).isEnabled = false
            findViewById<EditText>(R.id.transferTruckContent).isEnabled = false
        } else {
            findViewById<TextView>(R.id.textTitle).text = "移交信息输入"
            mAdapter.setCanEdit(true)
        }
        // Copies the projects into itemListData, the list handed to mAdapter when the adapter is
        // first built.
        for (data in infoData.projects) {
            itemListData.add(data)
        }
    }


    override fun initView() {

        findViewById<RecyclerView>(R.id.transferMaterialInfoRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.transferMaterialInfoRecyclerView).adapter = mAdapter
        // Stored attachments arrive as one string that strToListImageBean parses. Each becomes an
        // ImageEntity with its uri as both paths and -1 as the third value.
        for (data in strToListImageBean(infoData.attach)) {
            mImageList.add(ImageEntity(data.uri, data.uri, -1))
        }
        // The entry with "add" paths and 0 is the tile for picking more photos. It is kept last so
        // that onPermissionsGranted can drop it by removing the final item.
        mImageList.add(ImageEntity("add", "add", 0))
        // Four columns per row.
        val manager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.transferUploadPicRecyclerView).layoutManager = manager
        findViewById<RecyclerView>(R.id.transferUploadPicRecyclerView).addItemDecoration(GridItemDecoration(this, R.drawable.image_no_divider))
        // maxCount is 5, so the grid holds up to five entries counting the add tile.
        imageAdapter.setMaxCount(maxCount)
        findViewById<RecyclerView>(R.id.transferUploadPicRecyclerView).adapter = imageAdapter

        // setBaseInfo reads infoData, so initData must already have run.
        setClickMethod()
        setBaseInfo()
    }

    override fun start() {
        // Only review mode refetches. The result lands in getDetail, which rebuilds both lists and
        // calls setBaseInfo again.
        if(currentNum > 1){
            mPresenter.getDetailByCode(infoData.transferCode)
        }
    }

    private fun setBaseInfo(){
        //设置基本信息
        when (infoData.status) {
            1 -> {
                findViewById<TextView>(R.id.transferBaseInfoStatus).text = " 待安排"
            }
            2 -> {
                findViewById<TextView>(R.id.transferBaseInfoStatus).text = " 已确认待移交"
            }
            3 -> {
                findViewById<TextView>(R.id.transferBaseInfoStatus).text = " 已驳回"
            }
            4 -> {
                findViewById<TextView>(R.id.transferBaseInfoStatus).text = " 已逾期"
            }
            5 -> {
                findViewById<TextView>(R.id.transferBaseInfoStatus).text = " 已完成"
            }
            11 -> {
                findViewById<TextView>(R.id.transferBaseInfoStatus).text = " 待移交"
            }
        }
        findViewById<TextView>(R.id.baseInfoNo).text = infoData.number
        // Takes the first ten characters of bookDate, so bookDate must be at least that long, then
        // appends a space and bookTime.
        findViewById<TextView>(R.id.baseInfoBookDate).text = infoData.bookDate.substring(0, 10) + " " +infoData.bookTime
        //项目信息名字
        var projectInfoStr: String? = null
        // Joins project names with "、", so projects A, B and C give "A、B、C". With no projects the
        // string stays null and the TextView shows nothing.
        for (data in infoData.projects) {
            if (projectInfoStr == null) {
                projectInfoStr = data.projectName
            } else {
                projectInfoStr += "、" + data.projectName
            }
        }
        findViewById<TextView>(R.id.baseInfoProject).text = projectInfoStr
        // The map link is set only when a warehouse name exists. The listener reads
        // infoData.location at click time, not when it is attached.
        if(!infoData.wareHouseName.isNullOrEmpty()){
            findViewById<TextView>(R.id.baseInfoWareHouseName).text = " " + infoData.wareHouseName
            findViewById<TextView>(R.id.baseInfoWareHouseName).setOnClickListener {
                val location = infoData.location
                if(!location.isNullOrEmpty() && location.contains(",")){
                    // location is read as "longitude,latitude", while goToMap takes latitude
                    // first. A value without a comma opens no map.
                    val coordinates = location.split(",")
                    val longitude = coordinates[0]
                    val latitude = coordinates[1]
                    MapUtil.goToMap(this, latitude, longitude, infoData.wareHouseAddress)
                }
            }
        }
        findViewById<TextView>(R.id.baseInfoToName).text = infoData.toName + " " + infoData.toPhone
        findViewById<TextView>(R.id.baseInfoUserName).text = infoData.userName + " " + infoData.userPhone
        // isCrane 1 shows "自带" and any other value shows "否".
        findViewById<TextView>(R.id.baseInfoIsCrane).text = if (infoData.isCrane == 1) "自带" else "否"
        findViewById<TextView>(R.id.baseInfoCreateDate).text = infoData.createDate
        findViewById<TextView>(R.id.baseInfoCode).text = infoData.transferCode
        findViewById<TextView>(R.id.baseInfoRemark).text = infoData.desc

        //移交备注内容
        findViewById<EditText>(R.id.transferRemarkContent).setText(infoData.remark)
        // The remark is limited to 30 characters and the truck number to 500, both passing
        // EmojiFilter. The filters are installed after setText.
        findViewById<EditText>(R.id.transferRemarkContent).filters = arrayOf<InputFilter>(EmojiFilter(this), InputFilter.LengthFilter(30))
        //车牌号
        findViewById<EditText>(R.id.transferTruckContent).setText(infoData.truckNumber)
        findViewById<EditText>(R.id.transferTruckContent).filters = arrayOf<InputFilter>(EmojiFilter(this), InputFilter.LengthFilter(500))
    }

    /**
     * After a save in input mode, opens a new instance at stage 2 with the current infoData. This
     * screen is not finished here, so it stays on the back stack.
     */
    override fun saveSuccess() {
        start(this, 2, infoData)
    }

    /**
     * ImagePresenter calls this after an upload, and the type names the flow that started it. Type
     * 1 is the whole-order save from submitBtn, type 2 is the single-material upload from
     * uploadMaterialImg, and any other type is ignored.
     */
    override fun setHttpUrl(list: List<ImageBean>, type: Int) {
        if(type == 1){
            // Sends every material of every project, not only selected ones, each with the
            // realNum, id and isComplete currently held in infoData.
            val chooseList = ArrayList<EditMaterialBean.Material>()
            for (data in infoData.projects) {
                for (material in data.materials) {
                    chooseList.add(EditMaterialBean.Material(material.realNum, material.id, material.isComplete))
                }
            }
            val mList = listImageBeanToStr(list)  //传入的图片
            val mContent = findViewById<EditText>(R.id.transferRemarkContent).text.toString()
            val mTruck = findViewById<EditText>(R.id.transferTruckContent).text.toString()
            mPresenter.saveEditMaterial(EditMaterialBean(mList, infoData.id, chooseList, mContent, mTruck))
        }else if(type == 2){
            val picList = listImageBeanToStr(list)
            // uploadImgMaterialBean must have been set by checkPermissionWithPad. The material's
            // current remark is sent unchanged together with the new picture string.
            mRemarkEditPresenter.addRemark(uploadImgMaterialBean!!.id, picList, uploadImgMaterialBean!!.remark)
        }
    }

    /**
     * Material whose photos are being edited. It is set in checkPermissionWithPad and read by the
     * upload and its callbacks.
     */
    private var uploadImgMaterialBean: DetailBean.ProjectBean.MaterialsBean ?= null
    /**
     * Called after addRemark succeeds, and writes the returned pic and remark into the matching
     * material in infoData.
     */
    override fun showSuccess(pic: String, remark: String) {
        changeMaterialInfo(uploadImgMaterialBean!!.id, pic, remark)
    }

    override fun getDetail(detailBean: DetailBean) {
        this.infoData = detailBean
        // New list objects are built and passed with clearAddData instead of mutating the old
        // ones.
        itemListData = arrayListOf()
        for (data in infoData.projects) {
            itemListData.add(data)
        }
        mAdapter.clearAddData(itemListData)
        setBaseInfo()
        // No add tile is appended, since only review mode fetches details and photos are locked
        // there.
        mImageList = arrayListOf()
        for (data in strToListImageBean(infoData.attach)) {
            mImageList.add(ImageEntity(data.uri, data.uri, -1))
        }
        imageAdapter.clearAddData(mImageList)
    }

    /**
     * Closes the loading dialog for any failed request, then shows the message.
     */
    override fun showError(errorMsg: String, errorCode: Int) {
        dismissLoading()
        showToast(errorMsg)
    }

    private val mRemarkEditPresenter by lazy { TransferRemarkEditPresenter() }
    private val mPresenter by lazy { TransferDetailPresenter() }
    private val mUploadPresenter by lazy { ImagePresenter() }

    /**
     * Runs at construction, before onCreate. Touching the lazy presenters here creates all three
     * and attaches this activity as their view, and onDestroy detaches them.
     */
    init {
        mPresenter.attachView(this)
        mUploadPresenter.attachView(this)
        mRemarkEditPresenter.attachView(this)
    }

    override fun layoutId(): Int = R.layout.activity_manage_transfer_detail

    private fun setClickMethod() {
        findViewById<Button>(R.id.cancelEdit).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.submitBtn).setOnClickListener {

            // Stage 1 uploads mImageList together with the already stored attachments, and the
            // save itself happens in setHttpUrl with type 1. Other stages open AutographActivity
            // with only the order id set.
            if (currentNum == 1) {//可以保存修改
                mUploadPresenter.uploadImg(mImageList, strToListImageBean(infoData.attach), 1)
            } else {//可以移交
                AutographActivity.start(this, ManagerSubmitBean.ReceiverSignBean(infoData.id, null, null, null))
            }
        }
        findViewById<Button>(R.id.showTotalNumBtn).setOnClickListener {
            isChoose = !isChoose
            mAdapter.setSelectionMode(isChoose)
            if (isChoose) {
                findViewById<Button>(R.id.showTotalNumBtn).text = "取消选择"
                findViewById<Button>(R.id.getTotalNumBtn).visibility = View.VISIBLE
            } else {
                findViewById<Button>(R.id.showTotalNumBtn).text = "选择清单"
                findViewById<Button>(R.id.getTotalNumBtn).visibility = View.GONE
            }
        }
        findViewById<Button>(R.id.getTotalNumBtn).setOnClickListener {
            // Adds up realNum for materials flagged isChoose across all projects, pairwise through
            // DoubleUtil.add. For example, chosen values 1.5 and 2.25 give 3.75, and with nothing
            // chosen the dialog shows 0.0.
            var totalWeight = 0.0
            for (data in infoData.projects) {
                for (material in data.materials) {
                    if (material.isChoose) {
                        totalWeight = DoubleUtil.add(totalWeight, material.realNum)
                    }
                }
            }
            val dialog = TalkDialog(this, "总重量为" + totalWeight)
            // Single-button dialog that closes itself from its callback.
            dialog.onlySubmit()
            dialog.show(object : TalkDialog.Callback {
                override fun onCallback() {
                    dialog!!.cancel()
                }
            })
        }
        val upDrawable = resources.getDrawable(R.mipmap.jt2)
        // setCompoundDrawables draws nothing without bounds, so both arrows are sized once to
        // their minimum dimensions and shared by all four toggles.
        upDrawable.setBounds(0, 0, upDrawable.minimumWidth, upDrawable.minimumHeight)
        val downDrawable = resources.getDrawable(R.mipmap.jt)
        downDrawable.setBounds(0, 0, downDrawable.minimumWidth, downDrawable.minimumHeight)
        //点击展开或收起
        findViewById<TextView>(R.id.transferMaterialInfoShow).setOnClickListener {
            // Each toggle checks the section's current visibility and flips it. It switches the
            // label between "打开" and "收起", showing jt2 when collapsed and jt when expanded.
            if (findViewById<LinearLayout>(R.id.transferMaterialInfoLayout).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.transferMaterialInfoLayout).visibility = View.GONE
                findViewById<TextView>(R.id.transferMaterialInfoShow).text = "打开"
                findViewById<TextView>(R.id.transferMaterialInfoShow).setCompoundDrawables(null, null, upDrawable, null)
            } else {
                findViewById<LinearLayout>(R.id.transferMaterialInfoLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.transferMaterialInfoShow).text = "收起"
                findViewById<TextView>(R.id.transferMaterialInfoShow).setCompoundDrawables(null, null, downDrawable, null)
            }
        }
        //点击展开或收起
        findViewById<TextView>(R.id.transferBaseInfoShow).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.transferBaseInfoLayout).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.transferBaseInfoLayout).visibility = View.GONE
                // Collapsing the base info also hides the status text.
                findViewById<TextView>(R.id.transferBaseInfoStatus).visibility = View.GONE
                findViewById<TextView>(R.id.transferBaseInfoShow).text = "打开"
                findViewById<TextView>(R.id.transferBaseInfoShow).setCompoundDrawables(null, null, upDrawable, null)
            } else {
                findViewById<LinearLayout>(R.id.transferBaseInfoLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.transferBaseInfoStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.transferBaseInfoShow).text = "收起"
                findViewById<TextView>(R.id.transferBaseInfoShow).setCompoundDrawables(null, null, downDrawable, null)
            }
        }
        //点击展开或收起
        findViewById<TextView>(R.id.transferRemarkShow).setOnClickListener {
            if (findViewById<RelativeLayout>(R.id.transferRemarkLayout).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.transferRemarkLayout).visibility = View.GONE
                findViewById<TextView>(R.id.transferRemarkShow).text = "打开"
                findViewById<TextView>(R.id.transferRemarkShow).setCompoundDrawables(null, null, upDrawable, null)
            } else {
                findViewById<RelativeLayout>(R.id.transferRemarkLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.transferRemarkShow).text = "收起"
                findViewById<TextView>(R.id.transferRemarkShow).setCompoundDrawables(null, null, downDrawable, null)
            }
        }
        //点击展开或收起
        findViewById<TextView>(R.id.transferUploadPicShow).setOnClickListener {
            if (findViewById<RecyclerView>(R.id.transferUploadPicRecyclerView).visibility == View.VISIBLE) {
                findViewById<RecyclerView>(R.id.transferUploadPicRecyclerView).visibility = View.GONE
                findViewById<TextView>(R.id.transferUploadPicShow).text = "打开"
                findViewById<TextView>(R.id.transferUploadPicShow).setCompoundDrawables(null, null, upDrawable, null)
            } else {
                findViewById<RecyclerView>(R.id.transferUploadPicRecyclerView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.transferUploadPicShow).text = "收起"
                findViewById<TextView>(R.id.transferUploadPicShow).setCompoundDrawables(null, null, downDrawable, null)
            }
        }

    }

    override fun closeSoftKeyboard() {
        // Hides the keyboard through the remark field.
        closeKeyBord(findViewById<EditText>(R.id.transferRemarkContent), applicationContext)
    }

    /**
     * Single-image form of the ImageContract callback. This screen uploads lists only, so the
     * method does nothing.
     */
    override fun setHttpUrl(imageBean: ImageBean, type: Int) {

    }

    override fun showLoading() {
        customDialog.show()
    }

    override fun dismissLoading() {
        customDialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaches the three presenters attached in init.
        mPresenter.detachView()
        mUploadPresenter.detachView()
        mRemarkEditPresenter.detachView()
    }

    private fun uploadMaterialImg(list: ArrayList<ImageEntity>) {
        // Type 2 routes the upload result to the material branch of setHttpUrl. The material's
        // existing pic string is parsed and passed alongside the new picks.
        mUploadPresenter.uploadImg(list, strToListImageBean(uploadImgMaterialBean!!.pic), 2)
    }

    /**
     * Reassigned by getDetail and changeMaterialInfo. mAdapter keeps the list it got on first
     * access, and later lists reach it through clearAddData.
     */
    private var itemListData: ArrayList<ProjectBean> = arrayListOf()
    private val mAdapter by lazy { TransferAdapter(this, itemListData, R.layout.item_transfer_material_project_info) }
    /**
     * Records the material to edit, then asks for camera and storage permissions with request code
     * 1, which onPermissionsGranted maps to the material picker.
     */
    fun checkPermissionWithPad(data: DetailBean.ProjectBean.MaterialsBean){
        uploadImgMaterialBean = data
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        EasyPermissions.requestPermissions(this, "应用需要以下权限，请允许", 1, *perms)
    }

    /**
     * Request code 0 leads to the order photo picker.
     */
    fun checkPermission() {
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        EasyPermissions.requestPermissions(this, "应用需要以下权限，请允许", 0, *perms)
    }


    /**
     * Request codes for ImageSelectActivity are 500 for order photos and 600 for material photos.
     * onActivityResult also handles code 100.
     */
    private val IMAGE_SELECT_CODE_PAD = 600
    private val IMAGE_SELECT_CODE = 500
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Acts only when both permissions are in the granted list; a partial grant does nothing.
        if (perms.isNotEmpty() && perms.contains(Manifest.permission.CAMERA) && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (requestCode == 0) {
                if (mImageList.isNotEmpty()) {
                    // Drops the last entry, normally the add tile, so the picker receives only
                    // photos. With maxCount 5, the picker is allowed 4.
                    mImageList.removeAt(mImageList.size - 1)
                }
                ImageSelectActivity.showImageSelect(this, maxCount - 1, mImageList, true, IMAGE_SELECT_CODE)
            } else if (requestCode == 1) {  //上传图片
                // The material picker allows up to 4 photos and starts with nothing preselected.
                ImageSelectActivity.showImageSelect(this, 4, null, true, IMAGE_SELECT_CODE_PAD)
            }
        }
    }

    private var mImageList = arrayListOf<ImageEntity>()
    private val imageAdapter by lazy { ImageSelectAdapter(this, mImageList, R.layout.item_get_image) }
    private var maxCount = 5
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE_SELECT_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Replaces the grid with the picker result. The add tile comes back only when
                // mImageList then holds fewer than five entries.
                val list = data.getSerializableExtra("EXTRA_RESULT") as ArrayList<ImageEntity>
                mImageList.clear()
                imageAdapter.notifyDataSetChanged()
                imageAdapter.addData(list)
                if (mImageList.size < maxCount) {
                    imageAdapter.addData(ImageEntity("add", "add", 0))
                }
            } else {
                // When the picker is cancelled, the tile removed before it opened is restored and
                // the existing photos stay.
                imageAdapter.addData(ImageEntity("add", "add", 0))
            }
        }else if(requestCode == IMAGE_SELECT_CODE_PAD){
            if(resultCode == Activity.RESULT_OK && data != null){
                uploadMaterialImg(data.getSerializableExtra("EXTRA_RESULT") as ArrayList<ImageEntity>)
            }
        }else if(requestCode == 100){
            if(resultCode == Activity.RESULT_OK && data != null){
                val id = data.getStringExtra("Id")
                val pic = data.getStringExtra("Pic")
                val remark = data.getStringExtra("Remark")
                changeMaterialInfo(id, pic, remark)
            }
        }
    }

    /**
     * Sets pic and remark on every material with a matching id across all projects, changing
     * infoData itself, then rebuilds itemListData and refreshes the adapter. When no id matches,
     * the list is still refreshed.
     */
    private fun changeMaterialInfo(id: String, pic: String, remark: String){
        itemListData = arrayListOf()
        for (data in infoData.projects) {  //移交中的所有工程
            for (material in data.materials) {  //单个工程中的清单
                if(material.id == id){
                    material.pic = pic
                    material.remark = remark
                }
            }
            itemListData.add(data)
        }
        mAdapter.clearAddData(itemListData)
    }

    companion object {
        /**
         * num is the stage (1 for input, above 1 for review) and data the order, which is cast
         * back in initData. Opens with the anim_in/anim_out transition.
         */
        fun start(activity: Activity, num: Int, data: DetailBean) {
            val intent = Intent(activity, TransferDetailActivity::class.java)
            intent.putExtra(Constants.BUNDLE_TRANSFER_INDEX, num)
            intent.putExtra(Constants.BUNDLE_TRANSFER_DATA, data)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
        }
    }

}
