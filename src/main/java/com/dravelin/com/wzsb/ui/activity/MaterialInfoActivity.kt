/*
 * Shows the equipment list for one application id. start() asks the presenter for the detail, and
 * showSuccess regroups the flat material list under each project before handing it to the adapter.
 * The presenter's loading and error callbacks switch the MultipleStatusView between its loading,
 * content, error and no-network states.
 */
package com.dravelin.com.wzsb.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.classic.common.MultipleStatusView
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.MaterialInfoContract
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.presenter.MaterialInfoPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.ui.adapter.MaterialInfoAdapter
import com.dravelin.com.wzsb.showToast

class MaterialInfoActivity : BaseActivity(), MaterialInfoContract.View {

    companion object {
        fun start(activity: Activity, id: String) {
            val intent = Intent(activity, MaterialInfoActivity::class.java)
            intent.putExtra("applyId", id)
            activity.startActivity(intent)
        }
    }

    /**
     * Set in initData and read by start() for the detail request.
     */
    private var applyId: String = ""

    private val mPresenter by lazy { MaterialInfoPresenter() }

    init {
        mPresenter.attachView(this)
    }

    /**
     * Backing list given to the adapter when it is first created.
     */
    private var itemListData = ArrayList<TeamBean.DetailBean.Project>()

    private val mAdapter by lazy {
        MaterialInfoAdapter(this, itemListData, R.layout.item_material_info)
    }

    override fun initData() {
        // start() puts the extra as a String, so the cast holds; it throws if the extra is
        // missing.
        applyId = intent.getSerializableExtra("applyId") as String
    }

    override fun layoutId() = R.layout.activity_record_material_info

    override fun initView() {
        findViewById<TextView>(R.id.textTitle).text = "设备清单"
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
    }

    override fun start() {
        mPresenter.getDetail(applyId)
    }

    override fun showSuccess(detailBean: TeamBean.DetailBean) {

        val tempList = ArrayList<TeamBean.DetailBean.Project>()

        // For each project in apply, the materials with the same projectId are collected. For
        // example, projects A and B with materials tagged A, A, B give A two materials and B one.
        // Materials whose projectId matches no project are dropped.
        detailBean.apply.forEach { project ->
            val tempListMaterials = ArrayList<TeamBean.DetailBean.Material>()
            detailBean.material.forEach {
                if (it.projectId==project.projectId){
                    tempListMaterials.add(it)
                }
            }
            // The new Project copies id, name and status and carries only the materials matched to
            // it.
            tempList.add(
                    TeamBean.DetailBean.Project(
                            project.projectId,
                            project.projectName,
                            project.status,
                            tempListMaterials
                    ))
        }

        mAdapter.addData(tempList)
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(this, errorMsg)
        // A network error gets the no-network view; any other code gets the generic error view.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showNoNetwork()
        } else {
            findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
        }
    }

    override fun showLoading() {
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showLoading()
    }

    override fun dismissLoading() {
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
