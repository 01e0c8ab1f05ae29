/*
 * Contract for a screen that uploads images and a recording and then submits a map. Each upload
 * success reports a single path string back to the view.
 */
package com.quamevex.zhadui.module.invitation

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView

class NewInvitationContact {

    interface Presenter : BasePresenter {

        fun uploadImg(pathList: List<String>)
        fun uploadRec(path: String)
        fun submit(map: HashMap<String,Any>)
    }

    interface View : BaseView {

        fun uploadImgSuccess(path: String)
        fun uploadRecSuccess(path: String)
        fun submitSuccess()
    }
}
