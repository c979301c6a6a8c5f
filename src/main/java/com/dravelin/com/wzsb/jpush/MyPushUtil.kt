/*
 * Builds a TagAliasOperatorHelper.TagAliasBean for an alias set or delete and passes it to the
 * helper's shared instance with a sequence number. Both methods bump the same static counter
 * first, so each call sends a new value.
 */
package com.dravelin.com.wzsb.jpush

import android.content.Context

class MyPushUtil {
    fun setAlias(context: Context,alias:String){
        val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
        // set alias
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET
        // The counter is raised before handleAction reads it, so the new value is sent: for
        // example, 4 becomes 5 and 5 is passed.
        TagAliasOperatorHelper.sequence++
        tagAliasBean.alias = alias
        tagAliasBean.isAliasAction = true
        TagAliasOperatorHelper.getInstance().handleAction(context,TagAliasOperatorHelper.sequence,tagAliasBean)
    }
    fun deleteAlias(context: Context){
        val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
        // delete alias
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE
        // No alias is assigned on this path, so the bean keeps the alias it was constructed with.
        TagAliasOperatorHelper.sequence++
        tagAliasBean.isAliasAction = true
        TagAliasOperatorHelper.getInstance().handleAction(context,TagAliasOperatorHelper.sequence,tagAliasBean)
    }
}
