/*
 * Plain data holders for project records: CommonBean wraps one string and nests a two-list
 * container along with the item type that both lists hold.
 */
package com.dravelin.com.wzsb.mvp.model.bean

import java.io.Serializable

data class CommonBean(val x: String) {

    data class ProjectListBeam(
            val projectClose: MutableList<ProjectItemBean>,
            val projectVO: MutableList<ProjectItemBean>
    )

    /**
     * Serializable so an item can travel through Java serialization; its var fields can be changed
     * in place.
     */
    data class ProjectItemBean(
            val id: String,
            var projectName: String,
            val materialPercent: String,
            var isClose: Int,
            var isSatisfy: Int,
            var closeAttach: String,
            var closeRemark: String,
            var remark: String,
            var satisfyColor: Int
    ) : Serializable

}
