/*
 * Adds a presenter to the activity shell. After BaseActivity.onCreate completes, createPresenter
 * builds the presenter and subscribe hands it this activity as its BaseView. onPause calls
 * unSubscribe. Loading reuses BaseActivity's progressDialog.
 */
package com.quamevex.zhadui.base

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

abstract class MVPActivity<T : BasePresenter> : BaseActivity(), BaseView {
    lateinit var mPresenter: T
    var mErrorView: View? = null

    /**
     * 创建Presenter
     */
    abstract fun createPresenter(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created after super.onCreate, so initView has already run and must not
        // touch mPresenter.
        mPresenter = createPresenter()
        mPresenter.subscribe(this)
    }

    override fun onPause() {
        super.onPause()
        mPresenter.unSubscribe()
    }

    override fun showLoading(message: String) {

    }

    open fun loadAgain() {

    }

    override fun showErrorView() {

    }

    override fun showToastMessage(message: String?) {
        // isEmpty treats both null and "" as empty, so the !! below runs only on non-empty text.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message!!, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showLoading() {
        // The isShowing checks make repeated show or dismiss calls harmless.
        if (!progressDialog.isShowing) progressDialog.show()
    }

    override fun dismissLoading() {
        if (progressDialog.isShowing) progressDialog.dismiss()
    }
}
