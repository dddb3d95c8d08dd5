package com.valretro.app.net;

/**
 * 网络请求回调，T 为 data 节点解析成的类型
 */
public abstract class ResponseCallBack<T> {
    public abstract void success(T resultBean);

    public abstract void fail(String msg);
}
