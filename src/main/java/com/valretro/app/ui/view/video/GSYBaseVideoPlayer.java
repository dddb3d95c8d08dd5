/*
 * Holds the source, title and listeners for one player view and hands playback to its own
 * GSYVideoManager, which reports back through the Listener methods. The usual order is setUp,
 * directly or through the builder, then startPlayLogic, which fires onStartPrepared and asks the
 * manager to prepare. onPrepared then seeks to the pending start position, clears it and starts
 * playing unless mStartAfterPrepared is false. Progress and completion are forwarded to the
 * progress listener and the callback.
 */
package com.valretro.app.ui.view.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;

/**
 * 播放器基类：地址、标题、回调与进度，由 GSYVideoOptionBuilder.build 设置
 */
public class GSYBaseVideoPlayer extends FrameLayout implements GSYVideoManager.Listener {
    protected final GSYVideoManager manager = new GSYVideoManager();
    protected String mUrl;
    protected String mTitle = "";
    /**
     * Passed to seekTo once, on the next onPrepared, and then reset to 0.
     */
    protected long mSeekOnStart;
    protected boolean mStartAfterPrepared = true;
    protected GSYSampleCallBack mCallBack = new GSYSampleCallBack();
    protected GSYVideoProgressListener mProgressListener;
    protected LockClickListener mLockClickListener;

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        manager.setListener(this);
    }

    public GSYVideoManager getGSYVideoManager() {
        return manager;
    }

    public void setUp(String url, String title) {
        // Releasing first stops the old source before the URL and title change.
        manager.release();
        mUrl = url;
        mTitle = title;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void startPlayLogic() {
        // Without a URL nothing happens and no callback fires.
        if (mUrl == null) return;
        mCallBack.onStartPrepared(mUrl, mTitle);
        manager.prepare(mUrl);
    }

    @Override
    public void onPrepared() {
        mCallBack.onPrepared(mUrl, mTitle);
        manager.seekTo(mSeekOnStart);
        // Cleared so that a later prepare, for example after setUp with a new URL, starts from 0
        // instead of the old seek.
        mSeekOnStart = 0;
        if (mStartAfterPrepared) manager.start();
    }

    @Override
    public void onProgress(long position, long duration) {
        // Percent is position * 100 / duration in long arithmetic before the cast: 30000 of 120000
        // gives 25. The second argument is passed as 0.
        if (mProgressListener != null)
            mProgressListener.onProgress((int) (position * 100 / duration), 0, (int) position, (int) duration);
    }

    @Override
    public void onCompletion() {
        mCallBack.onAutoComplete(mUrl, mTitle);
    }

    public void onVideoPause() {
        manager.pause();
    }

    public void onVideoResume() {
        manager.resume();
    }

    public void release() {
        manager.release();
    }

    public void setSpeed(float speed) {
        manager.speed = speed;
    }

    public int getCurrentPositionWhenPlaying() {
        return (int) manager.position;
    }

    public boolean isRotateWithSystem() {
        return true;
    }

    /** 横屏播放 */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mCallBack.onEnterFullscreen(mUrl, mTitle);
        return this;
    }
}
