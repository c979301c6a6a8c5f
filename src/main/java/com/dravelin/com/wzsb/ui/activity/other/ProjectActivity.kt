/*
 * Shows one project's details as four tabbed pages, each built from the project ID that the
 * launching intent carries. initData fills two parallel lists of titles and fragments, and
 * setTabInfo hands both to the ViewPager adapter and links the TabLayout to it. The lists must be
 * filled before setTabInfo builds the adapter.
 */
package com.dravelin.com.wzsb.ui.activity.other

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.base.BaseFragmentAdapter
import com.dravelin.com.wzsb.ui.fragment.ProjectBaseInfoFragment
import com.dravelin.com.wzsb.ui.fragment.ProjectFaithFragment
import com.dravelin.com.wzsb.ui.fragment.ProjectResourceFragment
import com.dravelin.com.wzsb.ui.fragment.ProjectSubscribeFragment
import kotlinx.android.synthetic.main.activity_other_project.*

class ProjectActivity : BaseActivity() {

    // Titles pair with mFragmentList by index, so both lists must keep the same length and order.
    private val mTabTitleList = ArrayList<String>()
    private val mFragmentList = ArrayList<Fragment>()

    override fun initData() {
        // If the extra is absent this is null, and that null is passed to all four fragments.
        val mProjectID = intent.getStringExtra("ProjectID")
        mTabTitleList.add("物资信息")
        mTabTitleList.add("基本信息")
        mTabTitleList.add("预约信息")
        mTabTitleList.add("失信信息")
        mFragmentList.add(ProjectResourceFragment.getInstance(mProjectID))
        mFragmentList.add(ProjectBaseInfoFragment.getInstance(mProjectID))
        mFragmentList.add(ProjectSubscribeFragment.getInstance(mProjectID))
        mFragmentList.add(ProjectFaithFragment.getInstance(mProjectID))
    }

    override fun initView() {
        textTitle.text = "项目信息"
    }

    override fun start() {
        setTabInfo()
    }

    private fun setTabInfo() {
        mViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, mFragmentList, mTabTitleList)
        // With four pages, a limit of 3 keeps every page alive off screen, so switching tabs never
        // rebuilds a fragment.
        mViewPager.offscreenPageLimit = 3
        // The tabs are built from the adapter, so this must come after the adapter is assigned.
        mTabLayout.setupWithViewPager(mViewPager)
    }

    override fun layoutId(): Int = R.layout.activity_other_project

    companion object {
        /**
         * Stores the id under "ProjectID", the key initData reads.
         */
        fun start(activity: Activity, id: String) {
            val intent = Intent(activity, ProjectActivity::class.java)
            intent.putExtra("ProjectID", id)
            activity.startActivity(intent)
        }
    }
}
