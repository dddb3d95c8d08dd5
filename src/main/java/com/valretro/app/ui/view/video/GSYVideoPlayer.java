/*
 * Builds the detail-page player from video_layout_player and exposes its ad, trial/charge, danmaku
 * and send-bar views as public fields for the host screen to drive. The start button toggles
 * playback through manager. Seven other buttons each send their own message code to the Handler
 * registered as "video_details" in QUtils.handlers, so the host reacts by registering that
 * Handler. A click sends nothing while no Handler is registered.
 */
package com.valretro.app.ui.view.video;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.opendanmaku.DanmakuView;
import com.valretro.app.R;
import com.valretro.app.utils.QUtils;

/**
 * 详情页播放器：贴片、试看/付费层、弹幕，按钮向 "video_details" 发送消息
 * 5000 选集 5001 倍速 5002 发弹幕 5003 收藏 5004 投屏 5005 分享 5006 下一集
 */
public class GSYVideoPlayer extends GSYBaseVideoPlayer {
    public View mVideoAdLayout, mChargeLayout, mNextChapter, mSendBar;
    public ImageView mIvAd, mVideoCollect;
    public TextView mTrySeek, mCharge_2, mCharge_3, mTvTime;
    public EditText mBarText;
    public DanmakuView mTank;
    /**
     * These are set only in the constructor and are reached through the getters below.
     */
    private final TextView mBackButton, mFullscreenButton, mStart;

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.video_layout_player, this);
        mVideoAdLayout = findViewById(R.id.player_ad_layout);
        mIvAd = findViewById(R.id.player_iv_ad);
        mTvTime = findViewById(R.id.player_ad_time);
        mTrySeek = findViewById(R.id.player_try_seek);
        mChargeLayout = findViewById(R.id.player_charge_layout);
        mCharge_2 = findViewById(R.id.player_charge_2);
        mCharge_3 = findViewById(R.id.player_charge_3);
        mNextChapter = findViewById(R.id.player_next);
        mSendBar = findViewById(R.id.player_send_bar);
        mBarText = findViewById(R.id.player_bar_text);
        mVideoCollect = findViewById(R.id.player_collect);
        mTank = findViewById(R.id.player_tank);
        mBackButton = findViewById(R.id.player_back);
        mFullscreenButton = findViewById(R.id.player_fullscreen);
        mStart = findViewById(R.id.player_start);
        mStart.setOnClickListener(v -> {
            // Three cases: while playing it pauses; with no url loaded yet it starts playing;
            // otherwise it resumes.
            if (manager.isPlaying()) onVideoPause();
            else if (manager.url == null) startPlayLogic();
            else onVideoResume();
        });
        // Position in this array sets the code, so chapter sends 5000 and next sends 5006.
        // Inserting an id shifts every later code.
        int[] ids = {R.id.player_chapter, R.id.player_speed, R.id.player_send_bar, R.id.player_collect, R.id.player_cast, R.id.player_share, R.id.player_next};
        for (int i = 0; i < ids.length; i++) {
            // A final copy, so each lambda keeps its own code.
            final int what = 5000 + i;
            findViewById(ids[i]).setOnClickListener(v -> {
                // The Handler is looked up at click time, so one registered or replaced after
                // construction is still used.
                Handler handler = QUtils.handlers.get("video_details");
                if (handler != null) handler.sendEmptyMessage(what);
            });
        }
    }

    /** 全屏时的播放器（本播放器在原处横屏，无另建的全屏播放器） */
    public GSYVideoPlayer getFullWindowPlayer() {
        // Always null, so callers get no separate full-screen player.
        return null;
    }

    public TextView getBackButton() {
        return mBackButton;
    }

    public TextView getFullscreenButton() {
        return mFullscreenButton;
    }

    public View getCollect() {
        return mVideoCollect;
    }
}
