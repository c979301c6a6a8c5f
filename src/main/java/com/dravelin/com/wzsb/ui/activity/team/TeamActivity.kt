/*
 * Shows the signed-in user's team home screen: message count, name and avatar from the shared
 * Constants.userBean, plus buttons for messages, profile, booking, records and logout. The
 * presenter is attached when the activity is constructed, asked in initData to check transfers,
 * and reports back through the TeamContract.View methods below. Header fields are refreshed in
 * both initView and onStart, so changes made on other screens show up when the user returns. When
 * the presenter reports fully transferred projects, the user is asked to confirm before those
 * projects are closed.
 */
package com.dravelin.com.wzsb.ui.activity.team

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.dravelin.com.dialog.sample.TalkDialog
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.glide.ImageLoaderUtils
import com.dravelin.com.wzsb.mvp.contract.TeamContract
import com.dravelin.com.wzsb.mvp.model.LoginModel
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.mvp.model.bean.strToImageBean
import com.dravelin.com.wzsb.mvp.presenter.TeamPresenter
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.activity.MsgActivity
import com.dravelin.com.wzsb.ui.activity.UserInfoActivity
import com.dravelin.com.wzsb.utils.CustomDialog
import kotlinx.android.synthetic.main.activity_team.*

class TeamActivity : BaseActivity(), TeamContract.View {
    override fun closeApplyBack() {
    }

    private val customDialog: CustomDialog by lazy { CustomDialog(this) }
    private val mPresenter: TeamPresenter by lazy { TeamPresenter()}

    // Runs during construction, which forces the lazy presenter into existence and attaches this
    // view before any lifecycle callback can reach it.
    init {
        mPresenter.attachView(this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_team
    }

    override fun start() {
    }

    override fun onStart() {
        super.onStart()
        initInfo()
    }

    override fun initData() {
        mPresenter.hasAllTransfer()
    }

    private fun initInfo(){
        // Counts above 99 show "∞", so 150 shows "∞"; a negative count such as -3 is written back
        // as 0 in the shared bean, not just on screen.
        if (Constants.userBean.messageCount>99){
            msgNum.text = "∞"
        } else {
            if (Constants.userBean.messageCount<0){
                Constants.userBean.messageCount = 0
            }
            msgNum.text = Constants.userBean.messageCount.toString()
        }
        userName.text = Constants.userBean.name
        if (!TextUtils.isEmpty(Constants.userBean.avatar)) {
            val bean = strToImageBean(Constants.userBean.avatar)
            // The avatar loads only when the stored string converts to a bean; otherwise the
            // layout's default image stays.
            if (bean != null) {
                ImageLoaderUtils.loadAvatar(this, bean.uri, R.mipmap.sgongl, userAvatar)
            }
        }
    }

    override fun initView() {
        // Only user types 1 and 3 change the title; any other type keeps the title from the
        // layout.
        when (Constants.userBean.type) {
            1 -> textTitle.text = "移交人"
            3 -> textTitle.text = "移交人"
        }
        // INVISIBLE hides the back icon but keeps its space in the title bar.
        imageLeft.visibility = View.INVISIBLE
        initInfo()
        imageRightLayout.setOnClickListener {
            MsgActivity.start(this)
        }
        updateUserBtn.setOnClickListener {
            UserInfoActivity.start(this)
        }
        subscribe.setOnClickListener {
            mPresenter.applyDetermine()
        }
        record.setOnClickListener {
            RecordActivity.start(this)
        }
        outLoginBtn.setOnClickListener {
            LoginModel().logout(this)
        }

    }

    override fun getCanCloseList(list: List<TeamBean.PrintDataBean>) {
        // With an empty list, no dialog is shown and nothing is closed.
        if (list.isEmpty()) {
            return
        }
        val putList: MutableList<TeamSubmitBean.CloseProjectBean> = ArrayList()
        list.forEach {
            putList.add(TeamSubmitBean.CloseProjectBean(it.projectId, "", ""))
        }
        // Project names "A" and "B" become "【A,B】" in the prompt.
        val projectNames = list.joinToString(",", "【", "】"
        ) { item: TeamBean.PrintDataBean -> item.projectName }
        val talkMsg = "项目$projectNames" + "已全部移交，是否关闭项目生成移交单"
        val talkDialog = TalkDialog(this, "提示", talkMsg)
        // Nothing is closed until the user confirms in the dialog.
        talkDialog!!.show(object : TalkDialog.Callback {
            override fun onCallback() {
                talkDialog!!.cancel()
                mPresenter.closeProjectList(putList)
            }
        })
    }

    override fun gotoSubscribe() {
        // A new booking bean replaces any earlier one before the project picker opens.
        Constants.insertBookBean = TeamSubmitBean.InsertBookBean()
        ChooseProjectActivity.start(this, true)
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        // The loading dialog is hidden first so it does not stay open behind the error toast.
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

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TeamActivity::class.java))
        }
    }
}
