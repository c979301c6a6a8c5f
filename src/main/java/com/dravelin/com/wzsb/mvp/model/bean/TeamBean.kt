/*
 * Plain value holders nested inside TeamBean, whose own only field is x. Being data classes, each
 * compares, hashes, prints and copies by its constructor properties. The classes share no state.
 * DetailBean pairs a list of Apply with a list of Material, while Project and DetailAdapterList
 * reuse DetailBean.Material.
 */
package com.dravelin.com.wzsb.mvp.model.bean

import java.util.ArrayList

data class TeamBean(val x: String) {

    /**
     * editNum is the only var here, so it can change after construction. Because it takes part in
     * equals and hashCode, an instance held in a hash-based set or map changes its hash when
     * edited.
     */
    data class ProjectMaterialItemBean(
        val desc: String,
        val id: String,
        val model: String,
        val newNumber: Double,
        val realNum: Double,
        val originNumber: Double,
        val originUnit: String,
        val projectId: String,
        var editNum: Double
    )

    /**
     * Nothing ties holidayYear to the year inside holidayDate, so a caller can build the two with
     * different values.
     */
    data class HolidayBean(
        val holidayDate: String,
        val holidayYear: Int,
        val id: String
    )

    data class TimeBean(
        val id: String,
        val value: String
    )

    /**
     * All six fields are non-null Int with no defaults, so every one must be passed when
     * constructing it.
     */
    data class ApplyListCountBean(
        val dsh: Int,
        val dyj: Int,
        val ybh: Int,
        val yyq: Int,
        val dqm: Int,
        val wc: Int
    )
    /**
     * number is a String, not a numeric type, so any arithmetic needs a parse first.
     */
    data class RecordItemBean(
        val bookDate: String,
        val bookTime: String,
        val changesDate: String,
        val changeTime: String,
        val createDate: String,
        val id: String,
        val isCrane: Int,
        val names: String,
        val number: String,//申请数量
        val projectId: String,
        val projectName: String,
        val rejectDesc: String,
        val status: Int,
        val toName: String,
        val toPhone: String,
        val transferCode: String,//转库code
        val transferDate: String,//转出时间
        val userName: String,//申请人
        val userPhone: String,
        val warehouseName: String,//转库名称
        val location : String,
        val warehouseAddress: String ,//转库名称详情
        val desc: String

    )

    /**
     * Nothing in the types links an Apply to its Material entries; both carry a projectId.
     */
    data class DetailBean(
        val apply: List<Apply>,
        val material: List<Material>
    ) {

        // material is a java.util.ArrayList, so its contents can change after construction and
        // that changes equality.
        data class Project (
            val projectId: String,
            val projectName: String,
            val status: Int,
            val material: ArrayList<Material>
        )

        // Apply repeats RecordItemBean's fields and adds rejectReason, typed Any.
        data class Apply(
            val bookDate: String,
            val bookTime: String,
            val changesDate: String,
            val changeTime: String,
            val createDate: String,
            val desc: String,
            val id: String,
            val isCrane: Int,
            val location: String,
            val names: String,
            val number: String,
            val projectId: String,
            val projectName: String,
            val rejectDesc: String,
            val rejectReason: Any,
            val status: Int,
            val toName: String,
            val toPhone: String,
            val transferCode: String,
            val transferDate: String,
            val userName: String,
            val userPhone: String,
            val warehouseAddress: String,
            val warehouseName: String
        )

        data class Material(
            val batch: String,
            val bookId: String,
            val createDate: String,
            val desc: String,
            val id: String,
            val isComplete: Int,
            val management: String,
            val materialId: String,
            val model: String,
            val newNumber: Double,
            val newUnit: String,
            val originNumber: Double,
            val originUnit: String,
            val pic: String,
            val projectId: String,
            val realNum: Double,
            val remark: String
        )
    }

    /**
     * material is a var, so the whole list can be replaced while projectId and projectName stay
     * fixed.
     */
    data class DetailAdapterList(
        val projectId: String,
        val projectName: String,
        var material: List<DetailBean.Material>
    )

    data class PrintDataBean(
        val projectId: String,
        val projectName: String
    )

}
