/*
 * Forwards every scroll change to one listener, first as raw and vertical positions and a 1 or 0
 * top flag, then as a top or bottom event. All callbacks are default methods, so a listener
 * overrides only those it needs.
 */
package com.valretro.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position, the top and the bottom.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollChangeListener {
        default void onScrollChange(MyScrollView scrollView, int x, int y, int oldX, int oldY) {
        }

        default void onScrollChange(int scrollY) {
        }

        default void onScrollTopListener() {
        }

        default void onScrollBottomListener() {
        }

        default void onScrollTop() {
        }

        default void onScrollBottom() {
        }

        default void onIsScrollTop(int isTop) {
        }
    }

    private OnScrollChangeListener mListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (mListener == null) return;
        mListener.onScrollChange(this, x, y, oldX, oldY);
        mListener.onScrollChange(y);
        mListener.onIsScrollTop(y == 0 ? 1 : 0);
        View child = getChildAt(0);
        // Top and bottom are exclusive: at y 0 no bottom event fires, even if the content is
        // shorter than the view.
        if (y == 0) {
            mListener.onScrollTop();
            mListener.onScrollTopListener();
        } else if (child != null && y + getHeight() >= child.getMeasuredHeight()) {
            mListener.onScrollBottom();
            mListener.onScrollBottomListener();
        }
    }
}
