/*
 * Shows one paged list of apply items for the apiType kept in the arguments, loading count rows
 * per request through a presenter that reports back through setList, showError and the loading
 * hooks. A scroll listener asks for the next page while hasMore is set, and setList recomputes
 * hasMore from the reply's total and advances page. A LiveDataBus event carrying the same apiType
 * marks the list stale, and the next onStart reloads it from page 1. The presenter is attached in
 * the constructor and detached in onDestroy.
 */
package com.dravelin.com.wzsb.ui.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseFragment
import com.dravelin.com.wzsb.mvp.contract.AuditContract
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.presenter.AuditPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.adapter.AuditAdapter
import com.dravelin.com.wzsb.utils.LiveDataBus
import kotlinx.android.synthetic.main.fragment_recyler.*

class AuditFragment : BaseFragment(), AuditContract.View {
    private val mPresenter by lazy { AuditPresenter() }

    // Built on first use in initView, from the itemList object of that moment; later pages reach
    // the adapter through clearData and addData, not through this field.
    private val mAdapter by lazy {
        activity?.let { AuditAdapter(it, itemList, R.layout.item_audit) }
    }

    private var itemList: ArrayList<ManagerBean.ApplyListBean.ApplyItemBean> = arrayListOf()

    private val apiType: Int get() = arguments!!.getInt("apiType", 1)
    private var search = ""
    private var count = 10   // 记录数量
    private var page = 1    // 页数
    private var hasMore = false   //是否有更多
    private var refreshLoad = false

    companion object {
        fun getInstance(type: Int): AuditFragment {
            val fragment = AuditFragment()
            fragment.arguments = Bundle()
            // apiType is kept in the arguments, so a fragment recreated by the system keeps it.
            fragment.arguments!!.putInt("apiType", type)
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_recyler

    override fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = mRecyclerView.layoutManager!!.itemCount
                val lastVisibleItem = (mRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Fires on every scroll-state change while the last row is visible; hasMore is
                // cleared until the reply, so each page is requested once.
                if (hasMore) {
                    if (lastVisibleItem == totalItemCount - 1) {
                        hasMore = false
                        mPresenter.requestList(search, apiType, count, page)
                    }
                }
            }
        })
        mLayoutStatusView = multipleStatusView
        initBus()
    }

    override fun lazyLoad() {
        mPresenter.requestList(search, apiType, count, page)
    }

    // page is reset before lazyLoad so the reply counts as page 1 and replaces the rows instead of
    // appending them.
    override fun onStart() {
        super.onStart()
        if (refreshLoad) {
            refreshLoad = false
            page = 1
            lazyLoad()
        }
    }

    private fun initBus() {
        LiveDataBus.get()
                .with(Constants.Refresh_Record, Int::class.java)
                .observeForever(refreshObserver)
    }

    // observeForever delivers events even while the fragment is stopped, so this only sets a flag
    // and the reload waits for onStart.
    private val refreshObserver = Observer<Int> { t ->
        if (t != null && t == apiType) {
            refreshLoad = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initView, so the observer does not outlive the view.
        LiveDataBus.get().with(Constants.Refresh_Record, Int::class.java).removeObserver(refreshObserver)
    }

    init {
        mPresenter.attachView(this)
    }

    override fun setList(listBean: ManagerBean.ApplyListBean) {
        if (listBean.total == 0) {
            mLayoutStatusView!!.showEmpty()
            return
        }
        // Checked before page moves on: with total 25 and count 10, page 1 gives 25 > 10, page 2
        // gives 25 > 20, page 3 gives 25 > 30, which is false, so scrolling stops requesting.
        hasMore = listBean.total > count * page
        // Page 1 replaces the adapter's rows and any later page is appended; either way page then
        // names the next page to request.
        if (page == 1) {
            page++
            itemList = listBean.list as ArrayList<ManagerBean.ApplyListBean.ApplyItemBean>
            mAdapter?.clearData(itemList)
        } else {
            page++
            itemList = listBean.list as ArrayList<ManagerBean.ApplyListBean.ApplyItemBean>
            mAdapter?.addData(itemList)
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
        // Later pages load below the rows already shown, without switching to the full-screen
        // loading view.
        if (page == 1) {
            mLayoutStatusView!!.showLoading()
        }
    }

    override fun dismissLoading() {
        mLayoutStatusView!!.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
