/*
 * Declares the backend's HTTP endpoints for Retrofit; each method returns an RxJava Observable
 * that performs the request when subscribed. Every argument is sent as a URL query parameter,
 * including those for POST calls, because none of them use a request body. Most responses are
 * wrapped in ResultBean, and list endpoints wrap their items in ListBean. The two public-request
 * methods return a different Result wrapper around a raw Gson JsonElement.
 */
package com.quamevex.zhadui.data.remote

import com.google.gson.JsonElement
import com.quamevex.zhadui.data.bean.BoardBean
import com.quamevex.zhadui.data.bean.CommentBean
import com.quamevex.zhadui.data.bean.CommonInfoBean
import com.quamevex.zhadui.data.bean.HomeInfoBean
import com.quamevex.zhadui.data.bean.InvitationBean
import com.quamevex.zhadui.data.bean.ListBean
import com.quamevex.zhadui.data.bean.NewsBean
import com.quamevex.zhadui.data.bean.OSSAccessBean
import com.quamevex.zhadui.data.bean.ResultBean
import com.quamevex.zhadui.data.bean.TagBean
import com.quamevex.zhadui.data.bean.TokenBean
import com.quamevex.zhadui.data.bean.UserDetail
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.bean.VersionBean
import io.reactivex.Observable
import org.json.JSONObject
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {
    @GET("app/version")
    fun getVersion(@Query("api_type") api_type: String) : Observable<ResultBean<VersionBean>>

    @GET("app/home/info")
    fun getHomeInfo() : Observable<ResultBean<HomeInfoBean>>

    @GET("app/common/info")
    fun getCommonInfo() : Observable<ResultBean<CommonInfoBean>>

    @POST("app/init")
    fun updateAppInit(@Query("device") device : String, @Query("device_token") token : String?) : Observable<ResultBean<TokenBean>>

    @GET("activity/tag/list")
    fun getTags() : Observable<ResultBean<ListBean<TagBean>>>

    // 邀请组队模块
    @GET("activity/list")
    fun getInvitationList(@QueryMap map : java.util.HashMap<String, String>) : Observable<ResultBean<ListBean<InvitationBean>>>

    @GET("activity/detail")
    fun getInvitationDetail(@Query("activity_id") id : String) : Observable<ResultBean<InvitationBean>>

    /**
     * Map values are typed Any and are sent as their string form, so numbers and booleans reach
     * the server as text.
     */
    @POST("activity/like")
    fun likeInvitation(@QueryMap map : HashMap<String, Any>) : Observable<ResultBean<InvitationBean>>

    @POST("activity/join")
    fun joinInvitation(@Query("activity_id") id : String) : Observable<ResultBean<TokenBean>>

    @POST("activity/comment")
    fun commentInvitation(@QueryMap map : HashMap<String, Any>) : Observable<ResultBean<TokenBean>>

    @POST("activity/delete")
    fun deleteInvitation(@Query("activity_id") activity_id : String) : Observable<ResultBean<TokenBean>>

    /**
     * All three report fields are required non-null strings, so the caller must supply a reason
     * even when it is blank.
     */
    @POST("report/activity")
    fun reportSafe(
        @Query("activity_id") activity_id : String,
        @Query("report_type") report_type : String,
        @Query("report_reason") report_reason : String
    ) : Observable<ResultBean<TokenBean>>

    /**
     * A null user_id is omitted from the URL. Paging values are passed as strings, for example
     * page_num "1" and page_size "20".
     */
    @GET("follow/list")
    fun getFollow(
        @Query("api_type") api_type : String,
        @Query("user_id") user_id : String?,
        @Query("page_num") page_num: String,
        @Query("page_size") page_size : String
    ) : Observable<ResultBean<ListBean<UserInfo>>>

    @GET("customer/service")
    fun getCustomerService() : Observable<ResultBean<UserInfo>>

    @POST("publish/activity")
    fun submitInvitation(@QueryMap map : HashMap<String, Any>) : Observable<ResultBean<TokenBean>>

    @GET("app/oss/token")
    fun getOSS() : Observable<ResultBean<OSSAccessBean>>

    @GET("comment/list")
    fun getComments(@QueryMap map : HashMap<String, Any>) : Observable<ResultBean<ListBean<CommentBean>>>

    @GET("my/related")
    fun getNews() : Observable<ResultBean<ListBean<NewsBean>>>

    /**
     * Passing null drops user_id from the query string entirely.
     */
    @GET("user/center")
    fun getUserDetail(@Query("user_id") user_id: String?) : Observable<ResultBean<UserDetail>>

    @GET("user/info")
    fun getUserInfo() : Observable<ResultBean<UserInfo>>

    @POST("user/center/update")
    fun updateUserInfo(@QueryMap map : HashMap<String, String>) : Observable<ResultBean<TokenBean>>

    @POST("user/register")
    fun register(@QueryMap map : HashMap<String, String>) : Observable<ResultBean<TokenBean>>

    @POST("third/platform/login")
    fun thirdPlatformLogin(@Query("platform") platform : String, @Query("unionid") unionid : String) : Observable<ResultBean<TokenBean>>

    @POST("captcha/send")
    fun sendCaptcha(@Query("phone_number") phone_number : String) : Observable<ResultBean<TokenBean>>

    /**
     * platform and unionid are optional; when both are null, only the phone number and captcha are
     * sent.
     */
    @POST("captcha/login")
    fun captchaLogin(@Query("phone_number") phone_number: String, @Query("captcha") captcha: String, @Query("platform") platform: String?, @Query("unionid") unionid: String?) : Observable<ResultBean<TokenBean>>

    @POST("user/follow")
    fun follow(@QueryMap map: HashMap<String, Any>) : Observable<ResultBean<TokenBean>>

    /**
     * The JSONObject is written into the query string as its string form, so its whole JSON text
     * travels URL-encoded in the URL.
     */
    @POST("app/publicRequest")
    fun getJSONObject(@Query("Signature") Signature : JSONObject, @Query("token") token : String, @Query("Key") Key : String) : Observable<Result<JsonElement>>

    /**
     * Same parameters as getJSONObject but sent to the appPage path.
     */
    @POST("appPage/publicRequest")
    fun getJsonArray(@Query("Signature") Signature : JSONObject, @Query("token") token : String, @Query("Key") Key : String) : Observable<Result<JsonElement>>

    @POST("publish/message/board")
    fun submitBoard(@Query("content") content : String) : Observable<ResultBean<TokenBean>>

    @GET("publish/message/list")
    fun getBoardList(@QueryMap map : HashMap<String, Any>) : Observable<ResultBean<ListBean<BoardBean>>>

}
