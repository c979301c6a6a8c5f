/*
 * Shows one close request passed in as a serialized ManagerBean.CloseListBean, with its project
 * name, close remark and attached images in a four-column grid, and lets the user pass it or send
 * it back with a reason. Both buttons call CloseAuditPresenter.audit, and the presenter answers
 * through the CloseAuditContract.View callbacks below. On success the activity posts a refresh
 * signal on LiveDataBus and finishes; on error it hides the loading dialog and shows a toast. The
 * presenter is attached when the object is built and detached in onDestroy.
 */
package com.dravelin.com.wzsb.ui.activity.manage

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.image.view.GridItemDecoration
import com.dravelin.com.wzsb.mvp.contract.CloseAuditContract
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.model.bean.strToListImageBean
import com.dravelin.com.wzsb.mvp.presenter.CloseAuditPresenter
import com.dravelin.com.wzsb.ui.adapter.ImageAdapter
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.EmojiFilter
import com.dravelin.com.wzsb.utils.LiveDataBus
import com.dravelin.com.wzsb.showToast
import java.util.ArrayList

/**
 *  项目结束
 */
class CloseAuditActivity : BaseActivity(), CloseAuditContract.View {

    /**
     * Read from the intent in initData; initView dereferences it with !!, so initData must have
     * run first.
     */
    private var infoData: ManagerBean.CloseListBean? = null
    /**
     * Built on first use, so no dialog exists until showLoading or dismissLoading is called.
     */
    private val customDialog: CustomDialog by lazy { CustomDialog(this) }
    private val mPresenter: CloseAuditPresenter by lazy { CloseAuditPresenter() }

    companion object {
        /**
         * The bean travels as a Serializable extra under the "info" key, which initData reads back
         * with the same key.
         */
        fun start(activity: Activity, info: ManagerBean.CloseListBean) {
            val intent = Intent(activity, CloseAuditActivity::class.java)
            intent.putExtra("info", info)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
        }
    }

    /**
     * Runs during construction, before onCreate, so the presenter already holds this view by the
     * time any button can trigger audit.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_close_audit
    }

    override fun initData() {
        infoData = intent.getSerializableExtra("info") as ManagerBean.CloseListBean
        findViewById<TextView>(R.id.textTitle).text = "审核"
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {

        findViewById<TextView>(R.id.auditCloseProjectName).text = infoData?.projectName

        findViewById<TextView>(R.id.auditCloseRemark).text = infoData?.closeRemark

        val files = ArrayList<String>()

        // A null or empty attachment string is replaced by "[]" on infoData itself, so
        // strToListImageBean never receives null or an empty string; for example, closeAttach = ""
        // becomes "[]" and yields no images.
        val closeAttach = infoData?.closeAttach
        if (closeAttach == null || closeAttach.isEmpty()) {
            infoData?.closeAttach = "[]"
        }
        strToListImageBean(infoData!!.closeAttach).forEach {
            files.add(it.uri)
        }

        // Four columns, filled top to bottom.
        val layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)

        val auditCloseFile = findViewById<RecyclerView>(R.id.auditCloseFile)
        auditCloseFile.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.auditCloseFile).addItemDecoration(GridItemDecoration(this@CloseAuditActivity, R.drawable.image_no_divider))
        val imageAdapter = ImageAdapter(this@CloseAuditActivity, files, R.layout.item_image)
        auditCloseFile.adapter = imageAdapter

        // When isSatisfy is 1, the return prompt, its input and its button are hidden, which
        // leaves only the pass button.
        if (infoData!!.isSatisfy == 1) {

            findViewById<TextView>(R.id.backPrompt).visibility = View.GONE
            findViewById<EditText>(R.id.backContent).visibility = View.GONE
            findViewById<Button>(R.id.backBtn).visibility = View.GONE
        }

        val backContent = findViewById<EditText>(R.id.backContent)
        // Strips emoji as they are typed and caps the reason at 200 characters.
        val filters = arrayOfNulls<InputFilter>(2)
        filters[0] = EmojiFilter(this@CloseAuditActivity)
        filters[1] = InputFilter.LengthFilter(200)
        backContent.filters = filters

        // 退回
        findViewById<Button>(R.id.backBtn).setOnClickListener {
            // Ignores a tap that ClickUtils counts as too quick after the last one, so the same
            // audit is not sent twice.
            if (ClickUtils.isFastDoubleClick()) return@setOnClickListener
            val content = findViewById<EditText>(R.id.backContent).text.toString().trim()
            // The reason is trimmed first, so input made only of spaces counts as empty and is
            // refused with a toast.
            if (content.isEmpty()) {
                showToast(this@CloseAuditActivity, "请输入驳回理由")
                return@setOnClickListener
            }
            if (content.length > 200) {
                showToast(this@CloseAuditActivity, "驳回理由要求在200字以内")
                return@setOnClickListener
            }
            // Result code 2 carries the typed reason; the pass button sends 1 with an empty
            // string.
            mPresenter.audit(infoData!!.id, 2, content)
        }
        // 通过
        findViewById<Button>(R.id.passBtn).setOnClickListener {
            if (ClickUtils.isFastDoubleClick()) return@setOnClickListener
            mPresenter.audit(infoData!!.id, 1, "")
        }
    }


    override fun showSuccess() {
        // Posts 1 under Constants.Refresh_Close_Record so any observer of that key can reload,
        // then closes this screen.
        LiveDataBus.get().with(Constants.Refresh_Close_Record).value = 1
        finish()
    }

    /**
     * 收起软件盘
     */
    override fun closeSoftKeyboard() {
        // Hides the keyboard, using the reason field as the anchor view.
        closeKeyBord(findViewById<EditText>(R.id.backContent), applicationContext)
    }

    /**
     * 显示错误信息
     */
    override fun showError(errorMsg: String, errorCode: Int) {
        // Dismisses the dialog before the toast so a failed request does not leave the loading
        // indicator on screen.
        dismissLoading()
        showToast(this@CloseAuditActivity, errorMsg)
    }

    /**
     * 显示dialog
     */
    override fun showLoading() {
        customDialog.show()
    }

    /**
     * 隐藏dialog
     */
    override fun dismissLoading() {
        customDialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches after super.onDestroy so the presenter stops holding this activity.
        mPresenter.detachView()
    }

}
