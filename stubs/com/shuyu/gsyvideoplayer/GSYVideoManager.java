// Stand-in for GSYVideoPlayer's GSYVideoManager (GSYVideoPlayer is not served): a plain player without media that keeps the url,
// the position and the state and calls its listener (prepared, progress, complete). A test moves the position with moveTo.
package com.shuyu.gsyvideoplayer;

import android.os.Handler;
import android.os.Looper;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

public class GSYVideoManager {
    public static final int STATE_NORMAL = 0, STATE_PREPARING = 1, STATE_PLAYING = 2, STATE_PAUSE = 5, STATE_COMPLETE = 6;

    public interface Listener {
        void onPrepared();
        void onProgress(long position, long duration);
        void onCompletion();
    }

    private final Object player = PlayerFactory.getPlayManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    public String url;
    public long position;
    /**
     * This stub gives every url the same 600000 ms, whereas a real player reports the length of
     * the media it opened.
     */
    public long duration = 600000;
    public int state = STATE_NORMAL;
    public float speed = 1f;

    public Object getPlayer() {
        return player;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Opens a url; it is prepared on the main looper's next turn. */
    public void prepare(final String url) {
        this.url = url;
        position = 0;
        state = STATE_PREPARING;
        handler.post(() -> {
            if (state == STATE_PREPARING && url.equals(this.url) && listener != null) listener.onPrepared();
        });
    }

    public void start() {
        state = STATE_PLAYING;
        if (listener != null) listener.onProgress(position, duration);
    }

    public void seekTo(long ms) {
        position = Math.max(0, Math.min(ms, duration));
    }

    public void pause() {
        if (state == STATE_PLAYING || state == STATE_PREPARING) state = STATE_PAUSE;
    }

    public void resume() {
        if (state == STATE_PAUSE && url != null) start();
    }

    public void release() {
        state = STATE_NORMAL;
        url = null;
        position = 0;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** Plays on to [ms]: progress while playing, completion at the end. */
    public void moveTo(long ms) {
        if (state != STATE_PLAYING) return;
        seekTo(ms);
        if (listener != null) listener.onProgress(position, duration);
        if (state == STATE_PLAYING && position >= duration) {
            state = STATE_COMPLETE;
            if (listener != null) listener.onCompletion();
        }
    }
}
