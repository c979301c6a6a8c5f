/*
 * Shows the detail of one application, identified by an id passed in the launching intent. The
 * presenter is attached when the activity is constructed and detached in onDestroy. start() asks
 * it for the detail, and it answers through showLoading, dismissLoading, showSuccess or showError.
 * showSuccess stores the result and fills the header views from it, then groups the materials by
 * project for the list adapter.
 */
package com.dravelin.com.wzsb.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.classic.common.MultipleStatusView
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.DetailContract
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.presenter.DetailPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.adapter.DetailAdapter
import com.dravelin.com.wzsb.utils.MapUtil

class DetailActivity : BaseActivity(), DetailContract.View {

    /**
     * Empty until initData reads it from the intent, so start() must run after initData or the
     * request goes out with an empty id.
     */
    private var applyId: String = ""

    private val mPresenter by lazy { DetailPresenter() }

    /**
     * The same list instance is handed to mAdapter, so the adapter reads from this list.
     */
    private var itemListData = arrayListOf<TeamBean.DetailAdapterList>()

    /**
     * Set only in showSuccess; setBaseInfo reads it, so it must not run before a result arrives.
     */
    private lateinit var infoData: TeamBean.DetailBean

    private val mAdapter: DetailAdapter by lazy { DetailAdapter(this, itemListData, R.layout.item_team_record_project) }

