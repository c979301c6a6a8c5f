/*
 * Lists a project's bookings. The project id travels in the arguments from getInstance. The
 * presenter is attached as soon as the fragment is built and asked for the list in lazyLoad, and
 * its callbacks switch multipleStatusView between loading, content, empty, error and no-network.
 * onDestroy detaches the presenter.
 */
package com.dravelin.com.wzsb.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseFragment
import com.dravelin.com.wzsb.mvp.contract.ProjectSubscribeContract
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean
import com.dravelin.com.wzsb.mvp.presenter.ProjectSubscribePresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.adapter.ProjectSubscribeAdapter
import kotlinx.android.synthetic.main.fragment_recyler.*

/**
 * 预约信息: a project's bookings (a tab of ProjectActivity).
 */
class ProjectSubscribeFragment : BaseFragment(), ProjectSubscribeContract.View {

    companion object {
        fun getInstance(id: String): ProjectSubscribeFragment {
            val fragment = ProjectSubscribeFragment()
            fragment.arguments = Bundle()
            // The id goes in the arguments because they are kept when the system recreates the
            // fragment with its no-argument constructor.
            fragment.arguments!!.putString("projectId", id)
            return fragment
        }
    }

    // Read anew on each use, and "0" if the argument is absent.
    private val projectId: String get() = arguments!!.getString("projectId", "0")

    private val mPresenter: ProjectSubscribePresenter by lazy { ProjectSubscribePresenter() }

    private val mAdapter: ProjectSubscribeAdapter? by lazy {
        // Built on first access; if no activity is attached then, the cached value is null and the
        // list is never shown.
        activity?.let { ProjectSubscribeAdapter(it, arrayListOf(), R.layout.item_other_project_subscribe) }
    }

    init {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_recyler

    override fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.adapter = mAdapter
        mLayoutStatusView = multipleStatusView
    }

    override fun lazyLoad() {
        mPresenter.getList(projectId)
    }

    override fun setList(list: List<OtherBean.ProjectBookBean>) {
        // For an empty list the adapter keeps its old rows under the empty state; a non-empty list
        // is copied before it is handed over.
        if (list.isEmpty()) {
            multipleStatusView.showEmpty()
        } else {
            multipleStatusView.showContent()
            mAdapter?.setData(ArrayList(list))
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            // The ?. calls skip the state change when the view is already gone.
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
