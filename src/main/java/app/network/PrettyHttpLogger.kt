/*
 * Receives each line written by HttpLoggingInterceptor and sets a Timber tag for it, choosing a
 * branch by whether the line is bracketed like a JSON object or array.
 */
package app.network

import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * 格式化JSON字符串日志
 */
class PrettyHttpLogger : HttpLoggingInterceptor.Logger{
    override fun log(message: String) {
        if ((message.startsWith("{") && message.endsWith("}")) || (message.startsWith("[") && message.endsWith("]"))) {
            // A body that only looks like JSON throws JSONException, which is caught so that
            // logging never fails the request.
            try {
                if (message.startsWith("[")) {
                    JSONArray(message).toString()
                } else {
                    JSONObject(message).toString()
                }
                Timber.tag("PrettyHttpLogger")
            } catch (e: JSONException) {
                Timber.tag("PrettyHttpLogger")
            }
        } else {
            Timber.tag("PrettyHttpLogger")
        }
    }
}
