/*
 * Shows the signed-in user's header and a searchable project list that is split into two
 * collapsible RecyclerViews, one for projects with status 2 and one for all others. The presenter
 * is attached in the constructor and detached in onDestroy. Between those points, start, every
 * search-box edit, the keyboard search key and pull-to-refresh all call getProject with the
 * trimmed keyWords, and results come back through setList or showError. setList, showError and
 * dismissLoading each end the refresh spinner through setRefresh(false).
 */
package com.dravelin.com.wzsb.ui.activity.other

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.glide.ImageLoaderUtils
import com.dravelin.com.wzsb.mvp.contract.OtherContract
import com.dravelin.com.wzsb.mvp.model.LoginModel
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean
import com.dravelin.com.wzsb.mvp.model.bean.strToImageBean
import com.dravelin.com.wzsb.mvp.presenter.OtherPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.activity.MsgActivity
import com.dravelin.com.wzsb.ui.activity.UserInfoActivity
import com.dravelin.com.wzsb.ui.adapter.OtherAdapter
import kotlinx.android.synthetic.main.activity_other.*

class OtherActivity : BaseActivity(), OtherContract.View {


    // Holds the last value passed to setRefresh and is written only there.
    private var mIsRequestDataRefresh: Boolean = false
    //P层实例化
    private val mPresenter by lazy { OtherPresenter() }
    // Re-reads the header from Constants.userBean every time the screen becomes visible, so
    // changes made on the message or user-info screens show when the user returns.
    override fun onStart() {
        super.onStart()
        initInfo()
    }
    @SuppressLint("SetTextI18n")
    private fun initInfo() {
        // Counts above 99 show as "∞". A negative count is reset to 0 in the shared
        // Constants.userBean itself before display, so -3 is stored and shown as 0.
        if (Constants.userBean.messageCount > 99){
            msgNum.text = "∞"
        }else{
            if(Constants.userBean.messageCount < 0){
                Constants.userBean.messageCount = 0
            }
            msgNum.text = Constants.userBean.messageCount.toString()
        }
        userName.text = Constants.userBean.name
        // The avatar loads only when the string is non-empty and strToImageBean returns a bean.
        // Otherwise userAvatar keeps whatever it already shows.
        if(!TextUtils.isEmpty(Constants.userBean.avatar)){
            val bean = strToImageBean(Constants.userBean.avatar)
            if(bean != null){
                ImageLoaderUtils.loadAvatar(this, bean.uri, R.mipmap.qta,userAvatar)
            }
        }
    }
    companion object {
        @SuppressLint("InlinedApi")
        fun start(activity: Activity) {
            // Launches with a plain Intent and no extras, so the screen gets all its data from
            // Constants and the presenter.
            activity.startActivity(Intent(activity, OtherActivity::class.java))
        }
    }
    //设置列表数据
    private var itemOtherListData = ArrayList<OtherBean.ProjectListBean.ProjectItemBean>()
    //Other类型数据适配器
    private val mOtherAdapter by lazy { OtherAdapter(this, itemOtherListData ,R.layout.item_other_project) }
        //设置列表数据
    private var itemCloseListData = ArrayList<OtherBean.ProjectListBean.ProjectItemBean>()
    //Close类型数据适配器
    private val mCloseAdapter by lazy { OtherAdapter(this, itemCloseListData , R.layout.item_other_project) }
    //关键字查询
    private var keyWords = ""
    // Runs during construction, so the presenter has its view before any lifecycle callback can
    // trigger getProject.
    init {
        mPresenter.attachView(this)
    }
    override fun layoutId(): Int {
        return R.layout.activity_other
    }

