/*
 * Shows a list of close records loaded in one request, with no paging: lazyLoad asks the presenter
 * for it with argument 3, and each setList replaces the adapter's rows. Any LiveDataBus event on
 * Refresh_Close_Record marks the list stale, whatever value it carries, and the next onStart
 * reloads it. Every load shows the full-screen loading view, and dismissLoading or a non-empty
 * reply returns to content. The presenter is attached in the constructor and detached in
 * onDestroy.
 */
package com.dravelin.com.wzsb.ui.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseFragment
import com.dravelin.com.wzsb.mvp.contract.CloseListContract
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.presenter.CloseListPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.adapter.CloseListAdapter
import com.dravelin.com.wzsb.utils.LiveDataBus
import kotlinx.android.synthetic.main.fragment_recyler.*

class CloseFragment : BaseFragment(), CloseListContract.View {

    private val mPresenter by lazy { CloseListPresenter() }

    private val mAdapter by lazy {
        // Created on first access in initView; if the fragment has no activity then, it is null
        // and setList updates only the status view.
        activity?.let { CloseListAdapter(it, itemList, R.layout.item_close_apply) }
    }

    private var refreshLoad = false
    private var itemList = arrayListOf<ManagerBean.CloseListBean>()

    companion object {
        fun getInstance(): CloseFragment {
            val fragment = CloseFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_recyler

    override fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.adapter = mAdapter
        mLayoutStatusView = multipleStatusView
        initBus()
    }

    override fun lazyLoad() {
        mPresenter.requestList(3)
    }

    override fun onStart() {
        super.onStart()
        // One event makes one reload.
        if (refreshLoad) {
            refreshLoad = false
            lazyLoad()
        }
    }

    private fun initBus() {
        LiveDataBus.get()
                .with(Constants.Refresh_Close_Record, Int::class.java)
                .observeForever(refreshObserver)
    }

    // observeForever delivers events even while the fragment is stopped, so this only sets a flag;
    // unlike the observer in AuditFragment, it does not check the value.
    private val refreshObserver = Observer<Int> {
        refreshLoad = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initView, so the observer does not outlive the view.
        LiveDataBus.get().with(Constants.Refresh_Close_Record, Int::class.java).removeObserver(refreshObserver)
    }

    init {
        mPresenter.attachView(this)
    }

    override fun setList(list: List<ManagerBean.CloseListBean>) {
        // An empty reply shows the empty view and clears the adapter's earlier rows.
        if (list.isEmpty()) {
            mAdapter?.clearData(arrayListOf())
            mLayoutStatusView!!.showEmpty()
        } else {
            mLayoutStatusView!!.showContent()
            itemList = list as ArrayList<ManagerBean.CloseListBean>
            mAdapter?.clearData(itemList)
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
        if (errorCode == ErrorStatus.NETWORK_ERROR)
            mLayoutStatusView!!.showNoNetwork()
        else
            mLayoutStatusView!!.showError()
    }

    override fun showLoading() {
        mLayoutStatusView!!.showLoading()
    }

    override fun dismissLoading() {
        mLayoutStatusView!!.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

}
