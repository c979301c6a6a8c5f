/*
 * Shows a review screen for the booking held in the shared Constants.insertBookBean and submits it
 * through ConfirmPresenter. Type 0 reviews a new booking, while types 1 and 2 first load an
 * existing application by id through getDetail. That detail arrives in setDetailInfo, which
 * overwrites the bean's project and material lists. Every time the screen becomes visible, onStart
 * re-reads the bean, so edits made in InputInfoActivity appear here. On success, showSuccess posts
 * refresh events, replaces the shared bean with a fresh one and closes the screen.
 */
package com.dravelin.com.wzsb.ui.activity.team

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dravelin.com.dialog.sample.TalkDialog
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.AppManager
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.ConfirmContract
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.mvp.presenter.ConfirmPresenter
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.adapter.ConfirmAdapter
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.LiveDataBus

class ConfirmActivity : BaseActivity(), ConfirmContract.View {

    companion object {

        /**
         * Sends Type 0 and no ApplyId, so initData loads nothing and the screen shows whatever the
         * shared bean already holds.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, ConfirmActivity::class.java)
            intent.putExtra("Type", 0)
            activity.startActivity(intent)
        }

        /**
         * A type of 1 or 2 makes initData fetch this application; any other value behaves like
         * start.
         */
        fun reStart(activity: Activity, id: String, type: Int) {
            val intent = Intent(activity, ConfirmActivity::class.java)
            intent.putExtra("Type", type)
            intent.putExtra("ApplyId", id)
            activity.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_team_subscribe_confirm
    }

    override fun start() {
    }

    override fun initData() {
        // A missing extra falls back to 0, the new-booking path.
        type = intent.getIntExtra("Type", 0)
        when (type) {
            1, 2 -> {
                applyId = intent.getStringExtra("ApplyId")
                // For an existing application the back-to-edit button is hidden, and the fetched
                // detail comes back through setDetailInfo.
                findViewById<Button>(R.id.backEdit).visibility = View.GONE
                mPresenter.getDetail(applyId)
            }
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.textTitle).text = "预约入库"
        findViewById<Button>(R.id.backEdit).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.confirmSubmit).setOnClickListener {
            // Ignores a rapid second tap, so the same booking is not sent twice.
            if(ClickUtils.isFastDoubleClick()) return@setOnClickListener
            // Submitting needs at least one project id and one material; otherwise only a toast is
            // shown.
            if (Constants.insertBookBean.projectId.size > 0 && Constants.insertBookBean.material.size > 0) {
                when (type) {
                    1 -> {
                        // Only type 1 writes applyId into the bean before sending; type 2 sends
                        // the bean exactly as setDetailInfo left it.
                        Constants.insertBookBean.applyId = applyId
                        mPresenter.insertBook(Constants.insertBookBean)
                    }
                    2 -> {
                        mPresenter.insertBook(Constants.insertBookBean)
                    }
                    else -> {
                        mPresenter.insertBook(Constants.insertBookBean)
                    }
                }
            } else {
                showToast(this@ConfirmActivity, "请选择预约的项目及资产")
            }
        }
        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        // The list starts from the bean's projects; onStart later clears and refills it from the
        // same source.
        mAdapter.addData(Constants.insertBookBean.projectList)
        initInfo()
        findViewById<ImageView>(R.id.otherInfoEdit).setOnClickListener {
            // Opens the info editor; when the user returns, onStart refreshes the fields below.
            InputInfoActivity.reStart(this)
        }
    }

    private fun initInfo() {
        // An isCrane of 1 shows the yes label; any other value shows the no label.
        if (Constants.insertBookBean.isCrane == 1) {
            findViewById<TextView>(R.id.confirmIsCrane).text = "是"
        } else {
            findViewById<TextView>(R.id.confirmIsCrane).text = "否"
        }
        findViewById<TextView>(R.id.confirmUserName).text = Constants.insertBookBean.userName
        findViewById<TextView>(R.id.confirmUserPhone).text = Constants.insertBookBean.userPhone
        // The `!!` throws if bookDate is null, and substring throws if bookDate is shorter than
        // ten characters; only its first ten characters are shown, followed by a space and
        // bookTime.
        findViewById<TextView>(R.id.confirmDateTime).text = (Constants.insertBookBean.bookDate!!.substring(0, 10) + " " + Constants.insertBookBean.bookTime)
    }

