/*
 * Shows the message list page by page and, in a two-pane layout, can reveal the detail pane.
 * MsgPresenter is attached when the fragment is constructed and detached in onDestroy. lazyLoad
 * asks it for the first page, and it calls back into setList, showError, showLoading and
 * dismissLoading. setList hands each page to the adapter, advances page and sets loadingMore,
 * which decides whether the scroll listener may fetch the next page.
 */
package com.dravelin.com.wzsb.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseFragment
import com.dravelin.com.wzsb.mvp.contract.MsgContract
import com.dravelin.com.wzsb.mvp.model.bean.MsgItemBean
import com.dravelin.com.wzsb.mvp.model.bean.MsgListBean
import com.dravelin.com.wzsb.mvp.presenter.MsgPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.adapter.MsgAdapter
import kotlinx.android.synthetic.main.fragment_msg.*

class MsgFragment : BaseFragment(), MsgContract.View {

    // Tells the adapter about two-pane mode by checking whether the activity has the detail frame;
    // it runs in onActivityCreated, after the activity's views exist.
    private fun setIsShowTwo(){
        if (activity?.findViewById<FrameLayout>(R.id.msgDetailFrameLayout) != null){
            mAdapter?.setShowTwoPane(true)
        }else{
            mAdapter?.setShowTwoPane(false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setIsShowTwo()
    }

    private val mPresenter by lazy { MsgPresenter() }

    private var page = 1

    //每页数量
    private var count = 20

    //是否加载更多
    private var loadingMore = false

    //数据 for adapter
    private var itemListData = ArrayList<MsgItemBean>()

    // Stays null if it is first read while no activity is attached, and every use of it is
    // null-safe.
    private val mAdapter: MsgAdapter? by lazy {
        activity?.let { MsgAdapter(it, itemListData, R.layout.item_msg) }
    }

    init {
        mPresenter.attachView(this)
    }

    companion object {
        fun start(): MsgFragment {
            val fragment = MsgFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        textTitle.text = "消息"
        setMLayoutStatusView(multipleStatusView)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.adapter = mAdapter
        mAdapter?.setBaseView(this)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs on each scroll-state change, and the next page is fetched only when the
                // last item is visible and the previous reply allowed more.
                val totalItemCount = mRecyclerView.layoutManager!!.itemCount
                val lastVisibleItem = (mRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // 判断是否滚动到底部、是否有加载更多
                // loadingMore is cleared until the reply, so each page is requested once.
                if (loadingMore && lastVisibleItem == totalItemCount - 1) {
                    //加载更多功能的代码
                    loadingMore = false
                    mPresenter.getList(count = count, page = page)
                }
            }
        })
    }

    override fun lazyLoad() {
        mPresenter.getList(count = count, page = page)
    }

    override fun showRightLayout() {
        if (activity?.findViewById<FrameLayout>(R.id.msgDetailFrameLayout) != null){
            // Makes the detail pane visible, and does nothing when the layout has no such frame.
            activity?.findViewById<FrameLayout>(R.id.msgDetailFrameLayout)!!.visibility = View.VISIBLE
        }
    }

    override fun setList(msgListBean: MsgListBean) {
        if (msgListBean.total == 0) {
            multipleStatusView.showEmpty()
        }
        // More pages remain while total exceeds what has been requested so far; with total 45 and
        // count 20 this is true after page 1 (45 > 20) and page 2 (45 > 40), and false after page
        // 3 (45 > 60).
        loadingMore = msgListBean.total > (count * page)
        itemListData = msgListBean.list as ArrayList<MsgItemBean>
        mAdapter?.addData(itemListData)
        // Incremented after each reply, so the next getList asks for the following page, and
        // showLoading stops covering the list once the first page is in.
        page++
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
        //只在加载第一页时显示加载状态
        if (page == 1) {
            multipleStatusView.showLoading()
        }
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_msg
    }

    override fun onDestroy() {
        //清理资源
        super.onDestroy()
        mPresenter.detachView()
    }
}
