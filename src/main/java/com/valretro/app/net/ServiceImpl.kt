/*
 * Turns each named endpoint into a POST to a path of the same name and parses the JSON reply on a
 * background thread. The parsed result is delivered to a ResponseCallBack on the main thread.
 * Every endpoint except upLoadIMG goes through post, which sends the form body built by
 * RequestBean; upLoadIMG builds a multipart body itself. Both paths end in send, which finds the
 * callback's type argument by reflection. Callbacks must therefore be subclasses that name a
 * concrete T. A reply whose code is 1 has its data node converted to that type and handed to
 * success. Any other code, and any transport or parsing error, goes to fail, and RClient.close()
 * runs before either.
 */
package com.valretro.app.net

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.valretro.app.utils.JsonUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.lang.reflect.ParameterizedType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 接口实现：POST 签名表单到 <base>方法名，data 解析成回调的类型参数
 */
@Suppress("UNCHECKED_CAST")
class ServiceImpl {
    /**
     * These wrappers differ only in the path string handed to Api.post. The map's entries become
     * the form fields through RequestBean. Keys and values are declared nullable, but post casts
     * the map unchecked to Map<String, Any>, so nulls are not rejected at this point.
     */
    fun addFeedback(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("addFeedback", map, cb)
    fun appInit(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("appInit", map, cb)
    fun bookData(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("bookData", map, cb)
    fun bookDir(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("bookDir", map, cb)
    fun bookInfo(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("bookInfo", map, cb)
    fun bookInit(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("bookInit", map, cb)
    fun bookSource(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("bookSource", map, cb)
    fun bookType(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("bookType", map, cb)
    fun cartoonChapter(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("cartoonChapter", map, cb)
    fun cartoonData(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("cartoonData", map, cb)
    fun cartoonDetails(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("cartoonDetails", map, cb)
    fun cartoonRecord(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("cartoonRecord", map, cb)
    fun cartoonStateSubmit(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("cartoonStateSubmit", map, cb)
    fun cartoonType(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("cartoonType", map, cb)
    fun commentReport(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("commentReport", map, cb)
    fun delStore(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("delStore", map, cb)
    fun feedbackShow(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("feedbackShow", map, cb)
    fun getBarrageIndex(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getBarrageIndex", map, cb)
    fun getBarrageSend(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getBarrageSend", map, cb)
    fun getBookTags(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getBookTags", map, cb)
    fun getBookTagsAdd(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getBookTagsAdd", map, cb)
    fun getCommentAdd(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getCommentAdd", map, cb)
    fun getCommentDel(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getCommentDel", map, cb)
    fun getCommentIndex(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getCommentIndex", map, cb)
    fun getCommentMy(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getCommentMy", map, cb)
    fun getCommentReply(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getCommentReply", map, cb)
    fun getCommentZan(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getCommentZan", map, cb)
    fun getExchangeIndex(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getExchangeIndex", map, cb)
    fun getExchangeSend(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getExchangeSend", map, cb)
    fun getFavAdd(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getFavAdd", map, cb)
    fun getFavDel(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getFavDel", map, cb)
    fun getFavTopic(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getFavTopic", map, cb)
    fun getFavVod(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getFavVod", map, cb)
    fun getFeedbackType(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getFeedbackType", map, cb)
    fun getForumSearch(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getForumSearch", map, cb)
    fun getForumSend(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getForumSend", map, cb)
    fun getGiftDanmu(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getGiftDanmu", map, cb)
    fun getGiftFansHot(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getGiftFansHot", map, cb)
    fun getGiftIndex(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getGiftIndex", map, cb)
    fun getGiftRewardAdd(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getGiftRewardAdd", map, cb)
    fun getGiftRewardHot(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getGiftRewardHot", map, cb)
    fun getGiftTicketAdd(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getGiftTicketAdd", map, cb)
    fun getGiftTicketHot(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getGiftTicketHot", map, cb)
    fun getInitAbout(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getInitAbout", map, cb)
    fun getLoginType(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getLoginType", map, cb)
    fun getPayCardList(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getPayCardList", map, cb)
    fun getPayCion(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getPayCion", map, cb)
    fun getPayIndex(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getPayIndex", map, cb)
    fun getPayLists(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getPayLists", map, cb)
    fun getPaySend(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getPaySend", map, cb)
    fun getStarData(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getStarData", map, cb)
    fun getStarIndex(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getStarIndex", map, cb)
    fun getStarInfo(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getStarInfo", map, cb)
    fun getTopicIndex(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getTopicIndex", map, cb)
    fun getTopicInfo(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getTopicInfo", map, cb)
    fun getUserCancel(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getUserCancel", map, cb)
    fun getUserEdit(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getUserEdit", map, cb)
    fun getUserEdittel(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getUserEdittel", map, cb)
    fun getUserSex(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getUserSex", map, cb)
    fun getUserShare(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getUserShare", map, cb)
    fun getUserVerifytel(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getUserVerifytel", map, cb)
    fun getUserVip(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getUserVip", map, cb)
    fun getVodClassify(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getVodClassify", map, cb)
    fun getVodData(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getVodData", map, cb)
    fun getVodIndex(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getVodIndex", map, cb)
    fun getVodInfo(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getVodInfo", map, cb)
    fun getVodLists(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getVodLists", map, cb)
    fun getVodLove(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getVodLove", map, cb)
    fun getVodPay(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getVodPay", map, cb)
    fun getVodSearch(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getVodSearch", map, cb)
    fun getWatchDel(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getWatchDel", map, cb)
    fun getWatchIndex(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getWatchIndex", map, cb)
    fun getWatchSend(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("getWatchSend", map, cb)
    fun login(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("login", map, cb)
    fun loginCodelog(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("loginCodelog", map, cb)
    fun qrcodeDel(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("qrcodeDel", map, cb)
    fun qrcodeInit(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("qrcodeInit", map, cb)
    fun qrcodeLog(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("qrcodeLog", map, cb)
    fun register(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("register", map, cb)
    fun selectFeedback(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("selectFeedback", map, cb)
    fun selectStoryRecord(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("selectStoryRecord", map, cb)
    fun sendPhoneCode(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("sendPhoneCode", map, cb)
    fun shelfAdd(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("shelfAdd", map, cb)
    fun userFanbei(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("userFanbei", map, cb)
    fun userInfo(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("userInfo", map, cb)
    fun userInvitatione(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("userInvitatione", map, cb)
    fun userPass(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("userPass", map, cb)
    fun userQuandao(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("userQuandao", map, cb)
    fun userRegister(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("userRegister", map, cb)
    fun whiteList(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("whiteList", map, cb)
    fun whiteListAdd(map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = post("whiteListAdd", map, cb)
    /**
     * Adds each entry of RequestBean(file).map as a text part using toString, then hands the
     * builder and the file to JsonUtil.addImageFile and builds the result. The pick lambda narrows
     * the reply to data.pic_path, so success receives that value parsed as a String. This only
     * works when data is a JSON object.
     */
    fun upLoadIMG(file: File, cb: ResponseCallBack<String>) = send("upLoadIMG", JsonUtil.addImageFile(file, MultipartBody.Builder().setType(MultipartBody.FORM).apply { RequestBean(file).map.forEach { (k, v) -> addFormDataPart(k, v.toString()) } }).build(), cb) { it!!.asJsonObject["pic_path"] }

    /**
     * Uses the default pick, so the whole data node is deserialized into the callback's type.
     */
    private fun post(path: String, map: Map<out String?, Any?>, cb: ResponseCallBack<*>) = send(path, RequestBean(map as Map<String, Any>).formBody, cb)

    /**
     * pick chooses which JSON element is handed to Gson after a code-1 reply. It defaults to the
     * data node itself.
     */
    private fun send(path: String, body: RequestBody, cb: ResponseCallBack<*>, pick: (JsonElement?) -> JsonElement? = { it }) {
        // The cast lets success take the parsed value as Any?. The real type is only what Gson
        // produced for the discovered type.
        val c = cb as ResponseCallBack<Any?>
        // Climbs from the callback's runtime class until its direct superclass is
        // ResponseCallBack. For WhiteListCallback or an anonymous object :
        // ResponseCallBack<Any?>(), the loop body never runs. For a subclass of such a class, it
        // climbs one level.
        var t: Class<*> = cb.javaClass
        while (t.superclass != ResponseCallBack::class.java) t = t.superclass
        // Reads the type argument written on that direct subclass: for example, BaseBean<String>
        // for WhiteListCallback and Object for ResponseCallBack<Any?>. With Object, Gson yields
        // maps, lists, doubles or strings. A raw subclass would make this cast throw. A subclass
        // passing its own type variable yields a TypeVariable instead of a concrete type.
        val type = (t.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        // The body is read and parsed on the io scheduler, and both handlers run on the main
        // thread. The Disposable returned by subscribe is not kept, so nothing here cancels a
        // request once it is sent.
        RClient.getService(Api::class.java).post(path, body)
            .map { JsonParser.parseString(it.string()).asJsonObject }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // close runs first on both the success and the error path, so it happens once per
                // finished request before any callback code.
                RClient.close()
                // Only code 1 counts as success. For example, {code:1, data:{...}} calls success
                // with data converted, while {code:0, msg:"x"} calls fail("x"). A reply without a
                // code field makes asInt throw inside this handler.
                if (it["code"].asInt == 1) c.success(Gson().fromJson<Any?>(pick(it["data"]), type)) else c.fail(it["msg"].asString)
            }, {
                RClient.close()
                // The server's message is unavailable on this path, so every transport or parse
                // error reports the same fixed text.
                c.fail("网络异常，请稍后重试")
            })
    }
}
