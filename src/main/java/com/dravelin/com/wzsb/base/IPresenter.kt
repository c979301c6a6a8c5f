package com.dravelin.com.wzsb.base

/**
 * A presenter holds its view between attachView and detachView.
 */
interface IPresenter<in V : IBaseView> {

    /**
     * V is "in", so an IPresenter<IBaseView> can stand in for a presenter of a narrower view type.
     */
    fun attachView(mRootView: V)

    fun detachView()
}
