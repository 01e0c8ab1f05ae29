package com.quamevex.zhadui.module.user

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView
import com.quamevex.zhadui.data.bean.UserDetail

import java.util.HashMap

/**
 * Contract between the user detail screen and its presenter.
 */
class UserInfoContact {
    interface Presenter : BasePresenter {
        fun getData(tag: String?)
        /**
         * The map holds the request parameters for the follow call as given.
         */
        fun follow(map: HashMap<String, Any>)
        /**
         * Deletes the item identified by the string, then reports delSuccess.
         */
        fun del(string: String)
    }

    interface View : BaseView {
        fun getDataSuccess(invitation: UserDetail)
        fun followSuccess()
        fun delSuccess()
    }
}
