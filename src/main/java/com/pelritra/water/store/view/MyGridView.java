/*
 * GridView that measures itself with a near-unbounded height, so it reports the full height of all
 * its rows and can sit inside a scrolling parent.
 */
package com.pelritra.water.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 代表只取其真正显示需要的大小
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits in the size bits that a MeasureSpec keeps beside its mode
        // bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
