/*
 * Shows the user's request records in six tabs, each a RecordFragment for one status code.
 * initData builds the fragments, start asks the presenter for counts, and setNumber turns those
 * counts into tab titles before binding the pager and tab bar. A forever observer on
 * Refresh_Record sets a flag, so the counts are fetched again on each later onStart. onDestroy
 * removes the observer and detaches the presenter.
 */
package com.dravelin.com.wzsb.ui.activity.team

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v4.app.Fragment
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.base.BaseFragmentAdapter
import com.dravelin.com.wzsb.mvp.contract.RecordParentContract
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.presenter.RecordParentPresenter
import com.dravelin.com.wzsb.ui.fragment.RecordFragment
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.LiveDataBus
import kotlinx.android.synthetic.main.activity_team_record.*

class RecordActivity : BaseActivity(), RecordParentContract.View {
    private val customDialog: CustomDialog by lazy { CustomDialog(this) }
    private val mPresenter: RecordParentPresenter by lazy { RecordParentPresenter() }
    // Replaced on every setNumber call; its order must match mFragmentList, because the adapter
    // pairs titles and pages by index.
    private var mTabTitleList = ArrayList<String>()
    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    // Never reset after the bus first fires, so every later onStart fetches the counts again.
    private var refreshLoad = false
    init {
        mPresenter.attachView(this)
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, RecordActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun initData() {
        mFragmentList.add(RecordFragment.getInstance(1))//1:待安排
        mFragmentList.add(RecordFragment.getInstance(2))//2:待移交
        mFragmentList.add(RecordFragment.getInstance(3))//3:已驳回
        mFragmentList.add(RecordFragment.getInstance(4))//4:已逾期
        // Code 6 comes before 5, so the fifth tab is status 6 and the last is status 5;
        // setNumber's titles follow the same order.
        mFragmentList.add(RecordFragment.getInstance(6))//6:待确认
        mFragmentList.add(RecordFragment.getInstance(5))//5:已完成
    }

    override fun initView() {
        textTitle.text = "申请记录"

        // observeForever has no lifecycle owner, so onDestroy removes this observer.
        LiveDataBus.get().with(Constants.Refresh_Record, Int::class.java).observeForever(refreshObserver)
    }

    // Only sets the flag. The reload waits for onStart, so it runs when this screen is visible
    // again.
    private val refreshObserver = Observer<Int> {
        refreshLoad=true
    }

    override fun onStart() {
        super.onStart()
        if (refreshLoad) {
            start()
        }
    }

    override fun start() {
        mPresenter.getCount()
    }

    override fun layoutId(): Int = R.layout.activity_team_record

    private fun setTabInfo() {
        // A new adapter is built each time counts arrive, which rebuilds the tabs with fresh
        // titles.
        mViewPager!!.adapter = BaseFragmentAdapter(supportFragmentManager, mFragmentList, mTabTitleList)
        // With six pages, a limit of 5 keeps every other page alive, so switching tabs does not
        // recreate fragments.
        mViewPager.offscreenPageLimit = 5
        mTabLayout.setupWithViewPager(mViewPager)
    }

    override fun setNumber(numberBean: TeamBean.ApplyListCountBean) {
        mTabTitleList = ArrayList()
        mTabTitleList.add("待安排(${numberBean.dsh})")
        mTabTitleList.add("待移交(${numberBean.dyj})")
        mTabTitleList.add("已驳回(${numberBean.ybh})")
        mTabTitleList.add("已逾期(${numberBean.yyq})")
        mTabTitleList.add("待确认(${numberBean.dqm})")
        // The last tab shows no count.
        mTabTitleList.add("已完成")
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
        // The same observer instance must be removed here, or the bus would keep a reference to
        // this destroyed activity.
        LiveDataBus.get().with(Constants.Refresh_Record, Int::class.java).removeObserver(refreshObserver)
        mPresenter.detachView()
    }

}
