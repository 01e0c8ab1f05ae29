/*
 * Defines the presenter and view contract for editing user info: each Presenter request (image
 * upload, profile update, province JSON read, avatar upload) has a matching View success callback.
 */
package com.quamevex.zhadui.module.user

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView
import com.quamevex.zhadui.data.bean.ProvinceBean

class EditUserInfoContact{
    interface Presenter:BasePresenter{
        fun uploadImages(list: List<String>)
        fun register(map: HashMap<String, String>)
        fun readJson()
        fun uploadUserHead(path: String)
    }

    interface View:BaseView{
        fun uploadImagesSuccess(list: List<String>)
        fun registerSuccess()
        fun readJsonSuccess(list: List<ProvinceBean>)
        fun uploadSuccess(path: String)
    }
}
