/*
 * Shows one usage-guide topic, choosing a title and body string from the "guide_type" code that
 * UserGuideActivity sends.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.LogUtils;

public class UserGuideDetailActivity extends BaseActivity{

    private final static String logTag = LogUtils.makeTag(UserGuideDetailActivity.class);

    private TextView titleText;
    private TextView contentText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide_detail);
        titleText = (TextView) findViewById(R.id.title);
        contentText = (TextView) findViewById(R.id.content);

        Intent intent = getIntent();

        // A missing extra gives 1, which matches no case, so the layout's default title and text
        // stay. Any other unknown code behaves the same way.
        int guideType = intent.getIntExtra("guide_type", 1);
        // Each code from 301 to 305 sets both the title and the body, following the menu handlers
        // in UserGuideActivity.
        switch (guideType) {
            case 301:
                titleText.setText(R.string.about_use);
                contentText.setText(R.string.about_use_text);
                break;
            case 302:
                titleText.setText(R.string.about_water);
                contentText.setText(R.string.about_water_text);
                break;
            case 303:
                titleText.setText(R.string.about_maintenance);
                contentText.setText(R.string.about_maintenance_text);
                break;
            case 304:
                // Code 304 pairs the about_store title with the about_save_text body.
                titleText.setText(R.string.about_store);
                contentText.setText(R.string.about_save_text);
                break;
            case 305:
                titleText.setText(R.string.other_tips);
                contentText.setText(R.string.other_tips_text);
                break;
            default:
                break;
        }
    }

}