    /**
     * Each apply entry adds one project id and one ProjectInfo in the same order, and each
     * material is copied field by field; all three lists replace what the bean held before.
     */
    override fun setDetailInfo(detailBean: TeamBean.DetailBean) {
        val projectIds: ArrayList<String> = arrayListOf()
        val projects: ArrayList<TeamSubmitBean.InsertBookBean.ProjectInfo> = arrayListOf()
        for (bean in detailBean.apply) {
            projectIds.add(bean.projectId)
            projects.add(TeamSubmitBean.InsertBookBean.ProjectInfo(bean.projectId, bean.projectName))
        }

        val materialList = arrayListOf<TeamSubmitBean.InsertBookBean.Material>()
        for (bean in detailBean.material) {
            materialList.add(
                TeamSubmitBean.InsertBookBean.Material(
                    bean.materialId,
                    bean.realNum,
                    bean.projectId,
                    bean.model,
                    bean.desc,
                    bean.newNumber,
                    bean.originNumber,
                    bean.originUnit
                )
            )
        }
        Constants.insertBookBean.material = materialList
        Constants.insertBookBean.projectId = projectIds
        Constants.insertBookBean.projectList = projects

        mAdapter.clearWithAdd(Constants.insertBookBean.projectList)
    }

    /**
     * 0 means a new booking, 1 and 2 mean an existing application; applyId is set only for 1 and
     * 2.
     */
    private var type = 0
    private var applyId = ""
    private val customDialog by lazy { CustomDialog(this) }
    private val mPresenter by lazy { ConfirmPresenter() }

    /**
     * This is the adapter's backing list; its contents come from addData and clearWithAdd.
     */
    private var itemListData: ArrayList<TeamSubmitBean.InsertBookBean.ProjectInfo> = arrayListOf()
    private val mAdapter by lazy { ConfirmAdapter(this, itemListData, R.layout.item_subscribe_confirm) }

    override fun showSuccess() {
        when (type) {
            1 -> {
                // Type 1 posts two values in a row on the same refresh key, while type 2 posts
                // only 1.
                LiveDataBus.get().with(Constants.Refresh_Record).value = 1
                LiveDataBus.get().with(Constants.Refresh_Record).value = 3
                // The bean is replaced with a fresh instance, so the next booking starts empty.
                Constants.insertBookBean = TeamSubmitBean.InsertBookBean()
                finish()
            }
            2 -> {
                LiveDataBus.get().with(Constants.Refresh_Record).value = 1
                Constants.insertBookBean = TeamSubmitBean.InsertBookBean()
                finish()
            }
            else -> {
                var projectName: String? = null
                // Joins the project names, so projects A and B give "A项目和B项目".
                for (bean in Constants.insertBookBean.projectList) {
                    when (projectName) {
                        null -> projectName = bean.name + "项目"
                        else -> projectName += "和" + bean.name + "项目"
                    }
                }
                val message =
                    "您已提交$projectName ${Constants.insertBookBean.bookDate!!.substring(
                        0,
                        10
                    )} ${Constants.insertBookBean.bookTime}的废旧物资移交申请，请耐心等候仓管员审核!"
                val dialog = TalkDialog(this, "提示", message)
                // The dialog has a single confirm button, and the flow only closes once the user
                // presses it.
                dialog.onlySubmit()
                dialog.show(object : TalkDialog.Callback {
                    override fun onCallback() {
                        dialog.cancel()
                        // Closes the booking flow behind this screen: one InputInfoActivity, plus
                        // every open instance of the two chooser screens.
                        AppManager.getAppManager().finishActivity(InputInfoActivity::class.java)
                        AppManager.getAppManager().finishSpecifyAllActivity(ChooseAssetsActivity::class.java)
                        AppManager.getAppManager().finishSpecifyAllActivity(ChooseProjectActivity::class.java)
                        Constants.insertBookBean = TeamSubmitBean.InsertBookBean()
                        finish()
                    }
                })
            }
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        // Hides any loading dialog before showing the message.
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
        // Detaches the view that the init block attached.
        mPresenter.detachView()
    }

    override fun onStart() {
        super.onStart()
        if (null != mAdapter) {
            // Rebuilds the text fields and the list from the shared bean, picking up changes made
            // on other screens or by setDetailInfo.
            initInfo()
            mAdapter.clearWithAdd(Constants.insertBookBean.projectList)
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in the order they appear, so the lazy
     * mPresenter defined above already exists here. The view is attached during construction,
     * before initData calls getDetail.
     */
    init {
        mPresenter.attachView(this)
    }
}
