/*
 * Collects the player settings that GSYBaseVideoPlayer uses and copies them onto it in build. The
 * view-related setters only return this and store nothing, so chaining them has no effect on the
 * player. build calls setUp first, which releases the player's current playback, then overwrites
 * the start flag, callback and both listeners, setting a listener to null when none was given.
 */
package com.valretro.app.ui.view.video

import android.graphics.drawable.Drawable
import android.view.View
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import com.shuyu.gsyvideoplayer.listener.LockClickListener

/** 播放器配置，build 时设置到播放器 */
class GSYVideoOptionBuilder {
    /**
     * Never null, so a player built from this builder has a URL and startPlayLogic goes ahead.
     */
    private var url = ""
    private var title = ""
    private var startAfterPrepared = true
    /**
     * A fresh callback per builder, so build always installs a non-null one.
     */
    private var callBack = GSYSampleCallBack()
    private var progressListener: GSYVideoProgressListener? = null
    private var lockClickListener: LockClickListener? = null

    fun setIsTouchWiget(touch: Boolean) = this
    fun setThumbImageView(view: View) = this
    fun setShowFullAnimation(show: Boolean) = this
    fun setNeedLockFull(lock: Boolean) = this
    fun setShowDragProgressTextOnSeekBar(show: Boolean) = this
    fun setBottomProgressBarDrawable(drawable: Drawable?) = this
    fun setBottomShowProgressBarDrawable(drawable: Drawable?, thumb: Drawable?) = this
    fun setShrinkImageRes(res: Int) = this
    fun setEnlargeImageRes(res: Int) = this
    fun setCacheWithPlay(cache: Boolean) = this
    fun setUrl(url: String) = apply { this.url = url }
    fun setVideoTitle(title: String) = apply { this.title = title }
    fun setStartAfterPrepared(start: Boolean) = apply { startAfterPrepared = start }
    fun setVideoAllCallBack(callBack: GSYSampleCallBack) = apply { this.callBack = callBack }
    fun setGSYVideoProgressListener(listener: GSYVideoProgressListener) = apply { progressListener = listener }
    fun setLockClickListener(listener: LockClickListener) = apply { lockClickListener = listener }

    fun build(player: GSYBaseVideoPlayer) {
        player.setUp(url, title)
        player.mStartAfterPrepared = startAfterPrepared
        player.mCallBack = callBack
        player.mProgressListener = progressListener
        player.mLockClickListener = lockClickListener
    }
}
