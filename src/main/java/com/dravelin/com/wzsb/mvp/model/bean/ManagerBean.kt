/*
 * Groups plain data holders for one feature as nested data classes inside ManagerBean. DetailBean
 * nests ProjectBean, which nests MaterialsBean, so one detail record carries all its projects and
 * their materials. ApplyListBean pairs a page of item summaries with a total, and the other
 * classes are flat records. The only logic is in PrintData: its toString writes every Project and
 * Material through their own toString, and the toString of Material can change that Material's
 * fields.
 */
package com.dravelin.com.wzsb.mvp.model.bean

import java.io.Serializable

/**
 * Only x belongs to instances of this class. The nested classes are not marked inner, so each can
 * be built without a ManagerBean.
 */
data class ManagerBean(val x:String) {
    /**
     * Implements Serializable, as do ProjectBean and MaterialsBean, so the whole tree of projects
     * and materials can be serialized with the record. Java serialization also needs the List
     * objects it holds to be serializable.
     */
    data class DetailBean(
            val id: String,
            val number: String,
            val bookDate: String,
            val bookTime: String,
            val changesDate: String,
            val createDate: String,
            val desc: String,
            val houseId: String,
            val isCrane: Int,
            val projects: List<ProjectBean>,
            val rejectDesc: String,
            val status: Int,
            val toName: String,
            val toPhone: String,
            val transferCode: String,
            val transferDate: String,
            val userName: String,
            val userPhone: String,
            val wareHouseName: String,
            val attach:String,
            val remark: String,
            val truckNumber: String,
            val location: String,
            val wareHouseAddress: String
    ): Serializable {
        /**
         * Each project owns its own materials list, so one DetailBean may hold several lists of
         * MaterialsBean.
         */
        data class ProjectBean(
                val id: String,
                val materials: List<MaterialsBean>,
                val projectName: String
        ): Serializable {
            /**
             * pic, realNum, remark, isComplete and isChoose are var, so they can be edited in
             * place. The generated equals and hashCode include these fields, so an item's hash
             * changes whenever one of them is edited.
             */
            data class MaterialsBean(
                    val estateNo: String,
                    val id: String,
                    val model: String,
                    val newNumber: Double,
                    val originUnit: String,
                    var pic: String,
                    var realNum: Double,
                    var remark: String,
                    val desc: String,
                    var isComplete: Int,
                    var isChoose: Boolean
            ): Serializable {}
        }
    }

    /**
     * Seven separate Int counts. Nothing here sums them or links them to the status values of
     * other classes.
     */
    data class ApplyListCountBean(
            val dsh: Int,
            val dyj: Int,
            val ybh: Int,
            val yyq: Int,
            val dqm: Int,
            val wc: Int,//完成
            val dgb: Int
    )

    /**
     * total is stored apart from list, and nothing here keeps total equal to list.size.
     */
    data class ApplyListBean(
            val list: List<ApplyItemBean>,
            val total: Int
    ){
        /**
         * A flat summary row: project names arrive as one String here, not as the ProjectBean list
         * that DetailBean uses.
         */
        data class ApplyItemBean(
                val bookDate: String,
                val bookTime: String,
                val changeTime: String,
                val changesDate: String,
                val createDate: String,
                val houseName: String,
                val id: String,
                val number: String,
                val projectNames: String,
                val status: Int,
                val toName: String,
                val toPhone: String,
                val userName: String,
                val userPhone: String,
                val transferCode: String,
                val location: String,
                val houseAddress: String
        )
    }

    /**
     * Serializable, and closeAttach is its only var, so it is the one field that can be replaced
     * after construction. isDeleted is a Boolean, while isClose, isSatisfy and isTransfer are
     * Ints.
     */
    data class CloseListBean(
            val attach: String,
            var closeAttach: String,
            val closeRemark: String,
            val closeDate: String,
            val companyName: String,
            val createDate: String,
            val desc: String,
            val id: String,
            val isClose: Int,
            val isDeleted: Boolean,
            val isSatisfy: Int,
            val isTransfer: Int,
            val projectName: String,
            val region: String,
            val regionName: String,
            val remark: String,
            val scrapDate: String,
            val sort: Int,
            val status: Int,
            val updateDate: String,
            val wbs: String
    ): Serializable

    /**
     * Its dates and region are Long values, not the Strings used by the other classes, and it is
     * not Serializable.
     */
    data class ApplyProjectBean(
            val attach: String,
            val companyName: String,
            val createDate: Long,
            val desc: String,
            val id: String,
            val projectName: String,
            val region: Long,
            val scrapDate: Long,
            val status: Int,
            val transfer: Boolean,
            val weigh: Boolean
    )

    data class ApplyMaterialItemBean(
            val id: String,
            val projectName: String
    )

