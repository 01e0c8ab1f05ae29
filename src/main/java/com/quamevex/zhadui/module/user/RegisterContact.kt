/*
 * Contract for registration: the presenter loads provinces, uploads an image and registers with a
 * field map. Each result returns through the matching view callback.
 */
package com.quamevex.zhadui.module.user

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView
import com.quamevex.zhadui.data.bean.ProvinceBean

import java.util.HashMap

interface RegisterContact {

    interface Presenter : BasePresenter {
        fun readJson()
        fun register(map: HashMap<String, String>)
        fun upload(path: String)
    }

    interface View : BaseView {
        fun readJsonSuccess(list: List<ProvinceBean>)
        fun registerSuccess()
        fun uploadSuccess(path: String)
    }
}
