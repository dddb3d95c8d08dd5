// Stand-in for pager2banner (com.to.aboomy:pager2banner): the banner's page dots, the selected one wider.
package com.to.aboomy.pager2banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

public class IndicatorView extends android.view.View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color, selectedColor, count, selected;
    private float ratio = 1f, spacing, radius;
    private RelativeLayout.LayoutParams params;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView setIndicatorColor(int color) { this.color = color; return this; }

    public IndicatorView setIndicatorSelectorColor(int color) { this.selectedColor = color; return this; }

    /**
     * The style argument is ignored in this stub, so every style draws the same rounded dots with
     * a wider selected one, unlike pager2banner, whose indicator draws a different shape for each
     * style.
     */
    public IndicatorView setIndicatorStyle(int style) { return this; }

    public IndicatorView setIndicatorSelectedRatio(float ratio) { this.ratio = ratio; return this; }

    public IndicatorView setIndicatorSpacing(float dp) { spacing = dp * getResources().getDisplayMetrics().density; return this; }

    public IndicatorView setIndicatorRadius(float dp) { radius = dp * getResources().getDisplayMetrics().density; return this; }

    public IndicatorView setParams(RelativeLayout.LayoutParams params) { this.params = params; return this; }

    RelativeLayout.LayoutParams getParams() {
        return params != null ? params : new RelativeLayout.LayoutParams(-2, -2);
    }

    void select(int position, int count) {
        this.selected = position;
        this.count = count;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (count * (2 * radius + spacing) + 2 * radius * (ratio - 1)), (int) (2 * radius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = 0;
        for (int i = 0; i < count; i++) {
            float w = 2 * radius * (i == selected ? ratio : 1);
            paint.setColor(i == selected ? selectedColor : color);
            canvas.drawRoundRect(new RectF(x, 0, x + w, 2 * radius), radius, radius, paint);
            x += w + spacing;
        }
    }
}
