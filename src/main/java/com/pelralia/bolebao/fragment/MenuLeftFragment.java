/*
 * Builds the side menu view and routes each tap. Ordinary entries open a screen looked up by
 * position in two parallel arrays. Logout clears the saved password, unregisters from the push
 * service and restarts at the login screen in a fresh task.
 */
package com.pelralia.bolebao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.act.AboutActivity;
import com.pelralia.bolebao.act.ChangePwdActivity;
import com.pelralia.bolebao.act.LebaoStoreWebViewActivity;
import com.pelralia.bolebao.act.LoginActivity;
import com.pelralia.bolebao.act.NewsCenterActivity;
import com.pelralia.bolebao.act.OrderInstallActivity;
import com.pelralia.bolebao.act.OrderMoveInstallActivity;
import com.pelralia.bolebao.act.OrderRepairsActivity;
import com.pelralia.bolebao.act.UserInfoActivity;
import com.pelralia.bolebao.act.UsingGuideActivity;
import com.pelralia.bolebao.act.WaterMapWebViewActivity;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.tencent.android.tpush.XGPushManager;

/**
 * 左侧滑动菜单（MainActivity、DeviceControlActivity）：各项打开对应页面，退出登录回到登录页
 */
public class MenuLeftFragment extends Fragment implements View.OnClickListener {

	/**
	 * Index-aligned with SCREENS, so the view at MENU_IDS[i] opens SCREENS[i]. A new entry must go
	 * into both arrays at the same position, or taps open the wrong screen.
	 */
	private static final int[] MENU_IDS = { R.id.menu_news, R.id.menu_userinfo, R.id.menu_order_install,
			R.id.menu_order_move, R.id.menu_order_repairs, R.id.menu_store, R.id.menu_water_map,
			R.id.menu_using_guide, R.id.menu_about, R.id.menu_change_pwd };

	private static final Class<?>[] SCREENS = { NewsCenterActivity.class, UserInfoActivity.class,
			OrderInstallActivity.class, OrderMoveInstallActivity.class, OrderRepairsActivity.class,
			LebaoStoreWebViewActivity.class, WaterMapWebViewActivity.class, UsingGuideActivity.class,
			AboutActivity.class, ChangePwdActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu_left, container, false);
		for (int id : MENU_IDS) {
			// Every listed id must exist in the layout; a missing one makes findViewById return
			// null and this call throw.
			view.findViewById(id).setOnClickListener(this);
		}
		view.findViewById(R.id.menu_logout).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_logout) {
			// 清空密码，登录页不再自动登录；reLogin 让登录页退出时停止同步服务并关闭数据库
			new PreferenceStorage(getActivity()).setPassword(null);
			XGPushManager.unregisterPush(getActivity());   //取消信鸽推送，该账户的推送不再到达
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("reLogin", true);
			// Clearing the task removes every screen below it, so Back from the login screen does
			// not lead back into the logged-in screens.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			getActivity().finish();
			return;
		}
		// Reached for every tap other than logout; an id found in neither place does nothing.
		for (int i = 0; i < MENU_IDS.length; i++) {
			if (MENU_IDS[i] == v.getId()) {
				startActivity(new Intent(getActivity(), SCREENS[i]));
			}
		}
	}
}
