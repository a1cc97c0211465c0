/*
 * Pull-to-refresh list view whose four constructors forward unchanged to PullToRefreshListView; it
 * adds one public method, scroll, which passes y to the inherited smoothScrollTo.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CustomPTRListView extends PullToRefreshListView {

    public CustomPTRListView(Context context) {
        super(context);
    }

    public CustomPTRListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPTRListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public CustomPTRListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    public void scroll(int y){
        super.smoothScrollTo(y);
    }
}
