/*
 * Lists the team's records for one status. The status arrives in the arguments, and the presenter,
 * attached at construction, loads the list in lazyLoad and reports back through setList and the
 * state methods. Other code asks for a refresh by posting a status on the Refresh_Record key of
 * LiveDataBus. The matching tab only marks itself stale and reloads at its next onStart.
 */
package com.dravelin.com.wzsb.ui.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseFragment
import com.dravelin.com.wzsb.mvp.contract.RecordContract
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.presenter.RecordPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.adapter.RecordAdapter
import com.dravelin.com.wzsb.utils.LiveDataBus
import kotlinx.android.synthetic.main.fragment_recyler.*

/**
 * 申请记录: the team's records of one status (a tab of RecordActivity).
 */
class RecordFragment : BaseFragment(), RecordContract.View {

    private val mPresenter by lazy { RecordPresenter() }

    private val mAdapter by lazy {
        // Given itemList, the fragment's own list. Because this is lazy, itemList, declared below,
        // is already set by the time it runs.
        activity?.let { RecordAdapter(it, itemList, R.layout.item_team_record) }
    }

    private var itemList = arrayListOf<TeamBean.RecordItemBean>()

    // 1 when the argument is missing.
    private val status: Int get() = arguments!!.getInt("status", 1)
    private var refreshLoad = false

    companion object {
        fun getInstance(status: Int): RecordFragment {
            val fragment = RecordFragment()
            fragment.arguments = Bundle()
            // Kept in the arguments like AuditFragment's apiType.
            fragment.arguments!!.putInt("status", status)
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_recyler

    override fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.adapter = mAdapter
        mLayoutStatusView = multipleStatusView
        // Each view creation adds the observer again, and onDestroyView removes it.
        initBus()
    }

    override fun lazyLoad() {
        mPresenter.getList(status)
    }

    override fun onStart() {
        super.onStart()
        if (refreshLoad) {
            // The flag is cleared before the reload, so one post causes one reload. For example,
            // posting 2 while the status-2 tab is hidden reloads that tab when it starts again,
            // and a status-1 tab ignores the post.
            refreshLoad = false
            lazyLoad()
        }
    }

    private fun initBus() {
        // A post of this tab's status marks the list stale; it reloads on the next onStart.
        LiveDataBus.get()
                .with(Constants.Refresh_Record, Int::class.java)
                .observeForever(refreshObserver)
    }

    // observeForever delivers regardless of lifecycle, so posts arrive while the tab is stopped.
    // LiveData also hands a new observer the key's last value, so a matching earlier post marks
    // this tab too.
    private val refreshObserver = Observer<Int> { t ->
        if (t != null && t == status) {
            refreshLoad = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removal needs the same observer instance that initBus added, which is why it is kept in
        // a field.
        LiveDataBus.get().with(Constants.Refresh_Record, Int::class.java).removeObserver(refreshObserver)
    }

    init {
        mPresenter.attachView(this)
    }

    override fun setList(list: List<TeamBean.RecordItemBean>) {
        // A new list each time: the adapter clears its own list before adding.
        mAdapter?.setData(ArrayList(list))
        if (list.isEmpty()) {
            // mLayoutStatusView is set in initView, so these calls need the view to be set up
            // first.
            mLayoutStatusView!!.showEmpty()
        } else {
            mLayoutStatusView!!.showContent()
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
