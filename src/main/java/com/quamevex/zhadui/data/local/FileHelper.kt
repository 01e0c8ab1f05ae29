/*
 * Reads a whole text file from the app's assets and emits its contents as one string. The Flowable
 * does the reading on the IO scheduler and delivers the result on the Android main thread. Line
 * breaks are dropped while reading, so the file's lines are joined directly end to end.
 */
package com.quamevex.zhadui.data.local

import com.quamevex.zhadui.ZDApplication
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object FileHelper {

    /**
     * Resolved the first time the object is touched, so ZDApplication.appContext must already be
     * set before any call here.
     */
    private val assetManager = ZDApplication.appContext.assets

    fun jsonFromAssets(fileName : String): Flowable<String> {

        return Flowable.create(FlowableOnSubscribe<String> {
            val sBuilder = StringBuilder()
            try {
                // 创建字符缓冲流对象
                val br = BufferedReader(InputStreamReader(assetManager.open(fileName)))
                var line: String ?= null
                // 循环读取每一行，拼接成一个字符串
                while (br.readLine().also { line = it } != null) {
                    // readLine strips the line terminator, so a file with lines "{" and "}" yields
                    // "{}"; JSON still parses but line-sensitive text would not.
                    sBuilder.append(line)
                }
                br.close()
                it.onNext(sBuilder.toString())
            }catch (e : IOException) {
                // Any failure to open or read the asset, such as a missing file name, is passed to
                // the subscriber's error callback instead of a value.
                it.onError(e)
            }

            it.onComplete()
        }, BackpressureStrategy.BUFFER).subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
