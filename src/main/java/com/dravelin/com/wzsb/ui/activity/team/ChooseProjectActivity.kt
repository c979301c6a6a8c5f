/*
 * Shows a searchable list of bookable projects and, when the launching screen allows it, a second
 * list of closable projects, each in a collapsible RecyclerView. The activity acts as the view for
 * ChooseProjectPresenter. Every search text change, the keyboard search action and start() call
 * getProject with the trimmed keywords. The presenter answers through setList, showError and the
 * loading callbacks. setList filters and sorts the bookable items, refreshes the adapters and
 * calls hasAllTransfer, while getCanCloseList marks bookable items whose ids match the given
 * project ids.
 */
package com.dravelin.com.wzsb.ui.activity.team

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.ChooseProjectContract
import com.dravelin.com.wzsb.mvp.model.bean.CommonBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.presenter.ChooseProjectPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.ui.adapter.ChooseProjectAdapter
import com.dravelin.com.wzsb.showToast
import kotlinx.android.synthetic.main.activity_team_subscribe_choose_project.*

/**
 * **描述:** 选择预约全部项目页面
 * */
class ChooseProjectActivity : BaseActivity(), ChooseProjectContract.View {

    // Attached in init as soon as the activity object is built, so presenter callbacks can reach
    // this view before any lifecycle method runs; onDestroy detaches it.
    private val mPresenter: ChooseProjectPresenter by lazy { ChooseProjectPresenter() }
    // Starts empty and is replaced, not mutated, by setList; the adapter receives each new list
    // through setData.
    private var itemList: ArrayList<CommonBean.ProjectItemBean> = arrayListOf()
    private val mVoAdapter: ChooseProjectAdapter by lazy { ChooseProjectAdapter(this, itemList, R.layout.item_choose_project) }
    private var closeItemList: ArrayList<CommonBean.ProjectItemBean> = arrayListOf()
    private val mCloseAdapter: ChooseProjectAdapter by lazy { ChooseProjectAdapter(this, closeItemList, R.layout.item_choose_project) }
    // Defaults to true; initData overwrites it from the showClose intent extra that the companion
    // start() puts in.
    private var showClose = true
    private var keyWords: String = ""

    init {
        mPresenter.attachView(this)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        textTitle.text = "预约管理"
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mVoAdapter.setIsClose(false)
        mRecyclerView.adapter = mVoAdapter

        // Each tap toggles the list between visible and gone, showing + when collapsed and - when
        // expanded.
        subscribeVoListShow.setOnClickListener {
            if (mRecyclerView.visibility == View.VISIBLE) {
                mRecyclerView.visibility = View.GONE
                subscribeVoListShow.text = "+"
            } else {
                mRecyclerView.visibility = View.VISIBLE
                subscribeVoListShow.text = "-"
            }
        }
        //如果展示可中止项目列表
        if (showClose) {
            subscribeCloseListLayout.visibility = View.VISIBLE
            mCloseRecyclerView.layoutManager = LinearLayoutManager(this)
            mCloseAdapter.setIsClose(true)
            mCloseRecyclerView.adapter = mCloseAdapter
            subscribeCloseListShow.setOnClickListener {
                if (mCloseRecyclerView.visibility == View.VISIBLE) {
                    mCloseRecyclerView.visibility = View.GONE
                    subscribeCloseListShow.text = "+"
                } else {
                    mCloseRecyclerView.visibility = View.VISIBLE
                    subscribeCloseListShow.text = "-"
                }
            }
        } else {
            subscribeCloseListLayout.visibility = View.GONE
            mCloseRecyclerView.visibility = View.GONE
        }
        search_project_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit reloads from the presenter with the trimmed text, so an edit that
                // only adds spaces still sends a request with unchanged keywords.
                keyWords = search_project_et.text.toString().trim()
                mPresenter.getProject(keyWords)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        search_project_et.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                // apply runs its block on the Unit returned by closeSoftKeyboard, so the keyboard
                // is hidden first and the search runs afterwards.
                EditorInfo.IME_ACTION_SEARCH ->
                    //隐藏软键盘
                    closeSoftKeyboard().apply {
                        //获得输入的信息
                        keyWords = search_project_et.text.toString().trim()
                        mPresenter.getProject(keyWords)
                    }
                else -> {
                }
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            false
        }
        mLayoutStatusView = multipleStatusView
    }

    override fun initData() {
        showClose = intent.getBooleanExtra("showClose", true)
    }

    override fun start() {
        mPresenter.getProject(keyWords)
    }

    override fun layoutId(): Int = R.layout.activity_team_subscribe_choose_project

    override fun getCanCloseList(list: List<TeamBean.PrintDataBean>) {
        // An empty list returns early and leaves earlier satisfyColor marks in place. Otherwise
        // every item is reset to 0 and set to 1 when any entry's projectId equals its id. For
        // example, items with ids 1 and 2 checked against project ids [2] end up as 0 and 1.
        if (list.isEmpty()) return
        itemList.forEach { item ->
            item.satisfyColor = 0
            list.forEach { data ->
                if (data.projectId == item.id) {
                    item.satisfyColor = 1
                }
            }
        }
        mVoAdapter.setData(itemList)
    }

    override fun closeSoftKeyboard() {
        closeKeyBord(search_project_et, applicationContext)
    }

    override fun setList(bean: CommonBean.ProjectListBeam) {
        // The empty view is shown only when both lists are empty, and processing still continues
        // below.
        if (bean.projectVO.isEmpty() && bean.projectClose.isEmpty()) {
            multipleStatusView.showEmpty()
        }
        val list = arrayListOf<CommonBean.ProjectItemBean>()
        bean.projectVO.forEach {
            // Projects whose id is already in Constants.insertBookBean.projectId are left out of
            // the bookable list.
            if (!Constants.insertBookBean.projectId.contains(it.id)) {
                list.add(it)
            }
        }
        // sortBy orders ascending by isClose and is stable, so items with equal keys keep the
        // order in which they arrived.
        if (list.size > 1)
            list.sortBy {
                it.isClose
            }
        itemList = list
        mVoAdapter.setData(itemList)
        if (showClose) {
            // The closable list is only stored and shown when showClose is set; otherwise
            // closeItemList keeps its previous value.
            closeItemList = bean.projectClose as ArrayList<CommonBean.ProjectItemBean>
            mCloseAdapter.setData(closeItemList)
        }
        // Called after every load, including one where both lists are empty.
        mPresenter.hasAllTransfer()
    }

    companion object {
        fun start(activity: Activity, showClose: Boolean) {
            val intent = Intent(activity, ChooseProjectActivity::class.java)
            intent.putExtra("showClose", showClose)
            activity.startActivity(intent)
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(this, errorMsg)
        // NETWORK_ERROR switches to the no-network view and any other code to the generic error
        // view; the toast is shown in both cases.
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
        // Hiding the loading state always switches the status view to its content, even right
        // after showEmpty.
        multipleStatusView.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only request code 100 with RESULT_OK and a non-null Intent reloads the list with the
            // current keywords; any other result is ignored.
            requestCode == 100 && resultCode == Activity.RESULT_OK -> {
                if (data != null) {
                    start()
                }
            }
        }
    }
}
