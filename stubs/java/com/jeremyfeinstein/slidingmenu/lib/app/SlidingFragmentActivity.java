package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Replacement for SlidingMenu's SlidingFragmentActivity (not served): the content view is put in a
 * SlidingMenu (a DrawerLayout) and setBehindContentView puts the behind layout in its left drawer.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu menu;

    public SlidingMenu getSlidingMenu() {
        if (menu == null) {
            menu = new SlidingMenu(this);
        }
        return menu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getSlidingMenu().setContent(view);
        super.setContentView(menu, params);
    }

    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, menu, false));
    }
}
