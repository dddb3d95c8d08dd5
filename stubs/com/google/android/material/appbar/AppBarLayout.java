// Stand-in for Material's AppBarLayout (com.google.android.material, not on the build's class path): the jetified
// SmartRefreshLayout's DesignUtil links against its offset listener, so the refresh layout cannot attach without it.
package com.google.android.material.appbar;

import android.content.Context;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
