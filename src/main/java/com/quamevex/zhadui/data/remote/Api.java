/*
 * Creates one Retrofit ApiService against BASE_URL, with Gson bodies and RxJava2 return types,
 * behind a process-wide singleton. An OkHttp interceptor reads the current token from
 * ZDApplication on every request, so a sign-in or sign-out takes effect without rebuilding the
 * client.
 */
package com.quamevex.zhadui.data.remote;

import android.text.TextUtils;

import com.quamevex.zhadui.Constants;
import com.quamevex.zhadui.ZDApplication;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the ApiService; every request carries the signed-in user's token as query parameter token. */
public class Api {

    /**
     * Created when Api is first used; the token lookup runs per request, not at construction.
     */
    public static final Api instance = new Api();

    private final ApiService service;

    private Api() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            String token = ZDApplication.getInstance().getUserInfo().getToken();
            HttpUrl url = request.url();
            // Requests with no token, or that already name a token parameter, go out unchanged;
            // otherwise, for example, a call to user/info becomes user/info?token=<current token>.
            if (!TextUtils.isEmpty(token) && url.queryParameter("token") == null) {
                request = request.newBuilder().url(url.newBuilder().addQueryParameter("token", token).build()).build();
            }
            return chain.proceed(request);
        }).build();
        service = new Retrofit.Builder()
                .baseUrl(Constants.StaticParams.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static Api getInstance() {
        return instance;
    }

    public ApiService getService() {
        return service;
    }
}
