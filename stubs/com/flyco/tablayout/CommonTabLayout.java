// Stand-in for the FlycoTabLayout library (com.flyco.tablayout): a bottom tab bar of equal tabs,
// each an icon over a title, with the selected icon and colour on the current tab and an optional
// message badge (a count, "99+", or a dot).
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends FrameLayout {
    private final LinearLayout tabsContainer;
    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private final float density;
    private final int selectedColor;
    private final int unselectedColor = Color.parseColor("#8F8F8F");
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        TypedValue value = new TypedValue();
        // The selected colour is the theme's colorPrimary here, and the unselected one is fixed.
        // The library reads both from the tl_textSelectColor and tl_textUnselectColor attributes,
        // which this stub ignores.
        selectedColor = context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                ? value.data : Color.BLACK;
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * An empty list is accepted here and leaves no tabs. The library throws IllegalStateException
     * for a null or empty list.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        tabEntities.clear();
        tabEntities.addAll(tabEntitys);
        tabsContainer.removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            final int position = i;
            TabView tab = new TabView(getContext(), tabEntities.get(i).getTabTitle());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != position) {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        if (currentTab >= tabEntities.size()) {
            currentTab = 0;
        }
        updateTabSelection();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /** Selects a tab without telling the listener. */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabSelection();
    }

    private void updateTabSelection() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TabView tab = (TabView) tabsContainer.getChildAt(i);
            boolean selected = i == currentTab;
            CustomTabEntity entity = tabEntities.get(i);
            tab.setSelected(selected);
            tab.icon.setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            tab.title.setTextColor(selected ? selectedColor : unselectedColor);
        }
    }

    /** Shows the badge of a tab: the number, "99+" above 99, or a dot for 0 or less. */
    public void showMsg(int position, int num) {
        // A position past the last tab fails with a NullPointerException here, where the library
        // uses the last tab instead.
        TextView badge = tabAt(position).badge;
        int dot = (int) (8 * density);
        ViewGroup.LayoutParams params = badge.getLayoutParams();
        if (num <= 0) {
            badge.setText("");
            badge.setPadding(0, 0, 0, 0);
            badge.setMinWidth(0);
            params.width = dot;
            params.height = dot;
        } else {
            badge.setText(num < 100 ? String.valueOf(num) : "99+");
            int padding = (int) (4 * density);
            badge.setPadding(padding, 0, padding, 0);
            badge.setMinWidth((int) (16 * density));
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = (int) (16 * density);
        }
        badge.setLayoutParams(params);
        badge.setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        tabAt(position).badge.setVisibility(GONE);
    }

    /**
     * Moves a tab's badge: its left edge sits leftPadding dp right of the icon's right edge, and its
     * top bottomPadding dp above the top of the icon.
     */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        TabView tab = tabAt(position);
        tab.msgLeft = (int) (leftPadding * density);
        tab.msgBottom = (int) (bottomPadding * density);
        tab.requestLayout();
    }

    private TabView tabAt(int position) {
        return (TabView) tabsContainer.getChildAt(position);
    }

    /** One tab: icon and title stacked in the middle, and the badge placed by onLayout. */
    private class TabView extends FrameLayout {
        final ImageView icon;
        final TextView title;
        final TextView badge;
        final LinearLayout column;
        int msgLeft;
        int msgBottom;

        TabView(Context context, String text) {
            super(context);
            column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int iconSize = (int) (24 * density);
            column.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            title = new TextView(context);
            title.setText(text);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setSingleLine();
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = (int) (2 * density);
            column.addView(title, titleParams);
            addView(column, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            badge = new TextView(context);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth((int) (16 * density));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#FFF63130"));
            background.setCornerRadius(8 * density);
            badge.setBackground(background);
            badge.setVisibility(GONE);
            addView(badge, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (16 * density)));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (badge.getVisibility() == GONE) {
                return;
            }
            int badgeLeft = (right - left) / 2 + icon.getWidth() / 2 + msgLeft;
            int badgeTop = Math.max(0, column.getTop() - msgBottom);
            badge.layout(badgeLeft, badgeTop, badgeLeft + badge.getMeasuredWidth(), badgeTop + badge.getMeasuredHeight());
        }
    }
}
