package com.quamevex.zhadui.module.invitation

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView
import com.quamevex.zhadui.data.bean.CommentBean
import com.quamevex.zhadui.data.bean.InvitationBean

import java.util.HashMap

class InvitationContact {
    interface View : BaseView{
        fun getDataSuccess(invitation: InvitationBean)
        fun getCommentsSuccess(list:List<CommentBean>?)
        fun likeSuccess()
        fun followSuccess()
        fun joinSuccess()
        fun sendCommentSuccess(list:List<CommentBean>)
        fun reportSafeSuccess()
    }
    interface Presenter : BasePresenter{
        fun getData(id: String)
        fun getComments(id: String)
        fun like(map:HashMap<String,Any>)
        fun follow(map:HashMap<String,Any>)
        fun join(id: String)
        fun sendComment(map:HashMap<String,Any>)
        fun reportSafe(id: String,type:String,reason:String)
    }

}
