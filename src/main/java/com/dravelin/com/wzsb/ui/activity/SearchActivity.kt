/*
 * Supplies the activity_search layout to BaseActivity, while its view setup, start and
 * data-loading hooks do nothing yet.
 */
package com.dravelin.com.wzsb.ui.activity

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity

/**
 * 查询
 */
class SearchActivity : BaseActivity() {


    override fun layoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {

    }

    override fun start() {
    }

    override fun initData() {
    }



}
