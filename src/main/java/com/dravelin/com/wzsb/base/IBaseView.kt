package com.dravelin.com.wzsb.base

/**
 * The view side of every contract: the presenters show and hide loading through it.
 */
interface IBaseView {

    /**
     * Presenters call these around a request.
     */
    fun showLoading()

    fun dismissLoading()
}
