/*
 * Inflates one item view per FlowTag, sets its title and wires its tap to the listener, then lays
 * the items out in wrapping rows. onMeasure measures every child and gets the height from flow
 * without placing; onLayout runs flow again to place them. flow is static so FlowRadioGroup reuses
 * it, and the layout-param overrides keep every child on MarginLayoutParams, which the cast in
 * flow and measureChildWithMargins need.
 */
package com.valretro.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.btys.app.R;
import com.valretro.app.bean.FlowTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow layout of FlowTag chips: one item layout (a TextView, or a CheckBox item_check for the box form) per tag,
 * wrapped to new lines.
 */
public class FlowTagLiveList extends ViewGroup {

    public interface onItemClickListener {
        void onClick(View view, FlowTag tag);
    }

    public List<FlowTag> mDataList = new ArrayList<>();
    private onItemClickListener mListener;

    public FlowTagLiveList(Context context) {
        super(context);
    }

    public FlowTagLiveList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    /** itemLayout 0: the plain label */
    public void setData(List<FlowTag> list, int itemLayout) {
        setDataAndBox(list, itemLayout == 0 ? R.layout.item_home_label : itemLayout);
    }

    /** a CheckBox item toggles itself before the listener is called */
    public void setDataAndBox(List<FlowTag> list, int itemLayout) {
        // The list is copied and all old views removed, so each call replaces the tags rather than
        // adding to them.
        mDataList = new ArrayList<>(list);
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (FlowTag tag : mDataList) {
            // The item layout's root must be a TextView or a subclass such as CheckBox, or this
            // cast throws. Passing this as parent lets its XML margins become MarginLayoutParams.
            TextView v = (TextView) inflater.inflate(itemLayout, this, false);
            v.setText(tag.getTitle());
            v.setOnClickListener(view -> {
                // Each listener closes over its own tag; while no listener is set, taps do
                // nothing.
                if (mListener != null) mListener.onClick(view, tag);
            });
            addView(v);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(flow(this, width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(this, r - l, true);
    }

    /** Places the measured children of the group left to right in rows of the width; returns the height used. */
    static int flow(ViewGroup group, int width, boolean layout) {
        int right = width - group.getPaddingRight();
        int x = group.getPaddingLeft(), y = group.getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row breaks only when the child overflows and is not first in its row, so a child
            // wider than the row still gets a row of its own. e.g. right edge 290, left padding
            // 10, widths 120, 120, 100: the third starts a new row at x 10.
            if (x + w > right && x > group.getPaddingLeft()) {
                x = group.getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                int cl = x + lp.leftMargin, ct = y + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // With heights of 40 and top and bottom padding 10, those two rows give 10 + 40 + 40 + 10
        // = 100.
        return y + lineHeight + group.getPaddingBottom();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
