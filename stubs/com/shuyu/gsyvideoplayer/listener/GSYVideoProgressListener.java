// Stand-in for GSYVideoPlayer's GSYVideoProgressListener (GSYVideoPlayer is not served).
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
