/*
 * Presenter contract: subscribe attaches a view, and unSubscribe releases the presenter's work.
 */
package com.quamevex.zhadui.base

interface BasePresenter {
    fun subscribe(baseView: BaseView)

    fun unSubscribe()
}