    init {
        mPresenter.attachView(this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_team_record_detail
    }

    override fun initData() {
        // Expects the String extra written by the companion start().
        applyId = intent.getSerializableExtra("applyId") as String
    }

    override fun initView() {
        findViewById<TextView>(R.id.textTitle).text = "详情"

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
    }

    override fun start() {
        // The result comes back asynchronously through showSuccess or showError.
        mPresenter.getDetail(applyId)
    }

    /**
     * Fills the header views from the first apply entry and returns early when there is none. Only
     * statuses 1 and 3 hide the transfer-code row, and any status not listed leaves the status
     * text as the layout set it.
     */
    private fun setBaseInfo() {
        if (infoData.apply.isEmpty()) return
        val applyInfo = infoData.apply[0]
        when (applyInfo.status) {
            1 -> {
                findViewById<TextView>(R.id.detailStatus).text = " 待安排"
                findViewById<LinearLayout>(R.id.detailCodeLayout).visibility = View.GONE
            }
            2 -> findViewById<TextView>(R.id.detailStatus).text = " 已确认待移交"
            3 -> {
                findViewById<TextView>(R.id.detailStatus).text = " 已驳回"
                findViewById<LinearLayout>(R.id.detailCodeLayout).visibility = View.GONE
            }
            4 -> findViewById<TextView>(R.id.detailStatus).text = " 已逾期"
            5 -> findViewById<TextView>(R.id.detailStatus).text = " 已完成"
            6 -> findViewById<TextView>(R.id.detailStatus).text = " 待确认"
            7 -> findViewById<TextView>(R.id.detailStatus).text = " 待确认"
            11 -> findViewById<TextView>(R.id.detailStatus).text = " 待移交"
        }

        // Passes the status on so the adapter can render the rows to match it.
        mAdapter.setStatus(applyInfo.status)

        findViewById<TextView>(R.id.detailNumber).text = applyInfo.number

        // A coordinated date and time, when both are present, replace the booked ones and get the
        // theme colour. Both date strings must hold at least ten characters, because substring
        // keeps the first ten.
        if (!TextUtils.isEmpty(applyInfo.changesDate) && !TextUtils.isEmpty(applyInfo.changeTime)) {
            findViewById<TextView>(R.id.detailBookDateTimeTxt).text = "协调时间:"
            findViewById<TextView>(R.id.detailBookDateTime).text = "${applyInfo.changesDate.substring(0, 10)} ${applyInfo.changeTime}"
            findViewById<TextView>(R.id.detailBookDateTime).setTextColor(resources.getColor(R.color.app_color_theme_1))
        } else {
            findViewById<TextView>(R.id.detailBookDateTimeTxt).text = "预约时间:"
            findViewById<TextView>(R.id.detailBookDateTime).text = "${applyInfo.bookDate.substring(0, 10)} ${applyInfo.bookTime}"
            findViewById<TextView>(R.id.detailBookDateTime).setTextColor(resources.getColor(android.R.color.tertiary_text_light))
        }

        // Joins every project name with the separator, so entries named A and B give "A、B".
        // Because of the early return the list is never empty, so the text is never null.
        var projectNames: String? = null
        infoData.apply.forEach {
            projectNames = if (projectNames != null) {
                "$projectNames、${it.projectName}"
            } else {
                it.projectName
            }
        }
        findViewById<TextView>(R.id.detailProjectNames).text = projectNames

        // The warehouse is shown only past status 1 and only when a name exists. Tapping it opens
        // a map at the stored location.
        if (applyInfo.status != 1 && applyInfo.warehouseName != null) {
            findViewById<TextView>(R.id.detailWareHouse).text = " ${applyInfo.warehouseName}"
            findViewById<TextView>(R.id.detailWareHouse).setOnClickListener {
                applyInfo.location?.takeIf { it.contains(",") }?.let { it ->
                    val location = it.split(",")
                    // location is stored as "longitude,latitude", so index 1 is latitude and index
                    // 0 is longitude; a value without a comma opens no map.
                    val latitude = location[1]
                    val longitude = location[0]
                    MapUtil.goToMap(this, latitude, longitude, applyInfo.warehouseAddress)
                }
            }
        }

        findViewById<TextView>(R.id.detailToName).text = "${applyInfo.toName} ${applyInfo.toPhone}"
        findViewById<TextView>(R.id.detailUser).text = "${applyInfo.userName} ${applyInfo.userPhone}"
        // Only the value 1 shows the first label; any other value shows the second.
        findViewById<TextView>(R.id.detailIsCrane).text = if (applyInfo.isCrane == 1) "自带" else "否"
        findViewById<TextView>(R.id.detailApplyTime).text = applyInfo.createDate
        findViewById<TextView>(R.id.detailCode).text = applyInfo.transferCode
        findViewById<Button>(R.id.detailCodeBtn).setOnClickListener {
            QRCodeActivity.showQRCode(this, Constants.getQRCodeContent(applyInfo.transferCode))
        }
        findViewById<TextView>(R.id.detailRemark).text = applyInfo.desc
    }

    override fun showSuccess(detailBean: TeamBean.DetailBean) {
        this.infoData = detailBean
        setBaseInfo()

        // 材料按项目归类
        val projectGroups = arrayListOf<TeamBean.DetailAdapterList>()
        // Builds one group per apply entry, so two entries with the same projectId give two
        // groups.
        detailBean.apply.forEach { it ->
            projectGroups.add(TeamBean.DetailAdapterList(it.projectId, it.projectName, arrayListOf()))
        }
        projectGroups.forEach { it ->
            val materials = arrayListOf<TeamBean.DetailBean.Material>()
            // Checks every material against every group, which takes groups times materials
            // comparisons. A material whose projectId matches no group is dropped, and one that
            // matches two duplicate groups appears in both.
            detailBean.material.forEach { material ->
                if (it.projectId == material.projectId) {
                    materials.add(material)
                }
            }
            it.material = materials
        }
        // addData appends the groups to the adapter's existing list.
        mAdapter.addData(projectGroups)
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
        // A network failure gets the dedicated no-network view, and every other code gets the
        // generic error view; a toast appears in both cases.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            findViewById<MultipleStatusView>(R.id.multipleStatusView).showNoNetwork()
        } else {
            findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
        }
    }

    override fun showLoading() {
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showLoading()
    }

    override fun dismissLoading() {
        // Ending the load switches the status view to the content.
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops a late result from reaching the destroyed activity.
        mPresenter.detachView()
    }

    companion object {
        /**
         * The only place shown that writes the applyId extra read by initData.
         */
        fun start(activity: Activity, id: String) {
            val intent = Intent(activity, DetailActivity::class.java)
            intent.putExtra("applyId", id)
            activity.startActivity(intent)
        }
    }
}
