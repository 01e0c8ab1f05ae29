/*
 * Shows the message board as a list and lets the user post a new message. The list is fetched once
 * in onCreate with page_size 100, and every result replaces the adapter's whole data set through
 * getDataSuccess. The submit button rejects blank input and passes the trimmed text to the
 * presenter. On success, submitSuccess clears the field, calls immShow(false, …), shows a toast
 * and fetches the list again, so the new message appears. The adapter binds each BoardBean into an
 * item_board row, including an optional reply block.
 */
package com.quamevex.zhadui.module.board

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.quamevex.zhadui.R
import com.quamevex.zhadui.base.MVPActivity
import com.quamevex.zhadui.data.bean.BoardBean
import com.quamevex.zhadui.utils.ToastUtil

/**
 * 留言板
 */
class BoardActivity : MVPActivity<BoardContact.Presenter>(), BoardContact.View {

    /**
     * The adapter is built as a field when the activity is constructed, but it is attached to the
     * RecyclerView and given its header view later, in initView.
     */
    private val adapter = object : BaseQuickAdapter<BoardBean, BaseViewHolder>(R.layout.item_board) {
        override fun convert(helper: BaseViewHolder, item: BoardBean) {
            // The floor label is message_id followed by a fixed suffix, so an id of "12" shows as
            // "12楼".
            helper.setText(R.id.message_id, item.message_id + "楼")
                    .setText(R.id.publisher, item.publisher)
                    .setText(R.id.content, item.content)
                    .setText(R.id.create_time, item.create_time)

            val publisher = helper.getView<TextView>(R.id.publisher)
            // Only the two exact values get an icon; any other sex value clears the drawable a
            // recycled row last had.
            if (item.sex == "男") {
                // The drawable is resolved from the activity context. The padding of 10 is in
                // pixels, not dp.
                val drawable = getDrawable(R.mipmap.icon_man)
                publisher.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                publisher.compoundDrawablePadding = 10
            } else if (item.sex == "女") {
                val drawable = getDrawable(R.mipmap.icon_woman)
                publisher.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                publisher.compoundDrawablePadding = 10
            } else {
                publisher.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            // Both branches set the visibility because rows are recycled; setting only VISIBLE
            // would leave the badge showing on later rows whose auth value is anything other than
            // the exact string.
            if (item.auth == "是") {
                helper.getView<ImageView>(R.id.iv_auth).visibility = View.VISIBLE
            } else {
                helper.getView<ImageView>(R.id.iv_auth).visibility = View.GONE
            }
            // Glide is bound to the activity, so the load follows the activity's lifecycle; the
            // avatar is cropped to a circle.
            Glide.with(this@BoardActivity).load(item.avatar)
                    .apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(helper.getView<ImageView>(R.id.iv_header))

            // The reply block appears only when reply_content is neither null nor empty; otherwise
            // its views are hidden and their old text is left as it was.
            if (!TextUtils.isEmpty(item.reply_content)) {
                helper.getView<View>(R.id.ll_reply).visibility = View.VISIBLE
                helper.setText(R.id.reply_nickname, item.reply_nickname)
                        .setText(R.id.reply_time, item.reply_time)
                        .setText(R.id.reply_content, item.reply_content)

                Glide.with(this@BoardActivity).load(item.reply_avatar)
                        .apply(RequestOptions.centerCropTransform())
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(helper.getView<ImageView>(R.id.reply_avatar))
            } else {
                helper.getView<View>(R.id.ll_reply).visibility = View.GONE
            }
        }
    }

    /**
     * The refetch uses the same page_size of 100 as onCreate, so the list is rebuilt from the
     * server instead of having the new message inserted locally.
     */
    override fun submitSuccess() {
        findViewById<EditText>(R.id.et_comment).setText("")
        immShow(false, findViewById<EditText>(R.id.et_comment))
        ToastUtil.show("发布成功")
        val map = HashMap<String, Any>()
        map["page_size"] = 100
        mPresenter.getData(map)
    }

    override fun createPresenter(): BoardContact.Presenter {
        return BoardPresenter(this)
    }

    override fun layoutContentId(): Int {
        return R.layout.activity_list
    }

    /**
     * The base title bar is hidden in favour of the ll_title bar in this layout, whose back icon
     * closes the screen.
     */
    override fun initView() {
        titleBar.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_title).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // The header is inflated with no parent, so no parent layout params are applied to its
        // root.
        adapter.addHeaderView(layoutInflater.inflate(R.layout.headview_board, null))

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_comment).text.toString()
            // Input that is only whitespace counts as empty, and the text is trimmed again before
            // it is sent.
            if (TextUtils.isEmpty(content.trim())) {
                ToastUtil.show("请输入留言")
                return@setOnClickListener
            }
            mPresenter.submit(findViewById<EditText>(R.id.et_comment).text.toString().trim())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate so that the view with the id main already exists.
        findViewById<RelativeLayout>(R.id.main).fitsSystemWindows = false

        val map = HashMap<String, Any>()
        map["page_size"] = 100
        mPresenter.getData(map)
    }

    /**
     * setNewData swaps the whole list with no appending or paging; the header view stays in place.
     */
    override fun getDataSuccess(list: MutableList<BoardBean>) {
        adapter.setNewData(list)
    }
}
