/*
 * Contract between the follows screen and its presenter: getData(type, user_id) asks for a user
 * list, which comes back through getDataSuccess.
 */
package com.quamevex.zhadui.module.user

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView
import com.quamevex.zhadui.data.bean.UserInfo

interface FollowsContact {
    interface View : BaseView {
        fun getDataSuccess(list: MutableList<UserInfo>)
    }

    interface Presenter : BasePresenter {
        fun getData(type: String, user_id: String?)
    }
}
