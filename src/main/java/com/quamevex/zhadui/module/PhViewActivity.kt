/*
 * Shows a full-screen, swipeable gallery of images whose URLs arrive in the launching Intent. Each
 * page loads its image with Glide into a PhotoView. It also shows a position counter, and the
 * pager then scrolls to the requested starting page.
 */
package com.quamevex.zhadui.module

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.quamevex.zhadui.R
import com.quamevex.zhadui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_ph_view.*

class PhViewActivity : BaseActivity() {
    override fun layoutContentId(): Int {
        return R.layout.activity_ph_view
    }

    override fun initView() {
        titleBar.setTitle("查看图片")

        // Both extras are read once here; the adapter below keeps using this same list for its
        // item count and binding.
        val urlList = intent.getStringArrayListExtra("urlList")
        val index = intent.getIntExtra("index", 0)
        vp.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                // Inflating with a null parent drops the root layout params declared in XML, so
                // full-size params are set on the view by hand.
                val view = layoutInflater.inflate(R.layout.vp_photoview, null)
                val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.MATCH_PARENT
                )
                view.layoutParams = layoutParams
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun getItemCount(): Int {
                return urlList.size
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val photoView = holder.itemView.findViewById<PhotoView>(R.id.ph_view)
                photoView.setEnabled(true)
                Glide.with(this@PhViewActivity).load(urlList[position]).into(photoView)
                // Counter is one-based: position 0 in a list of 5 URLs reads "1/5".
                holder.itemView.findViewById<TextView>(R.id.index).text =
                    (position + 1).toString() + "/" + urlList.size
            }
        }
        // Animated jump to the starting page; with no "index" extra it stays on the first image.
        vp.setCurrentItem(index, true)
    }

}
