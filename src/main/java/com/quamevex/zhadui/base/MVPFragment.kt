/*
 * Adds a presenter to the fragment shell. The presenter is created and subscribed in onCreate,
 * before the view exists, and unSubscribe runs in onDestroyView. Toasts use the host activity.
 */
package com.quamevex.zhadui.base

import android.os.Bundle
import android.view.View
import android.widget.Toast

abstract class MVPFragment<T : BasePresenter> : BaseFragment(), BaseView{
    lateinit var mPresenter: T
    var mErrorView: View? = null

    abstract fun createPresenter(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate precedes onCreateView, so mPresenter is ready when initView runs in
        // onViewCreated.
        mPresenter = createPresenter()
        mPresenter.subscribe(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPresenter.unSubscribe()
    }

    override fun showLoading(message: String) {
       if (activity is BaseActivity) {

       }
    }

    open fun loadAgain() {

    }

    override fun showErrorView() {

    }

    override fun showToastMessage(message: String?) {
        // Only null is filtered here, so an empty string still produces a toast.
        if (message != null) {
            // activity!! throws if the fragment is no longer attached.
            Toast.makeText(activity!!, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showLoading() {
       if (activity is BaseActivity) {

       }
    }

    override fun dismissLoading() {
       if (activity is BaseActivity) {

       }
    }
}
