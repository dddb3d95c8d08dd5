// Stand-in for opendanmaku's DanmakuView (opendanmaku is not published): keeps the bullet comments it is given and draws them
// while shown.
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DanmakuView extends View {
    public final List<IDanmakuItem> items = new ArrayList<>();
    private boolean shown;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void addItem(List<IDanmakuItem> list, boolean backToHead) {
        items.addAll(list);
        postInvalidate();
    }

    public synchronized void addItemToHead(IDanmakuItem item) {
        items.add(0, item);
        postInvalidate();
    }

    public void show() {
        shown = true;
        invalidate();
    }

    public void hide() {
        shown = false;
        invalidate();
    }

    public synchronized void clear() {
        items.clear();
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (!shown) return;
        for (IDanmakuItem item : items) item.doDraw(canvas);
        if (!items.isEmpty()) postInvalidateDelayed(16);
    }
}
