package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replacement for jfeinstein's SlidingMenu (not served), handed to the support library's
 * DrawerLayout: the above (content) view fills it and the behind (menu) view is a drawer.
 */
public class SlidingMenu extends DrawerLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private View content, behind;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** The app asks for LEFT alone: the menu is a drawer at the start edge. */
    public void setMode(int mode) {
    }

    /** A DrawerLayout opens from its edge (the margin); a full-screen swipe is not offered. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        if (behind != null) {
            behind.getLayoutParams().width = width;
            behind.requestLayout();
        }
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, 0, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        if (behind != null) {
            removeView(behind);
        }
        behind = menu;
        addView(menu, new DrawerLayout.LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT,
                GravityCompat.START));
    }

    public void showMenu() {
        openDrawer(behind);
    }

    public void toggle() {
        if (isDrawerOpen(behind)) {
            closeDrawer(behind);
        } else {
            openDrawer(behind);
        }
    }
}
