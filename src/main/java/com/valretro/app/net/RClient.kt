/*
 * Builds two lazily created Retrofit clients and hands out cached API interface proxies from them,
 * one per interface class for each client. The main client uses the base URL from the app.api.url
 * system property and decrypts the "data" field of successful JSON responses. The second client
 * uses a fixed host and leaves bodies as served. getImpl shows a loading dialog before returning a
 * ServiceImpl, and close dismisses that dialog.
 */
package com.valretro.app.net

import android.content.Context
import android.util.Log
import com.valretro.app.BuildConfig
import com.valretro.app.ui.view.CustomDialog
import com.valretro.app.utils.Logger
import java.io.IOException
import java.net.Proxy
import java.nio.charset.Charset
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * @描述 使用retrofit，进行http请求
 */
class RClient{

    companion object{
        private const val LOG_MAX_LENGTH = 2000
        private const val TAG = "okhttp"
        /**
         * Created on the first getRetrofit call and never rebuilt, so apiUrl is read only once;
         * later changes to the system property have no effect.
         */
        private var retrofit: Retrofit? = null
        private var secondRetrofit: Retrofit? = null
        /**
         * Keyed by the interface's class name, so each interface is created once per client;
         * apiMap2 does the same for the second client.
         */
        private val apiMap = HashMap<String, Any>()
        private val apiMap2 = HashMap<String, Any>()
        /**
         * Only the most recently shown dialog is tracked.
         */
        private var customDialog: CustomDialog? = null
        /** 接口地址（app.api.url 可指向其它服务器） */
        val apiUrl: String get() = System.getProperty("app.api.url", "http://app-api.example/index.php/apiv1//")

        /**
         * This method has no lock of its own and relies on its caller, the synchronized
         * getService, to avoid building two clients.
         */
        private fun getRetrofit(): Retrofit {
            if(retrofit == null){
                val logging = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                    override fun log(message: String) {
                        Logger.i(TAG, message)
                    }
                })
                // Full request and response bodies are logged only in debug builds; otherwise
                // logging is off.
                logging.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                val httpBuilder = OkHttpClient.Builder()
                    .connectTimeout(60000, TimeUnit.MILLISECONDS)
                    .readTimeout(300000, TimeUnit.MILLISECONDS)
                    .writeTimeout(300000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)
                    .proxy(Proxy.NO_PROXY)

                // Application interceptors run in the order added, so this logger wraps the
                // decrypt interceptor and logs the decrypted body. The network-level logger added
                // below sees the raw ciphertext.
                httpBuilder.addInterceptor(logging)
                httpBuilder //对http的响应进行解密
                    .addInterceptor(ResponseDecryptInterceptor())
                    // 记录请求地址
                    .addNetworkInterceptor(RequestLogInterceptor())

                httpBuilder.addNetworkInterceptor(logging)
                val client = httpBuilder.build()
                retrofit = Retrofit.Builder()
                    .baseUrl(apiUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .client(client)
                    .build()
            }
            return retrofit!!
        }

        /**
         * Differs from getRetrofit in three ways: no retry on connection failure, a fixed base URL
         * and no decrypt interceptor.
         */
        private fun getRetrofit2(): Retrofit {
            if(secondRetrofit == null){
                val logging = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                    override fun log(message: String) {
                        Logger.i(TAG, message)
                    }
                })
                logging.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                val httpBuilder = OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .connectTimeout(60000, TimeUnit.MILLISECONDS)
                    .readTimeout(300000, TimeUnit.MILLISECONDS)
                    .writeTimeout(300000, TimeUnit.MILLISECONDS)
                    .proxy(Proxy.NO_PROXY)

