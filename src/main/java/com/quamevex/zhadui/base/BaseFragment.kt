/*
 * Applies the same shell pattern to fragments. onCreateView inflates the shared fragment_base
 * layout, and onViewCreated swaps the subclass layout into its mRootView before calling initView.
 * mView is rebuilt each time the fragment's view is recreated, so it belongs to the current view
 * only.
 */
package com.quamevex.zhadui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.quamevex.zhadui.R

abstract class BaseFragment : Fragment() {
    lateinit var mView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FrameLayout>(R.id.mRootView).apply {
            removeAllViews()
            mView = View.inflate(requireContext(), layoutContentId(), null)
            addView(mView)
        }
        initView()
    }

    abstract fun initView()

    protected abstract fun layoutContentId(): Int


}
