/*
 * Menu of usage-guide topics. Each public handler opens UserGuideDetailActivity with a code from
 * 301 to 305 in the "guide_type" extra, which that screen maps to a title and body text.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.LogUtils;

public class UserGuideActivity extends BaseActivity {

    private final static String logTag = LogUtils.makeTag(UserGuideActivity.class);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
    }

    /**
     * These public methods take a View, the shape layout onClick attributes use. Their codes must
     * match the switch cases in UserGuideDetailActivity.
     */
    public void aboutUse(View view) {
        openGuideDetail(301);
    }

    public void aboutWater(View view) {
        openGuideDetail(302);
    }

    public void aboutMaintenance(View view) {
        openGuideDetail(303);
    }

    public void aboutStore(View view) {
        openGuideDetail(304);
    }

    public void other(View view) {
        openGuideDetail(305);
    }

    private void openGuideDetail(int guideType) {
        Intent intent = new Intent(this, UserGuideDetailActivity.class);
        intent.putExtra("guide_type", guideType);
        startActivity(intent);
    }

}
