// Stand-in for GSYVideoPlayer's GSYSampleCallBack (GSYVideoPlayer is not served): the player's callbacks, all empty.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {
    public void onStartPrepared(String url, Object... objects) {}
    public void onPrepared(String url, Object... objects) {}
    public void onAutoComplete(String url, Object... objects) {}
    public void onClickStartError(String url, Object... objects) {}
    public void onEnterFullscreen(String url, Object... objects) {}
    public void onQuitFullscreen(String url, Object... objects) {}
}
