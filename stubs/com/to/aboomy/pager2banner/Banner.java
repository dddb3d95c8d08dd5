// Stand-in for pager2banner (com.to.aboomy:pager2banner, served by no registry): a small replacement, a layout holding a ViewPager2 and its indicator.
package com.to.aboomy.pager2banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * This stub never turns pages by itself and does not loop past the first or last page, unlike
 * pager2banner's Banner, which by default auto-plays and loops.
 */
public class Banner extends RelativeLayout {
    private final ViewPager2 pager;
    private IndicatorView indicator;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) indicator.select(position, pager.getAdapter().getItemCount());
            }
        });
    }

    public ViewPager2 getViewPager2() {
        return pager;
    }

    public Banner setIndicator(IndicatorView view) {
        if (indicator != null) removeView(indicator);
        indicator = view;
        addView(view, view.getParams());
        return this;
    }

    public Banner setAdapter(RecyclerView.Adapter<?> adapter) {
        pager.setAdapter(adapter);
        if (indicator != null) indicator.select(0, adapter.getItemCount());
        return this;
    }

    public Banner setOuterPageChangeListener(ViewPager2.OnPageChangeCallback listener) {
        pager.registerOnPageChangeCallback(listener);
        return this;
    }
}
