/*
 * Lists the project items of one application, identified by the applyId extra that start() puts in
 * the intent. The presenter is attached when the activity is constructed and asked for the list in
 * start(). It reports back through setList, showLoading, dismissLoading and showError, which fill
 * the adapter and switch multipleStatusView, and it is detached in onDestroy.
 */
package com.dravelin.com.wzsb.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.mvp.contract.TransferDocumentsContract
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.presenter.TransferDocumentsPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.ui.adapter.TransferDocumentAdapter
import kotlinx.android.synthetic.main.activity_transfer_documents.*

/**
 * 查看单据
 */
class TransferDocumentsActivity :
        BaseActivity(), TransferDocumentsContract.View {

    // Empty until initData reads the intent extra.
    private var applyId = ""

    private val mPresenter: TransferDocumentsPresenter by lazy {
        TransferDocumentsPresenter()
    }
    private var itemListData = arrayListOf<ManagerBean.ApplyProjectBean>()
    private val mAdapter by lazy {
        TransferDocumentAdapter(this, itemListData, R.layout.item_transfer_document)
    }

    // Runs at construction, so the lazy presenter is created and attached before any lifecycle
    // callback.
    init {
        mPresenter.attachView(this)
    }


    override fun layoutId(): Int {
        return R.layout.activity_transfer_documents
    }

    override fun initData() {

        // Throws if the extra is missing, since null cannot be cast to String.
        applyId = intent.getSerializableExtra("applyId") as String
    }

    override fun initView() {
        textTitle.text = "查看单据"
        mLayoutStatusView = multipleStatusView
        // applyId must already be read by initData here, or the adapter gets the empty default.
        mAdapter.setApplyId(applyId)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
    }

    override fun start() {
        mPresenter.getList(applyId)
    }

    override fun setList(list: List<ManagerBean.ApplyProjectBean>) {
        // The cast requires the presenter to pass an ArrayList.
        itemListData = list as ArrayList<ManagerBean.ApplyProjectBean>
        mAdapter.addData(itemListData)
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(this, errorMsg)
        // The toast shows in both cases; only network failures get the no-network view.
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
        multipleStatusView.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    companion object {
        /**
         * The "applyId" key must match the one initData reads.
         */
        fun start(activity: Activity, id: String) {
            val intent = Intent(activity, TransferDocumentsActivity::class.java)
            intent.putExtra("applyId", id)
            activity.startActivity(intent)
        }
    }


}
