// Stand-in for the XPopup library (com.lxj.xpopup): a popup whose content sits in the middle of the
// screen, at most 86% of the screen wide.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {
    protected FrameLayout centerPopupContainer;

    public CenterPopupView(Context context) {
        super(context);
        int maxWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.86f);
        centerPopupContainer = addPopupContainer(ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, maxWidth);
    }
}
