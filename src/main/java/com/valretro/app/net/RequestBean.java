/*
 * Builds a signed form request: caller parameters are merged with client metadata, sorted by key,
 * joined as key=value pairs, and hashed with MD5 to produce an uppercase hex signature. The
 * signature is added back as the "sign" parameter, and the full map becomes an OkHttp form body.
 * Every constructor runs this signing at once, so the body, sign and parameter map are ready as
 * soon as an instance exists. The static fields are shared by all instances and are read at
 * signing time.
 */
package com.valretro.app.net;

import com.valretro.app.BuildConfig;
import com.valretro.app.utils.QUtils;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBean {
    /**
     * Shared by every request and read on each signing; for channelName, agentid and inviterId,
     * the literal string "null" counts as absent.
     */
    public static String deviceId;
    public static String channelName;
    public static String agentid;
    public static String inviterId;
    private static final String TAG = "RequestBean";
    private String sign;
    private FormBody formBody;
    private MultipartBody multipartBody;
    /**
     * Stored and returned for callers; nothing in this class reads either flag.
     */
    private int flag;
    private int flag2;
    private List<File> files;
    private File file;
    /**
     * The sorted map that was signed, with the "sign" entry added.
     */
    private Map<String, Object> allArgs;//封装所有的数据

    public RequestBean() {
        createSign(null);
    }

    public RequestBean(File file) {
        this.file = file;
        createSign(null);
    }

    public RequestBean(List<File> files, Map<String, Object> map) {
        this.files = files;
        createSign(map);
    }

    public RequestBean(Map<String, Object> map) {
        createSign(map);
    }

    public RequestBean(Map<String, Object> map, int flag) {
        this.flag = flag;
        createSign(map);
    }

    public RequestBean(Map<String, Object> map, int flag, int flag2) {
        this.flag = flag;
        this.flag2 = flag2;
        createSign(map);
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }


    public void createSign(Map<String, Object> map) {
        StringBuilder jsonBuilders = new StringBuilder();
        JSONObject jsonObject = new JSONObject();
        // Sorting makes the signed string independent of the caller's map order.
        Map<String, Object> treeMap = new TreeMap<>((s1, s2) -> s1.compareTo(s2));
        getUserInfo(treeMap);
        if (BuildConfig.DEBUG && map!=null)
        for (String key : map.keySet()) {
            System.out.println("createSign: "+key+":"+map.get(key)+"|");
        }
        // Added after the base fields, so a caller key such as "version" replaces the base value.
        if (map != null) treeMap.putAll(map);
        //生产签名
        for (String key : treeMap.keySet()) {
            // Empty strings are left out of the signed string but are still sent in the form body.
            if (treeMap.get(key) instanceof String){
                if (((String) treeMap.get(key)).length()==0){
                    continue;
                }
            }
            jsonBuilders.append(key).append("=").append(treeMap.get(key));
            jsonBuilders.append("&");
        }
        // Drops the trailing '&'; the Long timestamp is always present, so the builder is never
        // empty here.
        jsonBuilders.delete(jsonBuilders.length() - 1, jsonBuilders.length());
        if (BuildConfig.DEBUG) {
            System.out.println("---------");
            System.out.print("" +jsonBuilders.toString());
        }
        // For example, a caller map {b:"2", a:"1"} signs "a=1&b=2&deviceid=…&facility=android&…",
        // keys in sorted order, and the hex digest is uppercased.
        sign = digest(jsonBuilders.append("").toString()).toUpperCase();
        if (BuildConfig.DEBUG) System.out.println("&sign=" + sign);
        // Added only after hashing, so the signature is never part of its own input.
        treeMap.put("sign", sign);

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (String k : treeMap.keySet()) {
            if (treeMap.get(k) instanceof Integer || treeMap.get(k) instanceof Double || treeMap.get(k) instanceof Long) {
                formBodyBuilder.add(k, String.valueOf(treeMap.get(k)));
            } else {
                // Values that are not Integer, Double or Long are cast to String, so callers pass
                // only those types.
                formBodyBuilder.add(k, (String) treeMap.get(k));
            }
            try {
                jsonObject.put(k, treeMap.get(k));
            } catch (JSONException e) {
            }
        }
        formBody = formBodyBuilder.build();
        allArgs = treeMap;
    }

    /**
     * Fills the base fields; user_token is added only when the token is non-empty.
     */
    private void getUserInfo(Map<String, Object> args) {
        if (!QUtils.user.getToken().equals("")) {
            args.put("user_token", QUtils.user.getToken());
        }
        args.put("version", QUtils.verName);
        args.put("facility", "android");
        args.put("package", "com.btys.app");
        // deviceid is always present, but with an empty value when unknown, so the signature skips
        // it.
        if (deviceId == null || deviceId.equals("")) {
            args.put("deviceid", "");
        } else {
            args.put("deviceid", deviceId);
        }
        // Unix time in seconds.
        args.put("timestamp", System.currentTimeMillis() / 1000);
        if (channelName != null && !channelName.equals("null")) {
            //渠道包
            args.put("channel", channelName);
        }
        if (agentid != null && !agentid.equals("null")) {
            //渠道包
            args.put("agentid", agentid);
        }
        if (inviterId != null && !inviterId.equals("null")) {
            //渠道包
            args.put("inviterId", inviterId);
        }
    }


    public FormBody getFormBody() {
        return formBody;
    }

    public void setFormBody(FormBody formBody) {
        this.formBody = formBody;
    }

    public int getFlag() {
        return flag;
    }
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag2() {
        return flag2;
    }

    public void setFlag2(int flag2) {
        this.flag2 = flag2;
    }

    public MultipartBody getMultipartBody() {
        return multipartBody;
    }

    public void setMultipartBody(MultipartBody multipartBody) {
        this.multipartBody = multipartBody;
    }

    /**
     * MD5 of the string's bytes in the platform default charset, as 32 lowercase hex characters.
     */
    public static String digest(String aValue) {
        try {
            byte[] value;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            value = messageDigest.digest(aValue.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte aValue1 : value) {
                String hex = Integer.toHexString(aValue1 & 0xFF);
                // Masking with 0xFF makes each byte unsigned; a byte of 0x0A gives "a", which is
                // padded to "0a".
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            String sign = sb.toString();
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields an empty signature instead of an exception.
            return "";
        }

    }

    /**
     * 返回接口的所有参数
     */
    public Map<String,Object> getMap(){
        // Returns the live map, not a copy, so changes made by callers alter this request's
        // record.
        if (allArgs==null)return new HashMap<>();
        return allArgs;
    }
}
