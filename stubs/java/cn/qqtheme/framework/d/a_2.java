package cn.qqtheme.framework.d;

import android.content.Context;

/** Replacement for AndroidPicker's ConvertUtils (not served): a(Context, dp) = toPx. */
public class a_2 {
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
