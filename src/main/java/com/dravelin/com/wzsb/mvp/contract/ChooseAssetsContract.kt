/*
 * Pairs a view that receives a list of TeamBean.ProjectMaterialItemBean or an error with a
 * presenter that loads assets for one project id.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean

interface ChooseAssetsContract {

    interface View:IBaseView{

        fun setList(list:List<TeamBean.ProjectMaterialItemBean>)

        fun showError(errorMsg:String,errorCode:Int)

    }

    interface Presenter:IPresenter<View>{

        fun getAssetByProject(projectId:String)

    }

}
