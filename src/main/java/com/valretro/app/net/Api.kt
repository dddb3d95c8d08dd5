/*
 * Retrofit interface with one POST call; the caller supplies both path and body and parses the raw
 * response.
 */
package com.valretro.app.net

import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 接口：路径即方法名
 */
interface Api {
    /**
     * encoded = true sends the path unescaped, so slashes in it stay as given.
     */
    @POST("{path}")
    fun post(@Path(value = "path", encoded = true) path: String, @Body body: RequestBody): Observable<ResponseBody>
}
