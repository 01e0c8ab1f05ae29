package com.quamevex.zhadui.data.remote

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

/**
 * Error consumer of requests: logs the failure and hands it to the given consumer.
 */
class NetException(private val consumer: Consumer<Throwable>) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Logged before the hand-off, so the failure is recorded even if consumer throws.
        Logger.e(t, "request failed")
        consumer.accept(t)
    }
}
