package com.pelralia.bolebao.ui;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.ui.afterSale.FaultListActivity;
import com.pelralia.bolebao.ui.afterSale.ReserveListActivity;
import com.pelralia.bolebao.ui.afterSale.UserGuideActivity;
import com.pelralia.bolebao.ui.login.ChangePsdActivity;
import com.pelralia.bolebao.ui.message.MsgCenterActivity;
import com.pelralia.bolebao.ui.userInfo.UserInfoActivity;

/**
 * Base for screens with the side menu. The screen's own layout goes into the content frame of a
 * DrawerLayout whose menu opens the user, message, booking, repair, guide, about and password
 * screens.
 */
public class SlidingBaseActivity extends BaseActivity {

    private static final int[] MENU_IDS = {R.id.menu_user_info, R.id.menu_msg_center, R.id.menu_reserve_install,
            R.id.menu_reserve_move, R.id.menu_fault_repair, R.id.menu_user_guide, R.id.menu_about, R.id.menu_change_psd};

    private DrawerLayout drawerLayout;
    private View drawerMenu;

    // The menu entries' own listener: a screen below may be a click listener of its own (DeviceActivity).
    private final View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMenuEntry(v);
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_sliding_base);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerMenu = findViewById(R.id.drawer_menu);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame), true);
        for (int id : MENU_IDS) {
            findViewById(id).setOnClickListener(menuListener);
        }
    }

    /**
     * Opens the menu when it is closed and closes it when it is open.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerMenu)) {
            drawerLayout.closeDrawer(drawerMenu);
        } else {
            drawerLayout.openDrawer(drawerMenu);
        }
    }

    private void openMenuEntry(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.menu_user_info:
                intent = new Intent(this, UserInfoActivity.class);
                break;
            case R.id.menu_msg_center:
                intent = new Intent(this, MsgCenterActivity.class);
                break;
            case R.id.menu_reserve_install:
                intent = new Intent(this, ReserveListActivity.class).putExtra("type", 1);
                break;
            case R.id.menu_reserve_move:
                intent = new Intent(this, ReserveListActivity.class).putExtra("type", 2);
                break;
            case R.id.menu_fault_repair:
                intent = new Intent(this, FaultListActivity.class);
                break;
            case R.id.menu_user_guide:
                intent = new Intent(this, UserGuideActivity.class);
                break;
            case R.id.menu_about:
                intent = new Intent(this, AboutActivity.class);
                break;
            default:
                intent = new Intent(this, ChangePsdActivity.class);
                break;
        }
        drawerLayout.closeDrawer(drawerMenu);
        startActivity(intent);
    }
}