                // 此服务的响应不解密
                httpBuilder.addInterceptor(logging)
                httpBuilder.addNetworkInterceptor(RequestLogInterceptor())
                httpBuilder.addNetworkInterceptor(logging)
                val client = httpBuilder.build()
                secondRetrofit = Retrofit.Builder()
                    .baseUrl("http://cms-api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .client(client)
                    .build()
            }
            return secondRetrofit!!
        }


        /**
         * @Description 得到api对应请求接口的实现类
         */
        @Synchronized
        fun <T> getService(clazz: Class<T>): T {
            // The unchecked cast at the end is valid only because each key is the name of the
            // class whose proxy is stored under it.
            var obj = apiMap[clazz.name]
            if (obj == null) {
                val retrofit = getRetrofit()
                obj = retrofit.create(clazz)
                apiMap[clazz.name] = obj!!
            }
            // Logs the proxy on every call, including cache hits.
            Log.i("API", obj.toString())
            return obj as T
        }

        /**
         * @Description 得到第二个服务地址对应请求接口的实现类
         */
        @Synchronized
        fun <T> getService2(clazz: Class<T>): T {
            var obj = apiMap2[clazz.name]
            if (obj == null) {
                val retrofit = getRetrofit2()
                obj = retrofit.create(clazz)
                apiMap2[clazz.name] = obj!!
            }
            Log.i("API", obj.toString())
            return obj as T
        }

        /**
         * A second call dismisses the previous dialog before showing a new one. If creating or
         * showing the dialog throws, the error is logged and swallowed, and a ServiceImpl is still
         * returned.
         */
        @Synchronized
        fun getImpl(context: Context, isShowLoading: Boolean = true): ServiceImpl {
            if (isShowLoading) {
                try {
                    if (customDialog != null) {
                        customDialog!!.dismiss()
                    }
                    customDialog = CustomDialog(context)
                    customDialog!!.show()
                } catch (e: java.lang.Exception) {
                    Logger.i(TAG, "网络请求异常")
                }
            }
            return ServiceImpl()
        }

        /**
         * Dismisses the last dialog from getImpl; the field is not cleared afterwards.
         */
        fun close() {
            if (customDialog != null) {
                customDialog!!.dismiss()
            }
        }

        class RequestLogInterceptor : Interceptor {
            //仅记录请求地址，不做加密
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                Logger.i("okhttp_req",request.url.toString())
                // Forwards the request unchanged; this interceptor only logs the URL.
                return chain.proceed(request)
            }
        }

        /**
         * 解密http响应密文
         */
        class ResponseDecryptInterceptor : Interceptor {
            @Throws(IOException::class, JSONException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                // Responses with a status outside 200–299 are returned untouched.
                var response = chain.proceed(chain.request())
                if(response.isSuccessful){
                    val responseBody: ResponseBody? = response.body
                    if(responseBody != null) {
                        val source = responseBody.source()
                        // Buffers the whole body. Reading a clone of the buffer keeps the original
                        // body readable when the response is passed on unchanged.
                        source.request(Long.MAX_VALUE) // Buffer the entire body.
                        val buffer = source.buffer
                        var charset = Charset.forName("UTF-8")
                        val contentType = responseBody.contentType()
                        if (contentType != null) {
                            charset = contentType.charset(charset)
                        }
                        // The charset comes from the Content-Type header if it names one,
                        // otherwise UTF-8.
                        val responseBodyString = buffer.clone().readString(charset!!)
                        //加密内容在data节点
                        var jo: JSONObject? = null
                        try {
                            jo = JSONObject(responseBodyString)
                        } catch (e: Exception) {
                        }
                        // Stays empty if the body is not JSON or has no "data" key, because
                        // getString then throws.
                        var data = ""
                        try {
                            jo = JSONObject(responseBodyString)
                            data = jo.getString("data")
                        } catch (e: java.lang.Exception) {
                            Logger.i(TAG, "data 中无数据")
                        }
                        // There are three outcomes. A non-empty data value is decrypted and
                        // replaced. Valid JSON without usable data is rewritten with data set to
                        // null. A non-JSON body passes through unchanged.
                        if(data!="") {
                            try {
                                //解密data节点
                                val newData = ThreeDESUtil.decryptDESCBC(data)
                                // The decrypted text must parse as a JSON object. An array or
                                // plain text throws, and the catch leaves the original encrypted
                                // response in place.
                                jo!!.put("data", JSONObject(newData.toString()))
                                response = response.newBuilder()
                                    .body(jo!!.toString().toResponseBody(contentType))
                                    .build()
                            } catch (e: java.lang.Exception) {
                                Logger.i("RClient", "解密异常")
                            }
                        }else if(jo!=null){
                            // Logs the entire original body.
                            Logger.i(TAG, "拦截内容："+responseBodyString)
                            // With org.json's put, a null value removes the "data" key rather than
                            // storing a JSON null.
                            jo!!.put("data", null)
                            response = response.newBuilder()
                                .body(jo!!.toString().toResponseBody(contentType))
                                .build()
                        }
                    }
                }
                return response
            }
        }

    }
}
