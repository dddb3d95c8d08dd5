package com.valretro.app.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.valretro.app.utils.QUtils;

/** A page's handler in QUtils.handlers under the page's key, while the page lives: pages send each other messages by key. */
final class PageHandler extends Handler {
    interface Receiver {
        void dealMessage(Message msg);
    }

    private final String key;
    private final Receiver receiver;

    private PageHandler(String key, Receiver receiver) {
        super(Looper.getMainLooper());
        this.key = key;
        this.receiver = receiver;
    }

    /** Registers one under [key]; none when the key is null. */
    static PageHandler register(String key, Receiver receiver) {
        if (key == null) return null;
        PageHandler handler = new PageHandler(key, receiver);
        QUtils.handlers.put(key, handler);
        return handler;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        receiver.dealMessage(msg);
    }

    /** Leaves the registry (unless a newer page took the key) and drops pending messages. */
    void unregister() {
        if (QUtils.handlers.get(key) == this) QUtils.handlers.remove(key);
        removeCallbacksAndMessages(null);
    }
}
