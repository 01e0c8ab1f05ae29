/*
 * Declares the view callback that receives a loaded invitation list and the presenter request that
 * takes a map of string query parameters.
 */
package com.quamevex.zhadui.module.invitation

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView
import com.quamevex.zhadui.data.bean.InvitationBean
import com.quamevex.zhadui.data.bean.ListBean

import java.util.HashMap

class InvitationListContact {
    interface View : BaseView {
        fun getDataSuccess(list: ListBean<InvitationBean>)
    }

    interface Presenter : BasePresenter {
        fun getData(map: HashMap<String, String>)
    }
}
