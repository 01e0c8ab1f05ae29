/*
 * Callbacks a presenter uses to drive its screen: loading indicators, toast messages and an error
 * layout.
 */
package com.quamevex.zhadui.base

interface BaseView {
    /**
     * 显示等待
     */
    fun showLoading()
    /**
     * 带消息加载
     */
    fun showLoading(message: String)

    /**
     * 关闭等待
     */
    fun dismissLoading()

    /**
     * 显示消息
     */
    fun showToastMessage(message: String?)
    /**
     * 显示错误布局
     */
    fun showErrorView()
}
