/*
 * Plain data classes nested inside ManagerSubmitBean, which itself holds one string; the nested
 * classes share no state and need no call order.
 */
package com.dravelin.com.wzsb.mvp.model.bean

import java.io.Serializable

data class ManagerSubmitBean(val x : String){

    data class TrialPrintBean(val projectId : String, val type : Int, val remark : String)

    data class RejectApplyBean(val id : String, val rejectDesc : String)

    data class PassApplyBean(val houseId : String , val id : String, val userId : String)

    data class ManagerSignBean(val id: String, val receiveSign: String)

    /**
     * Only this class and its nested item implement Serializable, and its sign fields and item
     * list are mutable and nullable, so they may be filled in after construction.
     */
    data class ReceiverSignBean(val id: String, var receiveSign : String?, var truckSign : String?, var ids : List<PrintProjectBean>?) : Serializable{
        data class PrintProjectBean(var type : Int, val projectId : String, val projectName : String, var isClose :Boolean) : Serializable
    }

    data class InsertMaterialRemarkBean(val id : String, val pic :String, val remark : String)

    /**
     * Each Material entry marks completion with an Int, not a Boolean.
     */
    data class EditMaterialBean(val attach  :String, val id :String, val materialList : List<Material>, val remark: String, val truckNumber: String) {
        data class Material(val count :Double, val id :String, val isComplete :Int)
    }

    data class EditTimeBean(val changeDate : String, val changeTime : String, val id : String)
}
