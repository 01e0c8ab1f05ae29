package com.quamevex.zhadui.utils

import android.app.Activity
import java.util.Stack

/**
 * Tracks open activities in push order; current() is the most recently pushed one.
 */
object ActivityManager {

    private var stack = Stack<Activity>()

    /**
     * 弹出所有Activity
     */
    fun popAll() {
        while (!stack.isEmpty()) {
            pop()
        }
    }

    /**
     * 获取当前Activity stack的元素个数
     */
    fun stackSize(): Int {
        return stack.size
    }

    /**
     * 弹出栈顶部的Activity
     */
    fun pop() {
        // Stack.pop throws on an empty stack, so callers check stackSize() or current() first.
        val activity = stack.pop()
        if (null != activity && !activity.isFinishing) {
            activity.finish()
        }
    }

    /**
     * 弹出指定的activity
     */
    fun pop(activity: Activity) {
        // Finishes the activity even when it was never pushed; remove is then a no-op.
        if (!activity.isFinishing) {
            activity.finish()
        }
        stack.remove(activity)
    }

    /**
     * 弹出指定 class 的 activity
     */
    fun popClass(cls: Class<out Activity>) {
        // Exact class match, so subclasses of cls are kept. The rebuilt stack keeps the original
        // order.
        val newStack = Stack<Activity>()
        stack.forEach {
            val activityClass = it.javaClass
            if (activityClass == cls) {
                if (!it.isFinishing) {
                    it.finish()
                }
            } else {
                newStack.push(it)
            }
        }
        stack = newStack
    }

    /**
     * 获取当前的Activity
     *
     */
    fun current(): Activity? {
        return if (stack.isEmpty()) {
            null
        } else stack.peek()
    }

    /**
     * 添加Activity
     */
    fun push(activity: Activity) {
        stack.push(activity)
    }

    /**
     * 保留特定的Activity, 移除其他
     */
    fun retain(cls: Class<out Activity>) {
        // Exact class match; every other activity is finished and dropped, order unchanged.
        val newStack = Stack<Activity>()
        stack.forEach {
            val activityClass = it.javaClass
            if (activityClass == cls) {
                newStack.push(it)
            } else {
                if (!it.isFinishing) {
                    it.finish()
                }
            }
        }
        stack = newStack
    }
}
