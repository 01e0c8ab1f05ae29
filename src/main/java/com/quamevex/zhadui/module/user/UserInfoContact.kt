/*
 * Contract for the user detail screen: the presenter loads a user's detail by id, follows using a
 * parameter map and deletes invitations. Each action reports back through its own view callback.
 */
package com.quamevex.zhadui.module.user

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView
import com.quamevex.zhadui.data.bean.UserDetail

import java.util.HashMap

class UserInfoContact {
    interface Presenter : BasePresenter {
        fun getData(id: String?)
        fun follow(map: HashMap<String, Any>)
        /**
         * Deletes the invitation with this id, then reports delSuccess.
         */
        fun del(id: String)
    }

    interface View : BaseView {
        fun getDataSuccess(userDetail: UserDetail)
        fun followSuccess()
        fun delSuccess()
    }
}