    override fun initView() {
        textTitle.text = "项目管理员"
        imageLeft.visibility = View.INVISIBLE
        initInfo()
        imageRightLayout.setOnClickListener {
            MsgActivity.start(this)
        }
        updateUserBtn.setOnClickListener {
            UserInfoActivity.start(this)
        }

        outLoginBtn.setOnClickListener {
            LoginModel().logout(this)
        }
        // The button text tracks the list state: "+" when the list is collapsed and "-" when it is
        // expanded.
        otherVoListShow.setOnClickListener {

            if(mOtherRecyclerView.visibility == View.VISIBLE){
                mOtherRecyclerView.visibility = View.GONE
                otherVoListShow.text =  "+"
            }else{
                mOtherRecyclerView.visibility = View.VISIBLE
                otherVoListShow.text =  "-"
            }
        }

        mOtherRecyclerView.layoutManager = LinearLayoutManager(this)
        mOtherRecyclerView.adapter = mOtherAdapter
        closeVoListShow.setOnClickListener {

            if(mCloseRecyclerView.visibility == View.VISIBLE){
                mCloseRecyclerView.visibility = View.GONE
                closeVoListShow.text = "+"
            }else{
                mCloseRecyclerView.visibility = View.VISIBLE
                closeVoListShow.text = "-"
            }
        }
        mCloseRecyclerView.layoutManager = LinearLayoutManager(this)
        mCloseRecyclerView.adapter = mCloseAdapter

        //输入框变化监听
        head_search_et.addTextChangedListener(object : TextWatcher{
            // Fires after every edit, so each keystroke sends a new getProject request with the
            // trimmed text, even when the keyboard search key is never pressed.
            override fun afterTextChanged(s: Editable?) {
                //去掉前后空格获取内容
                keyWords = head_search_et.text.toString().trim()
                mPresenter.getProject(keyWords)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //软键盘搜索键监听
        head_search_et.setOnEditorActionListener{ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //关闭软键盘
                closeSoftKeyboard()
                //去掉前后空格获取内容
                keyWords = head_search_et.text.toString().trim()

                mPresenter.getProject(keyWords)
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search.
            false
        }

        // Hands the status view to the base class, which presumably uses it for loading and empty
        // states.
        mLayoutStatusView = multipleStatusView
        trySetupSwipeRefresh()
    }

    /**
     * 尝试去设置下拉刷新
     */
    private fun trySetupSwipeRefresh() {
        // The layout may not contain a refresh view, so the listener is only set when
        // mRefreshLayout exists.
        if (mRefreshLayout != null) {
            mRefreshLayout.setColorSchemeResources(R.color.refresh_progress_3, R.color.refresh_progress_2, R.color.refresh_progress_1)
            mRefreshLayout.setOnRefreshListener {
                //设置联网进度展示
                this@OtherActivity.setRefresh(true)
                //联网获取数据
                mPresenter.getProject(keyWords)
            }
        }
    }
    /**
     * 设置刷新状态
     */
    private fun setRefresh(refresh: Boolean) {
        //控件为空则直接返回
        if (mRefreshLayout == null) {
            return
        }
        mIsRequestDataRefresh = refresh

        // When refresh is false, the spinner stays visible for another second before it is hidden.
        // The delayed block checks mRefreshLayout again before touching it.
        if (!mIsRequestDataRefresh) {
            mIsRequestDataRefresh = false
            mRefreshLayout.postDelayed({ if (mRefreshLayout != null) mRefreshLayout.isRefreshing = false }, 1000)
        } else {
            mRefreshLayout.isRefreshing = true
        }
    }
    override fun initData() {
    }
    //数据初始化
    override fun start() {
        // The first load uses keyWords, which is still empty at this point.
        mPresenter.getProject(keyWords)
    }
    @SuppressLint("SetTextI18n")
    override fun setList(bean: OtherBean.ProjectListBean) {
        // An empty result shows the empty state, but execution continues so both adapters are
        // still cleared below.
        if(bean.list.isEmpty()){
            multipleStatusView.showEmpty()
        }
        // Fresh lists are built on every result and passed to the adapters through setData. The
        // lists given to the adapters at construction are therefore not the ones filled here.
        itemOtherListData = ArrayList()
        itemCloseListData = ArrayList()
        //将一个列表的数据按照条件分到两个列表中
        for (project in bean.list){
            // For example, projects with statuses 1, 2 and 0 put the status-2 project in the
            // closed list and the other two in the other list.
            if(project.status == 2){
                itemCloseListData.add(project)
            }else{
                itemOtherListData.add(project)
            }
        }
        mOtherAdapter.setData(itemOtherListData)
        mCloseAdapter.setData(itemCloseListData)
        setRefresh(false)
    }
    override fun showError(errorMsg: String, errorCode: Int) {
        setRefresh(false)
        showToast(this, errorMsg)
        // NETWORK_ERROR shows the no-network view, and any other code shows the generic error
        // view. The toast is shown in both cases.
        if(errorCode == ErrorStatus.NETWORK_ERROR){
            multipleStatusView?.showNoNetwork()
        }else{
            multipleStatusView?.showError()
        }
    }
    //实现view层中的自动关闭软键盘
    override fun closeSoftKeyboard(){
        closeKeyBord(head_search_et, applicationContext)
    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }
    override fun dismissLoading() {
        setRefresh(false)
        multipleStatusView.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so that callbacks arriving after destruction no longer reach this
        // activity's views.
        mPresenter.detachView()
    }
}
