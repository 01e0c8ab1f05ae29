package com.quamevex.zhadui.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * 微信客户端回调activity示例
 */
class WXEntryActivity : WXCallbackActivity()
