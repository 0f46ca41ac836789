/*
 * An IOException subtype for request failures, plus helpers that turn any Throwable into a
 * user-facing message and decide whether it counts as a network error. Both helpers test the more
 * specific exception types before the general IOException check.
 */
package com.cynorel.faceflare.api

import java.io.FileNotFoundException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 网络请求相关的异常类
 * 用于处理网络请求过程中的各种错误情况
 */
class NetworkException(message: String, cause: Throwable? = null) : IOException(message, cause) {
    
    /**
     * 获取用户友好的错误消息
     * 将技术性的异常信息转换为用户可理解的消息
     */
    companion object {
        /**
         * 根据异常类型获取用户友好的错误消息
         */
        fun getErrorMessage(throwable: Throwable): String {
            // The branches must stay in this order: all four specific types are IOExceptions, so
            // moving the IOException branch up would give them the generic message. A
            // NetworkException with a null message gets the default text.
            return when (throwable) {
                is NetworkException -> throwable.message ?: "网络请求失败"
                is UnknownHostException -> "无法连接到服务器，请检查网络连接"
                is ConnectException -> "连接服务器失败，请检查网络连接"
                is SocketTimeoutException -> "网络请求超时，请稍后重试"
                is IOException -> "网络请求失败，请稍后重试"
                else -> "网络请求异常，请稍后重试"
            }
        }
        
        /**
         * 判断是否是网络相关的错误
         */
        fun isNetworkError(throwable: Throwable): Boolean {
            // Any IOException counts here except FileNotFoundException and its subclasses. For
            // example, a plain IOException returns true and a FileNotFoundException returns false.
            return throwable is NetworkException ||
                    throwable is UnknownHostException ||
                    throwable is ConnectException ||
                    throwable is SocketTimeoutException ||
                    (throwable is IOException && throwable !is FileNotFoundException)
        }
    }
}
