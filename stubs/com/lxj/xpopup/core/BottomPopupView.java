// Stand-in for the XPopup library (com.lxj.xpopup): a popup whose content sits at the bottom of the
// screen, full width.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomPopupView extends BasePopupView {
    protected FrameLayout bottomPopupContainer;

    public BottomPopupView(Context context) {
        super(context);
        bottomPopupContainer = addPopupContainer(ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM, 0);
    }
}
