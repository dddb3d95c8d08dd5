// Stands in for the in-house m3u8 download module's task callback (com.download.manager.interfaces.OnDownLoadTaskCallBack).
// The app implements two method sets of it; every method is a default one. The stand-in manager calls the first set.
package com.download.manager.interfaces;

public interface OnDownLoadTaskCallBack {
    default void onStartLoad(String m3U8Url, String url) {}

    default void onDuration(String m3U8Url, String url, double duration) {}

    default void onM3u8SaveFile(String m3U8Url, String url, String filePath, boolean isInitial) {}

    default void onLoadTsDuration(String m3U8Url, String url, int duration) {}

    default void onTSSaveFile(String m3U8Url, String url, String filePath) {}

    default void onLoadTsProgress(String m3U8Url, String url, int progress, double fileSie) {}

    default void onLoadProgress(String m3U8Url, String url, double progress, double fileSie) {}

    default void onCanPlayProgress(String m3U8Url, String url, double progress) {}

    default void onDownLoadFinish(String m3U8Url, String url, boolean msg) {}

    default void onDownLoadError(String m3U8Url, String url, boolean msg) {}

    default void onPauseDownLoad(String m3U8Url, String url) {}

    default void onStart() {}

    default void onPause() {}

    default void onResume() {}

    default void onResetStart() {}

    default void onError() {}

    default void onEndTask() {}

    default void onReceive(int callBackState, long fileSize, int progress, long bytesRead, long startRange, long endRange, long videoLenght) {}

    default void onStartTsCombine(int state) {}

    default void onStartMergeFileSize(long fileSize) {}
}
