/*
 * Lists a project's faith records in a RecyclerView. lazyLoad asks the presenter for the list by
 * the id held in the fragment arguments. The presenter answers through setList, which either shows
 * the empty page or hands the items to the adapter. A scroll listener asks for the list again when
 * the last row becomes visible, but only while hasMore is true. The presenter is attached at
 * construction and detached in onDestroy, and the status callbacks switch the multiple-status view
 * between loading, content, error and no-network.
 */
package com.dravelin.com.wzsb.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseFragment
import com.dravelin.com.wzsb.mvp.contract.ProjectFaithContract
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean
import com.dravelin.com.wzsb.mvp.presenter.ProjectFaithPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.adapter.ProjectFaithAdapter
import kotlinx.android.synthetic.main.fragment_recyler.*

class ProjectFaithFragment : BaseFragment(), ProjectFaithContract.View {
    private var hasMore = false

    companion object {
        /**
         * The id lives in the bundle, so a system-recreated fragment keeps it.
         */
        fun getInstance(id: String): ProjectFaithFragment {
            val fragment = ProjectFaithFragment()
            val bundle = Bundle()
            bundle.putString("projectId", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Falls back to "0" when the key is missing; the !! throws if the fragment was built without
    // arguments, which getInstance always provides.
    private val projectId: String get() = arguments!!.getString("projectId", "0")

    private val mPresenter: ProjectFaithPresenter by lazy { ProjectFaithPresenter() }

    private var itemListData: ArrayList<OtherBean.ProjectFaithBean> = arrayListOf()

    // Built on first access in initView from the hosting activity. It stays null when there is no
    // activity, and then the RecyclerView is given no adapter.
    private val mAdapter: ProjectFaithAdapter? by lazy {
        activity?.let { ProjectFaithAdapter(it, itemListData, R.layout.item_other_project_faith) }
    }

    // Reading mPresenter creates it, so the view is attached before lazyLoad can issue a request.
    init {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recyler
    }

    override fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // With 10 rows, itemCount is 10, and a last visible position of 9 meets the
                // condition below.
                val itemCount = mRecyclerView.layoutManager!!.itemCount
                val lastVisibleItemPosition = (mRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Load the next page once the last item becomes visible
                if (hasMore && lastVisibleItemPosition == (itemCount - 1)) {
                    mPresenter.getList(projectId)
                }
            }
        })
        mLayoutStatusView = multipleStatusView
    }

    override fun lazyLoad() {
        mPresenter.getList(projectId)
    }

    override fun setList(list: List<OtherBean.ProjectFaithBean>) {
        // Cleared on every result, so scrolling to the end sends no further request until hasMore
        // is set true again.
        hasMore = false
        // An empty result shows the empty page and leaves the adapter's earlier rows in place.
        if (list.isEmpty()) {
            multipleStatusView.showEmpty()
        } else {
            multipleStatusView.showContent()
            // The incoming list replaces the held one rather than being appended, so the adapter
            // shows only the latest result.
            itemListData = list as ArrayList<OtherBean.ProjectFaithBean>
            mAdapter?.setData(itemListData)
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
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
        multipleStatusView.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
