// Stand-in for the XPopup library (com.lxj.xpopup): the base of every popup. The popup is a
// full-screen shade (closes when touched outside its content) shown in its own android.app.Dialog.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout implements kotlinx.android.extensions.LayoutContainer {
    public View getContainerView() {
        return this;
    }

    /** Set by XPopup.Builder before the popup is shown. */
    public PopupInfo popupInfo;

    private Dialog dialog;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x7F000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** The layout shown inside the popup; 0 when a subclass builds its views itself. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Largest height of the popup content in pixels; 0 means no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    /** Called once, on the first show, after the content views exist. */
    protected void onCreate() {
    }

    /** Called each time the popup has closed. */
    protected void onDismiss() {
    }

    /**
     * Adds the content container and inflates getImplLayoutId() into it. Subclasses call this from
     * their constructors, so the content views can be filled in before show().
     */
    protected FrameLayout addPopupContainer(int width, int gravity, int maxWidth) {
        FrameLayout container = new PopupContainer(getContext(), maxWidth);
        // A clickable container keeps touches on the content from reaching the shade.
        container.setClickable(true);
        LayoutParams params = new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        addView(container, params);
        int layoutId = getImplLayoutId();
        if (layoutId != 0) {
            View content = LayoutInflater.from(getContext()).inflate(layoutId, container, false);
            container.addView(content);
        }
        return container;
    }

    public BasePopupView show() {
        if (dialog != null && dialog.isShowing()) {
            return this;
        }
        if (!created) {
            created = true;
            onCreate();
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                BasePopupView.this.onDismiss();
            }
        });
        // Shows at once; XPopup popups animate in and out.
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Holds the popup content, limited to maxWidth and to getMaxHeight(). */
    private class PopupContainer extends FrameLayout {
        private final int maxWidth;

        PopupContainer(Context context, int maxWidth) {
            super(context);
            this.maxWidth = maxWidth;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(limit(widthMeasureSpec, maxWidth), limit(heightMeasureSpec, getMaxHeight()));
        }

        private int limit(int spec, int max) {
            if (max <= 0) {
                return spec;
            }
            int size = MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? max : Math.min(MeasureSpec.getSize(spec), max);
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }
    }
}
