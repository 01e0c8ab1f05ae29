/*
 * Contract pairing a view that receives a NewsBean list with a presenter that loads it.
 */
package com.quamevex.zhadui.module.news

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView
import com.quamevex.zhadui.data.bean.NewsBean

interface NewsContact {

    interface View : BaseView {
        fun getDataSuccess(list:List<NewsBean>)
    }

    interface Presenter : BasePresenter {
            fun getData()
    }
}
