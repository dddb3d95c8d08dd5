// Stand-in for opendanmaku's DanmakuItem (opendanmaku is not published): a text that crosses the view from right to left.
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DanmakuItem implements IDanmakuItem {
    private final CharSequence text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x;
    private final float y;
    private final float speed;

    public DanmakuItem(Context context, CharSequence text, int startX, int startY, int textColor, int textSize, float speed) {
        this.text = text;
        x = startX;
        y = startY + textSize * context.getResources().getDisplayMetrics().density;
        this.speed = speed;
        paint.setColor(textColor);
        paint.setTextSize(textSize * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public void doDraw(Canvas canvas) {
        canvas.drawText(text.toString(), x, y, paint);
        x -= speed;
    }
}
