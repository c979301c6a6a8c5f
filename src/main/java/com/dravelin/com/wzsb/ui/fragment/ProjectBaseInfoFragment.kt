/*
 * Shows one project's base information. The project id travels in the fragment arguments, lazyLoad
 * asks the presenter for that project, and the presenter calls back setInfo. setInfo fills the
 * text views and keeps the bean. The kept bean is then read by the attachment click handler, which
 * turns each attachId into an image URL and opens the gallery at the first image. The presenter is
 * attached in the constructor and detached in onDestroy, and the loading and error callbacks
 * switch the multiple-status view between its loading, content, error and no-network pages.
 */
package com.dravelin.com.wzsb.ui.fragment

import android.os.Bundle
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.api.UrlConstant
import com.dravelin.com.wzsb.base.BaseFragment
import com.dravelin.com.wzsb.mvp.contract.ProjectBaseInfoContract
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean
import com.dravelin.com.wzsb.mvp.presenter.ProjectBaseInfoPresenter
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.photoview.ImageGalleryActivity
import com.dravelin.com.wzsb.showToast
import kotlinx.android.synthetic.main.fragment_other_project_base_info.*

class ProjectBaseInfoFragment : BaseFragment(), ProjectBaseInfoContract.View {

    // Set only by setInfo and null until the first result arrives, so a tap on the attachment row
    // before then opens the gallery with an empty list.
    private var projectInfoBean: OtherBean.ProjectInfoBean? = null

    companion object {
        /**
         * The id is kept in the bundle, so a fragment rebuilt by the system keeps its project.
         */
        fun getInstance(id: String): ProjectBaseInfoFragment {
            val fragment = ProjectBaseInfoFragment()
            val bundle = Bundle()
            bundle.putString("projectId", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Falls back to "0" when the key is absent; the !! throws if the fragment has no arguments at
    // all, which getInstance always supplies.
    private val projectId: String get() = arguments!!.getString("projectId", "0")

    override fun getLayoutId(): Int {
        return R.layout.fragment_other_project_base_info
    }

    private val mPresenter: ProjectBaseInfoPresenter by lazy { ProjectBaseInfoPresenter() }

    // Reading mPresenter here forces the lazy block, so the presenter exists and holds this view
    // before any lifecycle callback can call lazyLoad.
    init {
        mPresenter.attachView(this)
    }

    override fun initView() {
        mLayoutStatusView = multipleStatusView
        projectInfoFile.setOnClickListener {
            val data = ArrayList<String>()
            projectInfoBean?.attachId?.forEach {
                data.add(UrlConstant.getImgURL(it))
            }
            ImageGalleryActivity.start(activity, data, 0)
        }
    }

    override fun lazyLoad() {
        mPresenter.getInfo(projectId)
    }

    override fun setInfo(infoBean: OtherBean.ProjectInfoBean) {
        projectInfoBean = infoBean
        projectInfoName.text = projectInfoBean!!.projectName
        projectInfoCompany.text = projectInfoBean!!.companyName
        projectInfoMoveDate.text = projectInfoBean!!.scrapDate
        // Attachment names are joined with tabs, for example ["a.pdf", "b.jpg"] becomes
        // "a.pdf\tb.jpg". A tab goes in only once some text has been collected.
        var files = ""
        projectInfoBean!!.attachName.forEach {
            if (files != "") {
                files += "\t"
            }
            files += it
        }
        projectInfoFile.text = files

        // Each contact line pairs toName[i] with toPhone[i] as "name phone". Pairs where either
        // part is empty are dropped, and kept lines are joined by newlines; names ["A", ""] with
        // phones ["1", "2"] give just "A 1".
        var contact = ""
        projectInfoBean!!.toName.forEachIndexed { index, s ->
            val phone = projectInfoBean!!.toPhone[index]
            if (s != "" && phone != "") {
                if (contact != "") {
                    contact += "\n"
                }
                contact += "$s $phone"
            }
        }
        projectInfoToName.text = contact
        projectInfoApplyNum.text = projectInfoBean!!.bookCount.toString()
        projectInfoMoveNum.text = projectInfoBean!!.transferCount.toString()
        projectInfoAddDate.text = projectInfoBean!!.createDate
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
        // Network failures get the no-network page and every other code gets the generic error
        // page; the toast shows in both cases.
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

}
