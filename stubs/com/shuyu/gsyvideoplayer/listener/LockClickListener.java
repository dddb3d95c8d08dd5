// Stand-in for GSYVideoPlayer's LockClickListener (GSYVideoPlayer is not served).
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
