package com.quamevex.zhadui.module.invitation

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView
import com.quamevex.zhadui.data.bean.HomeInfoBean

class HomeContact {
    interface View : BaseView{
        fun getDataSuccess(homeInfoBean: HomeInfoBean)
    }
    interface Presenter : BasePresenter{
        fun getData()
    }
}
