// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh): the load-more footer, a
// row of three balls shown while pulling up and loading.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class BallPulseFooter extends LinearLayout {

    public BallPulseFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (8 * density);
        // Three static grey dots with no pulse animation, unlike the library's footer, which
        // animates its balls while loading.
        for (int i = 0; i < 3; i++) {
            View ball = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.parseColor("#999999"));
            ball.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(ball, params);
        }
    }
}