    /**
     * houseCity and houseProvice are Ints, while houseRegion is a String.
     */
    data class WareHouseItemBean(
            val address: String,
            val createDate: String,
            val houseCity: Int,
            val houseProvice: Int,
            val houseRegion: String,
            val id: String,
            val isDeleted: Boolean,
            val location: String,
            val name: String,
            val sort: Int,
            val updateDate: String
    )

    /**
     * isDeleted is an Int here but a Boolean in WareHouseItemBean and CloseListBean.
     */
    data class WareHouseUserItemBean(
            val avatar: String,
            val companyId: String,
            val createDate: String,
            val groupId: String,
            val id: String,
            val idCard: String,
            val isDeleted: Int,
            val name: String,
            val openId: String,
            val password: String,
            val sort: Int,
            val type: Int,
            val updateDate: String,
            val userName: String,
            val uuid: String
    )

    /**
     * Print payload for a transfer. Its list holds Material items directly, while projectList groups
     * Material items under each Project. The same material can therefore appear in both.
     */
    data class PrintData(
            val dateTime: String,
            var groupName: String,
            val list: List<Material>,
            val projectList: List<Project>,
            var projectName: String,
            var receiveSign: String,
            val transferAddress: String,
            val transferDate: String,
            var transferSign: String,
            var truckNumber: String,
            var truckSign: String,
            var managerSign: String,
            var unitName: String
    ) {
        // Builds a JSON-like text by hand instead of using the default data class form. String
        // fields are wrapped in single quotes, while the three sign fields and the two lists are
        // written bare. The lists expand through the toString of their items, so all three methods
        // must keep the same quoting style for the output to stay consistent.
        override fun toString(): String {
            // List.toString adds square brackets and ", " separators, so an empty list prints as
            // list:[] and one item as list:[{count:'1', ...}]. Calling this also runs
            // Material.toString on every item in both list and projectList.
            return "{" +
                    "dateTime:'$dateTime', " +
                    "groupName:'$groupName', " +
                    "list:$list, " +
                    "projectList:$projectList, " +
                    "projectName:'$projectName', " +
                    "receiveSign:$receiveSign, " +
                    "transferAddress:'$transferAddress', " +
                    "transferDate:'$transferDate', " +
                    "transferSign:$transferSign, " +
                    "truckNumber:'$truckNumber', " +
                    "truckSign:$truckSign, " +
                    "managerSign:$managerSign, " +
                    "unitName:'$unitName'" +
                    "}"
        }

        // The generated equals and hashCode cover projectId, projectName and list, and the list is
        // compared item by item.
        data class Project(
                val projectId: String,
                val projectName: String,
                val list: List<Material>
        ){
            /**
             * Uses the same brace-and-quote layout as PrintData. Its list is printed through the
             * toString of Material, which fills missing counts and remarks on each item.
             */
            override fun toString(): String {
                // Example: projectId "p1", projectName "A" and an empty list give {projectId:'p1',
                // projectName:'A', list:[]}.
                return "{" +
                        "projectId:'$projectId', " +
                        "projectName:'$projectName', " +
                        "list:$list" +
                        "}"
            }
        }

        // Counts are kept as Strings and never parsed here, so count, nowCount, realCount, realNum
        // and totalCount print exactly as stored.
        data class Material(
                var count: String,
                val desc: String,
                val estateNo: String,
                val isFull: Boolean,
                val materialNo: String,
                val model: String,
                var nowCount: String,
                var realCount: String,
                val realNum: String,
                var remark: String,
                var objectId: String,
                var totalCount: String,
                val unit: String
        ){
            /**
             * This toString has side effects, because the replacements below stay on the object
             * after it returns. A Material that started with a null remark then holds "" and can
             * compare differently in equals.
             */
            override fun toString(): String {
                // These fields are declared non-null, so the checks can only succeed when an
                // instance was filled without Kotlin's null checks, for example by reflection. In
                // that case the null becomes "" and prints as '' rather than 'null'.
                if (nowCount == null) nowCount = ""
                // Only nowCount, totalCount and remark get this treatment. A null in any other
                // field still prints as null.
                if (totalCount == null) totalCount = ""
                // remark is a var, which lets the empty string be assigned here.
                if (remark == null) remark = ""
                // The order of keys here sets the order in the output. Every value in Material is a
                // string except isFull, which is written unquoted as true or false.
                return "{" +
                        "count:'$count', " +
                        "desc:'$desc', " +
                        "estateNo:'$estateNo', " +
                        "isFull:$isFull, " +
                        "materialNo:'$materialNo', " +
                        "model:'$model', " +
                        "nowCount:'$nowCount', " +
                        "realCount:'$realCount', " +
                        "realNum:'$realNum', " +
                        "remark:'$remark', " +
                        "objectId:'$objectId', " +
                        "totalCount:'$totalCount', " +
                        "unit:'$unit'" +
                        "}"
            }
        }

    }
}
