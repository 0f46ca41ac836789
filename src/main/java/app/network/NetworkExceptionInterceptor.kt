/*
 * Wraps every exception thrown further down the chain in a NetworkException whose message is
 * picked by the exception's type. The catch clauses run from narrow to broad.
 * UnknownHostException, ConnectException and SocketTimeoutException are all IOExceptions, so they
 * must come before the IOException clause, or their own messages would never be chosen.
 */
package app.network

import com.cynorel.faceflare.api.NetworkException
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 网络异常拦截器
 * 捕获网络异常并转换为自定义NetworkException
 */
class NetworkExceptionInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        
        return try {
            chain.proceed(request)
        } catch (e: UnknownHostException) {
            Timber.tag("NetworkException")
            throw NetworkException("无法连接到服务器，请检查网络连接", e)
        } catch (e: ConnectException) {
            Timber.tag("NetworkException")
            throw NetworkException("连接服务器失败，请检查网络连接", e)
        } catch (e: SocketTimeoutException) {
            Timber.tag("NetworkException")
            throw NetworkException("网络请求超时，请稍后重试", e)
        } catch (e: IOException) {
            Timber.tag("NetworkException")
            throw NetworkException("网络请求失败：${e.message}", e)
        } catch (e: Exception) {
            // 判断其他异常是否与网络相关
            val isNetworkRelated = e.javaClass.name.contains("Inet") || 
                                 e.javaClass.name.contains("Socket") ||
                                 e.javaClass.name.contains("Network") ||
                                 e.cause is UnknownHostException ||
                                 e.cause is ConnectException ||
                                 e.cause is SocketTimeoutException ||
                                 e.cause is IOException
            
            // Matching uses only a substring of the class name or the direct cause; for example, a
            // RuntimeException caused by a SocketTimeoutException takes this branch. Either way a
            // NetworkException is thrown, and only the message prefix differs.
            if (isNetworkRelated) {
                Timber.tag("NetworkException")
                throw NetworkException("网络请求失败：${e.message}", e)
            } else {
                // 非网络相关异常，同样包装为 NetworkException
                Timber.tag("NetworkException")
                throw NetworkException("网络请求异常：${e.message}", e)
            }
        }
    }
}
