/*
 * Immutable data holders for project data: a paged project list, project details, material
 * records, faith records and bookings. The outer OtherBean only carries x, and the other classes
 * are nested rather than inner, so each is built without an OtherBean instance. As data classes,
 * they get equals, hashCode, copy and toString from their constructor properties.
 */
package com.dravelin.com.wzsb.mvp.model.bean

import java.io.Serializable

/**
 * 用于项目相关
 */
data class OtherBean(val x: String) {

    /*项目列表中返回的类型数据*/
    data class ProjectListBean(
            val list: List<ProjectItemBean>,
            val total: Int
    ) {
        /**
         * One entry of ProjectListBean.list; total is a separate value and is not derived from the
         * list size.
         */
        data class ProjectItemBean(
                val status: Int,
                val id: String,
                val projectName: String,
                val materialPercent: Double
        )
    }

    /**
     * 项目信息响应
     */
    data class ProjectInfoBean(
            //附件id
            val attachId: List<String>,
            val attachName: List<String>,
            val bookCount: Int,          //已预约数
            val companyName: String,     //所属公司
            val createDate: String,      //创建时间
            val id: String,
            val projectName: String,     //项目名称
            val scrapDate: String,       //报废时间
            val toName: List<String>,
            val toPhone: List<String>,
            val transferCount: Int      //已转移数
    )

    /**
     * Quantities are Double, so fractional amounts are kept; newNumber is the upper bound and
     * originNumber the earlier amount.
     */
    data class ProjectMaterialBean(
            val desc: String,
            val list: List<ImageBean>,
            val model: String,      //型号
            val newNumber: Double,  //最大入库数量
            val newUnit: String,
            val originNumber: Double,//原入库量
            val realNum: Double,
            val remark: String
    )

    /**
     * faithCount is stored on its own and is not computed from faithList.
     */
    data class ProjectFaithBean(
            val company: String,
            val faithCount: Int,
            val faithList: List<Faith>,
            val id: String,     //项目id
            val name: String,   //项目经理
            val phone: String,
            val userId: String,
            val userName: String
    ) : Serializable {
        /**
         * Must stay Serializable, because serializing a ProjectFaithBean also serializes each
         * Faith in faithList, and a non-serializable element would throw NotSerializableException.
         */
        data class Faith(
                val bookingId: String,
                val bookingNumber: String,
                val transferName: String,
                val transferPhone: String
        ) : Serializable
    }

    /**
     * projectName is a list here, while the recipient fields toName and toPhone are single
     * strings.
     */
    data class ProjectBookBean(
            val bookDate: String,   //预约时间
            val bookId: String,   //预约编号
            val bookTime: String, //预约时段
            val createDate: String,
            val houseAddress: String,    //地址
            val houseLocation: String, //位置
            val houseName: String,//仓库名
            val number: String,
            val projectName: List<String>,
            val toName: String,
            val toPhone: String,
            val status:Int
    )

}
