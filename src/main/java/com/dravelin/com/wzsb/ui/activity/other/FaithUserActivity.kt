package com.dravelin.com.wzsb.ui.activity.other

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean
import com.dravelin.com.wzsb.ui.adapter.FaithUserAdapter
import kotlinx.android.synthetic.main.activity_faith_user.*

class FaithUserActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_faith_user
    }

    private lateinit var infoData: OtherBean.ProjectFaithBean
    private var itemListData: ArrayList<OtherBean.ProjectFaithBean.Faith> = ArrayList()
    // The lazy adapter takes whatever list itemListData refers to when it is first accessed, so
    // the reassignment in initData must happen before then, or the adapter keeps the empty initial
    // list.
    private val mAdapter by lazy {
        FaithUserAdapter(this, itemListData, R.layout.item_faith_user)
    }

    override fun initData() {
        // The unchecked cast throws if the "infoBean" extra is missing or is another type.
        infoData = intent.getSerializableExtra("infoBean") as OtherBean.ProjectFaithBean
        // The cast succeeds only when faithList is actually an ArrayList; another list type throws
        // here.
        itemListData = infoData.faithList as ArrayList<OtherBean.ProjectFaithBean.Faith>

    }

    override fun start() {
    }

    override fun initView() {
        textTitle.text = "失信人信息"

        //创建默认的线性LayoutManager
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        //创建并设置Adapter
        mRecyclerView.adapter = mAdapter

    }

    companion object {

        /**
         * The bean travels as a Serializable extra under "infoBean", the key initData reads back.
         */
        fun start(activity: Activity, bean: OtherBean.ProjectFaithBean) {
            val intent = Intent(activity, FaithUserActivity::class.java)
            intent.putExtra("infoBean", bean)
            activity.startActivity(intent)
        }
    }
}
