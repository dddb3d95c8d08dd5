// Stand-in for opendanmaku's IDanmakuItem (opendanmaku is not published): one bullet comment.
package com.opendanmaku;

import android.graphics.Canvas;

public interface IDanmakuItem {
    CharSequence getText();

    /** Draws the item and moves it left by its speed. */
    void doDraw(Canvas canvas);
}
