/*
 * Lists the materials of one project so the user can set a count for each, then writes those
 * counts into the shared Constants.insertBookBean booking. initData reads the project id, name and
 * Type from the intent and asks the presenter for the project's assets. The presenter answers
 * through setList, which seeds each item's editNum before handing the list to the adapter. The
 * next and addOtherProject clicks call setChooseProjectAssets before leaving, so insertBookBean
 * must be non-null by then. With Type 1 that also holds when setList runs.
 */
package com.dravelin.com.wzsb.ui.activity.team

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.ChooseAssetsContract
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean.ProjectMaterialItemBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.mvp.presenter.ChooseAssetsPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.adapter.ChooseAssetsAdapter
import kotlinx.android.synthetic.main.activity_team_subscribe_choose_assets.*

/**
 * 团队预约 -项目-- 选择项目下资产页面
 */
class ChooseAssetsActivity : BaseActivity(), ChooseAssetsContract.View {

    // 0 when opened by start and 1 when opened by reStart. It picks how setList seeds counts and
    // where the next button goes.
    private var type = 0
    private var projectId = ""
    private val mPresenter by lazy { ChooseAssetsPresenter() }

    // The lazy adapter receives whichever list this holds at its first access. Reassigning
    // itemList in setList does not change that reference, so data reaches the adapter only through
    // addData.
    private var itemList = ArrayList<ProjectMaterialItemBean>()

    private val mAdapter by lazy { ChooseAssetsAdapter(this, itemList, R.layout.item_choose_assets) }

    // Attaches during construction, before any lifecycle call, so the presenter has its view
    // before initData requests data. onDestroy detaches it.
    init {
        mPresenter.attachView(this)
    }

    override fun start() {
    }

    override fun initData() {
        projectId = intent.getStringExtra("ProjectID")
        val projectName = intent.getStringExtra("ProjectName")
        chooseAssetsProjectName.text = projectName

        type = intent.getIntExtra("Type", 0)
        // In Type 1 the page edits a project that is already in the booking, so the option to add
        // another project is hidden.
        if (type == 1) {
            addOtherProject.visibility = View.GONE
        }

        mPresenter.getAssetByProject(projectId)

    }

    override fun initView() {
        textTitle.text = "预约管理"
        previous.setOnClickListener {
            finish()
        }
        // Saving runs first, so the next screen or the returning screen sees this page's counts.
        // Type 0 moves forward to InputInfoActivity, and Type 1 returns to the screen that called
        // reStart.
        next.setOnClickListener {
            setChooseProjectAssets()
            if (type == 1) {
                finish()
            } else {
                InputInfoActivity.start(this)
            }
        }

        addOtherProject.setOnClickListener {
            setChooseProjectAssets()
            ChooseProjectActivity.start(this, false)
        }

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter

        setMLayoutStatusView(multipleStatusView)
    }

    // Replaces this project's materials in insertBookBean with the adapter's current counts. It
    // then drops project ids and projects that no longer have any material.
    private fun setChooseProjectAssets() {
        // Removing the old entries first keeps a revisited project from being added twice.
        var removedMaterials = 0
        for (index in 0 until Constants.insertBookBean!!.material.size) {
            // Index is shifted back by removedMaterials because each removal moves later elements
            // down one place; e.g. size 4 with matches at 1 and 2 reads 0,1,1,2 and never runs past
            // the shrunken list.
            val material = Constants.insertBookBean!!.material[index - removedMaterials]
            if (material.projectId == projectId) {
                Constants.insertBookBean!!.material.remove(material)
                removedMaterials++
            }
        }
        var list: ArrayList<TeamSubmitBean.InsertBookBean.Material> = arrayListOf()
        for (materialsListBean in mAdapter.mData) {
            // Only positive counts are saved. If every item is zero, the project has no materials
            // left and the steps below remove it from the booking.
            if (materialsListBean.editNum > 0) {
                list.add(
                    TeamSubmitBean.InsertBookBean.Material(materialsListBean.id, materialsListBean.editNum,
                    materialsListBean.projectId, materialsListBean.model, materialsListBean.desc, materialsListBean.newNumber
                    , materialsListBean.originNumber, materialsListBean.originUnit))
            }
        }


        Constants.insertBookBean!!.material.addAll(list)

        //更新  projectId
        var projectIdList = arrayListOf<String>()
        for (material in Constants.insertBookBean!!.material) {
            if (!projectIdList.contains(material.projectId)) {
                projectIdList.add(material.projectId)
            }
        }

        var removedIds = 0
        // Same shift-back removal as above; size is read once, so i - removedIds keeps each read
        // inside the list as it shrinks.
        for (i in 0 until Constants.insertBookBean!!.projectId.size) {
            val projectId = Constants.insertBookBean!!.projectId[i - removedIds]
            if (!projectIdList.contains(projectId)) {
                Constants.insertBookBean!!.projectId.remove(projectId)
                removedIds++
            }
        }

        // projectList is pruned by each project's id against the same set, so it stays in step
        // with projectId.
        var removedProjects = 0
        for (i in 0 until Constants.insertBookBean!!.projectList.size) {
            val project = Constants.insertBookBean!!.projectList[i - removedProjects]
            if (!projectIdList.contains(project.id)) {
                Constants.insertBookBean!!.projectList.remove(project)
                removedProjects++
            }
        }


    }

    override fun setList(list: List<ProjectMaterialItemBean>) {
        if (list.isEmpty()) {
            multipleStatusView.showEmpty()
            return
        }
        // Type 0 starts each count at newNumber. Type 1 restores the saved realNum for items whose
        // id matches a booked material. Items with no match keep whatever editNum they already
        // had.
        if (type == 0) {
            for (projectMaterialItemBean in list) {
                projectMaterialItemBean.editNum = projectMaterialItemBean.newNumber
            }
        } else if (type == 1) {
            for (projectMaterialItemBean in list) {
                for (material in Constants.insertBookBean!!.material) {
                    if (projectMaterialItemBean.id == material.id) {
                        projectMaterialItemBean.editNum = material.realNum
                    }
                }
            }
        }

        itemList = list as ArrayList<ProjectMaterialItemBean>

        mAdapter.addData(itemList)

    }

    override fun showError(errorMsg: String, errorCode: Int) {

        showToast(this, errorMsg)

        // A network failure shows the no-network view; any other code shows the generic error
        // view.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        // Ending the load reveals the content, including when the result was empty, because the
        // empty view was set earlier.
        multipleStatusView.showContent()
    }

    override fun layoutId() = R.layout.activity_team_subscribe_choose_assets

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    companion object {
        fun start(activity: Activity, id: String, name: String) {
            val intent = Intent(activity, ChooseAssetsActivity::class.java)
            intent.putExtra("ProjectID", id)
            intent.putExtra("ProjectName", name)
            intent.putExtra("Type", 0)
            activity.startActivity(intent)
        }

        /**
         * type == 1 时
         */
        fun reStart(activity: Activity, id: String, name: String) {
            // Same extras as start, but Type 1 makes this page an editor for an already booked
            // project.
            val intent = Intent(activity, ChooseAssetsActivity::class.java)
            intent.putExtra("ProjectID", id)
            intent.putExtra("ProjectName", name)
            intent.putExtra("Type", 1)
            activity.startActivity(intent)
        }
    }

}
