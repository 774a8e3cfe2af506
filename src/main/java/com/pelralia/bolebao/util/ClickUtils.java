package com.pelralia.bolebao.util;

import android.view.View;

/**
 * 视图点击工具类
 *
 */
public final class ClickUtils {


    private static long lastClickTime = 0L;
    private static int lastViewId = 0;


    /**
     * <p>
     * 判断连续的两次点击是否可过滤。
     * <br>
     * 在可容忍的间隔时间之内点击同一视图时视为重复点击。
     * </p>
     *
     * @param view 被点击的视图
     * @param millis 可容忍的间隔时间
     * @return 是否为重复点击
     */
    public static boolean isFastDoubleClick(View view, long millis) {
        int viewId = view.getId();
        long cTime = System.currentTimeMillis();
        if (Math.abs(cTime - lastClickTime) < millis) {
            if (viewId == lastViewId) {// 判断临界时间之内是否是同一视图
                return true;
            }
        }
        lastClickTime = cTime;
        lastViewId = viewId;
        return false;
    }
}
