/*
 * Pairs the board screen's view callbacks with its presenter requests: getData answers through
 * getDataSuccess, and submit answers through submitSuccess.
 */
package com.quamevex.zhadui.module.board

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView
import com.quamevex.zhadui.data.bean.BoardBean

interface BoardContact {
    interface View : BaseView {

        fun getDataSuccess(list: MutableList<BoardBean>)

        fun submitSuccess()
    }

    interface Presenter : BasePresenter {
        fun getData(map: HashMap<String, Any>)

        fun submit(content: String)
    }
}
