/*
 * Holds one shared OkHttpClient and one Retrofit, each built lazily on first use and then reused
 * by every service created here. Calling createService or create builds Retrofit, which in turn
 * builds the client and the logging interceptor. Requests pass through the interceptors in the
 * order they are added: the error interceptor, then the header interceptor, then the logger. As a
 * result, failures raised by the later two or by the network all reach callers as
 * NetworkException.
 */
package app.network

import com.cynorel.faceflare.utils.CountryInfoManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {
    
    // API 基础地址 (system property faceflare.api.url overrides it, e.g. a local stand-in server)
    private val BASE_URL = System.getProperty("faceflare.api.url", "https://androidapi.example/")

    // 统一默认请求头，保证大小写与键名一致，支持区域信息变化
    private val headerInterceptor = Interceptor { chain ->
        val original = chain.request()
        // header() replaces any same-named header the caller set. Region values are read on every
        // request, so region changes apply without rebuilding the client.
        // A localised region name may be non-ASCII, which header() refuses, so lang is added unchecked.
        val headers = original.headers.newBuilder().removeAll("lang")
            .addUnsafeNonAscii("lang", CountryInfoManager.getRegionDisplayName()).build()
        // headers() swaps in the copied set that already holds the new lang value, and each
        // header() after it then replaces any caller value of the same name.
        val builder = original.newBuilder().headers(headers)
            .header("Accept", "application/json")
            .header("country", CountryInfoManager.getRegionCode())
            .header("countryCode", CountryInfoManager.getRegionCallingCode().toString())
            .header("os", "Android")
            .header("versionCode", "2")

        val request = builder.method(original.method, original.body).build()
        chain.proceed(request)
    }

    // 网络异常处理拦截器
    private val errorInterceptor = NetworkExceptionInterceptor()

    // 延迟初始化的OkHttpClient
    private val okHttpClient: OkHttpClient by lazy {
        createHttpClient()
    }

    /**
     * The JVM getter is renamed so it does not clash with the public getLoggingInterceptor()
     * below.
     */
    @get:JvmName("lazyLoggingInterceptor") private val loggingInterceptor: HttpLoggingInterceptor by lazy {
        createLoggingInterceptor()
    }

    // 延迟初始化的Retrofit
    @get:JvmName("lazyRetrofit") private val retrofit: Retrofit by lazy {
        createRetrofit()
    }

    private fun createLoggingInterceptor(): HttpLoggingInterceptor {
        // Level NONE lets requests pass through unlogged; callers can reach the interceptor
        // through getLoggingInterceptor() to raise the level at runtime.
        return HttpLoggingInterceptor(PrettyHttpLogger())
            .apply {
                // 默认关闭日志输出。需要时可调整为 Level.BASIC 或 Level.BODY。
                level = HttpLoggingInterceptor.Level.NONE
            }
    }

    // 创建OkHttpClient
    private fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(errorInterceptor) // 添加错误处理拦截器
            .addInterceptor(headerInterceptor)
            .addInterceptor(getLoggingInterceptor())
            .build()
    }

    // 创建Retrofit
    private fun createRetrofit(): Retrofit {
        // Retrofit rejects a base URL whose path does not end in '/', so an override set through
        // the system property must keep the trailing slash.
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(getHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    // 以下方法供外部访问
    fun getHttpClient(): OkHttpClient = okHttpClient
    fun getLoggingInterceptor(): HttpLoggingInterceptor = loggingInterceptor
    fun buildUrl(path: String): String {
        val base = BASE_URL.trimEnd('/')
        val normalized = path.trimStart('/')
        return "$base/$normalized"
    }

    // 创建API服务
    fun <T> createService(service: Class<T>): T {
        return getRetrofit().create(service)
    }

    fun <T> create(service: Class<T>): T = createService(service)

    // 获取Retrofit实例
    private fun getRetrofit(): Retrofit = retrofit
}
