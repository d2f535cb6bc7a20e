// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh): the Material refresh
// header, a spinning progress circle on a white disc, shown while pulling and refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialHeader extends FrameLayout {

    public MaterialHeader(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout disc = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.WHITE);
        disc.setBackground(background);
        disc.setElevation(4 * density);
        int padding = (int) (6 * density);
        disc.setPadding(padding, padding, padding, padding);
        // The ring spins at once; the library's grows with the pull.
        disc.addView(new ProgressBar(context), new LayoutParams((int) (28 * density), (int) (28 * density)));
        addView(disc, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
