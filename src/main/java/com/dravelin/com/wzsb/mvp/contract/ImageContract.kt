/*
 * Pairs a view that receives upload results, as one ImageBean or a list, each tagged with an Int
 * type, with a presenter that uploads either one File or a batch.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.image.ImageEntity
import com.dravelin.com.wzsb.mvp.model.bean.ImageBean
import java.io.File

interface ImageContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun setHttpUrl(imageBean: ImageBean,type:Int)

        fun setHttpUrl(list: List<ImageBean>,type:Int)

    }

    interface Presenter : IPresenter<View> {

        fun uploadImg(file: File,type:Int)

        /**
         * This batch form takes new ImageEntity items in an ArrayList plus an existing
         * List<ImageBean>; the View has a matching list overload of setHttpUrl.
         */
        fun uploadImg(list: ArrayList<ImageEntity>,oldList: List<ImageBean>,type:Int)

    }

}
