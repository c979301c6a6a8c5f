/*
 * Groups request payload shapes as nested classes, which cannot read the outer x field because
 * none are declared inner. InsertBookBean is a mutable, serializable form filled property by
 * property. The other nested classes are immutable data classes built in a single constructor
 * call.
 */
package com.dravelin.com.wzsb.mvp.model.bean

import java.io.Serializable
import java.util.ArrayList

data class TeamSubmitBean(val x:String){
    /**
     * Every property has a default (null, 0 or an empty list), so an instance can start empty and
     * be filled later; it stays Serializable only because ProjectInfo and Material, the element
     * types of its lists, are Serializable too.
     */
    class InsertBookBean:Serializable{
        var userName: String? = null
        var userPhone: String? = null
        var bookDate: String? = null
        var bookTime: String? = null
        var desc: String? = null
        var applyId: String? = null
        var isCrane: Int = 0
        var projectId: ArrayList<String> = arrayListOf()
        var projectList:ArrayList<ProjectInfo> = arrayListOf()
        var material:ArrayList<Material> = arrayListOf()
        data class ProjectInfo(val id:String, val name:String):Serializable
        data class Material(val id: String, val realNum:Double, val projectId:String, val model:String, val desc:String,
                            val newNumber:Double, val originNumber:Double, val originUnit:String):Serializable
    }
    //预约详情 - 编辑预约时间
    data class EditTimeBean(val id:String, val changesDate:String, val bookTime:String)

    //预约详情 用户签名
    data class UserSignBean(val id:String, val userSign:String)

    //预约详情 检查设备进出时间
    data class CheckDateTimeBean(val changesDate:String, val bookTime:String)
    data class EditTransferBean(val id:String, val transferDate:String, val userAddress:String)

    //项目详情-项目关闭-提交信息
    data class CloseProjectBean(val projectId:String, val attach:String, val remark:String)
}
