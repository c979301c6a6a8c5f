/*
 * Shows a management screen as six tabbed pages whose titles carry counts fetched by
 * AuditParentPresenter. The presenter is attached at construction, and start() asks it for the
 * counts. setNumber() then builds the titles and binds the ViewPager, so no tabs appear until
 * counts arrive. A forever-observer on the Refresh_Record bus flags a reload, and onStart()
 * performs it by calling start() again.
 */
package com.dravelin.com.wzsb.ui.activity.manage

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v4.app.Fragment
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.base.BaseFragmentAdapter
import com.dravelin.com.wzsb.mvp.contract.AuditParentContract
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.presenter.AuditParentPresenter
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.fragment.AuditFragment
import com.dravelin.com.wzsb.ui.fragment.CloseFragment
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.LiveDataBus
import kotlinx.android.synthetic.main.activity_manage_audit.*

class AuditActivity : BaseActivity(), AuditParentContract.View {

    // Set by refreshObserver when any Refresh_Record value arrives and never reset here, so every
    // later onStart refetches the counts.
    private var refreshLoad = false
    private val customDialog by lazy { CustomDialog(this) }

    private val mPresenter by lazy {
        AuditParentPresenter()
    }

    // Attaching during construction, before any lifecycle callback, means the presenter already
    // has its view when start() first requests counts.
    init {
        mPresenter.attachView(this)
    }

    /*更换tab标签*/
    private var mTabTitleList = ArrayList<String>()

    // Kept in the same order as the titles built in setNumber, because both lists go together to
    // BaseFragmentAdapter. For example, index 3 is CloseFragment, beside the fourth title.
    private val mFragmentList = ArrayList<Fragment>()

    override fun initData() {
        mFragmentList.add(AuditFragment.getInstance(1))
        mFragmentList.add(AuditFragment.getInstance(2))
        mFragmentList.add(AuditFragment.getInstance(7))
        mFragmentList.add(CloseFragment.getInstance())
        mFragmentList.add(AuditFragment.getInstance(5))
        mFragmentList.add(AuditFragment.getInstance(4))
    }

    override fun initView() {
        textTitle.text = "预约管理"
        // observeForever is not bound to the lifecycle, so onDestroy must remove this observer, or
        // the bus keeps a reference to the finished activity.
        LiveDataBus.get().with(Constants.Refresh_Record, Int::class.java)
            .observeForever(refreshObserver)
    }

    private val refreshObserver = object : Observer<Int> {
        // The posted value is ignored; any change only marks that the counts need refetching.
        override fun onChanged(integer: Int?) {
            refreshLoad = true
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads the counts when the screen returns after a refresh event, such as the ones
        // AuditBackActivity posts before it finishes.
        if (refreshLoad) start()
    }

    override fun start() {
        mPresenter.getCount()
    }

    private fun setTabInfo() {
        mViewPager.adapter =
            BaseFragmentAdapter(supportFragmentManager, mFragmentList, mTabTitleList)
        // With six pages, a limit of five keeps every page alive whichever tab is selected.
        mViewPager.offscreenPageLimit = 5
        mTabLayout.setupWithViewPager(mViewPager)
    }

    companion object {
        // 跳转方法
        fun start(activity: Activity) {
            val intent = Intent(activity, AuditActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
        }
    }

    override fun setNumber(numberBean: ManagerBean.ApplyListCountBean) {
        // A fresh list is built on each call so the adapter created in setTabInfo gets its own
        // titles; the fifth title shows no count.
        mTabTitleList = ArrayList()
        mTabTitleList.add("待安排(${numberBean.dsh})")
        mTabTitleList.add("待移交(${numberBean.dyj})")
        mTabTitleList.add("待确认(${numberBean.dqm})")
        mTabTitleList.add("关闭项目(${numberBean.dgb})")
        mTabTitleList.add("已完成")
        mTabTitleList.add("已逾期(${numberBean.yyq})")
        // Each count update installs a new adapter and rebinds the TabLayout to the ViewPager.
        setTabInfo()
    }

    override fun showError(errorMsg: String, errorCode: Int) {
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
        LiveDataBus.get().with(Constants.Refresh_Record, Int::class.java).removeObserver(refreshObserver)
        mPresenter.detachView()
    }

    override fun layoutId(): Int = R.layout.activity_manage_audit
}
