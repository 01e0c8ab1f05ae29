/*
 * Search entry screen that collects a keyword and opens InvitationListActivity with it as the
 * "keyword" extra. It shows two tag lists, the saved search history and the hot keywords, both
 * read through SPUtil. Tapping a tag starts the same search. Typed keywords are appended to the
 * history and saved again before the search starts. The delete icon wipes both the in-memory
 * history list and the stored one.
 */
package com.quamevex.zhadui.module

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.quamevex.zhadui.Constants
import com.quamevex.zhadui.R
import com.quamevex.zhadui.base.BaseActivity
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.module.invitation.InvitationListActivity
import com.quamevex.zhadui.utils.SPUtil
import com.quamevex.zhadui.utils.ToastUtil
import com.quamevex.zhadui.widget.FlowLayout
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {
    // Read while the activity is constructed, so the hot keywords must already be stored under
    // COMMON_INFO_HOT; the cast is unchecked.
    private val hotList = SPUtil.getObject(null, Constants.StaticParams.COMMON_INFO_HOT) as List<String>
    override fun layoutContentId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        titleBar.visibility = View.GONE

        back.setOnClickListener(View.OnClickListener {
            finish()
        })

        // A UserInfo result is taken to mean no history has been saved yet, so an empty list is
        // used and the delete icon is hidden.
        val saveList = SPUtil.getObject(null, Constants.StaticParams.SEARCH_LIST)
        val list : ArrayList<String>
        if (saveList is UserInfo) {
            list = ArrayList()
            iv_del.visibility = View.GONE
        }else{
            // The adapter and the click handlers below share this one list instance, so appending
            // and clearing both act on what the history view was built from.
            list = saveList as ArrayList<String>
            if (list.size == 0)
                iv_del.visibility = View.GONE
        }

        rv_history.setAlignByCenter(1)
        // History tags reuse the tag layout; tapping a tag sends its displayed text as the
        // keyword.
        rv_history.setAdapter(list, R.layout.item_tag_invitation, object : FlowLayout.ItemView<String>() {
            override fun getCover(item: String?, holder: FlowLayout.ViewHolder, inflate: View?, position: Int) {
                holder.setText(R.id.tv, item)
                val tv = holder.getView(R.id.tv) as TextView
                tv.setOnClickListener(View.OnClickListener {
                    startActivity(
                        Intent().putExtra("keyword", tv.text.toString())
                            .setClass(this@SearchActivity, InvitationListActivity::class.java)
                    )
                })
            }

        })
        tv_next.setOnClickListener(View.OnClickListener {
            // isEmpty checks the raw text, so input made only of spaces passes this check and is
            // stored and searched as an empty string after trim.
            if (TextUtils.isEmpty(et_search.text)) {
                ToastUtil.show("请输入关键词")
                return@OnClickListener
            }
            // Entries are appended with no duplicate check, so searching "a" twice stores "a"
            // twice.
            list.add(et_search.text.toString().trim())
            // The whole list is saved again on every search, before the next screen opens.
            SPUtil.put(Constants.StaticParams.SEARCH_LIST, list)
            startActivity(
                Intent().putExtra("keyword", et_search.text.toString().trim())
                    .setClass(this@SearchActivity, InvitationListActivity::class.java)
            )
        })

        rv_hot.setAlignByCenter(1)
        rv_hot.setAdapter(hotList, R.layout.item_tag_invitation, object : FlowLayout.ItemView<String>() {
            override fun getCover(item: String?, holder: FlowLayout.ViewHolder, inflate: View?, position: Int) {
                holder.setText(R.id.tv, item)
                val tv = holder.getView(R.id.tv) as TextView
                tv.setOnClickListener(View.OnClickListener {
                    startActivity(
                        Intent().putExtra("keyword", tv.text.toString())
                            .setClass(this@SearchActivity, InvitationListActivity::class.java)
                    )
                })
            }

        })

        // Clears the shared list and saves an empty list in its place, then removes the tag views
        // directly, since the history view is not rebuilt from the emptied list here.
        iv_del.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                list.clear()
                SPUtil.put(Constants.StaticParams.SEARCH_LIST, ArrayList<Any>())
                iv_del.visibility = View.GONE
                rv_history.removeAllViews()
            }
        })
    }

}
