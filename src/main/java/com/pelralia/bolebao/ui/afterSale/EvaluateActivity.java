/*
 * Collects a one-to-five star rating and a written comment for an after-sale service record and
 * sends them to the server. onCreate wires the views, reads the "mId" and "type" extras, then
 * binds the submit button, which passes the type read from the intent. The rating listener keeps
 * the score field and the level label in step. onSubmitAppraise rejects a missing score or a blank
 * comment with a toast, stops without a message when the id is blank or the type is 0, and
 * otherwise posts the appraisal and closes the screen from the request callback.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.CharSequenceUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.ToastUtils;
import com.pelralia.bolebao.view.RatingBar;

public class EvaluateActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeTag(EvaluateActivity.class);

    private String mId;
    private int type;
    private RatingBar ratingBar;
    private TextView levelText;
    /**
     * Stays 0 until the user picks a star; 0 is the value onSubmitAppraise treats as no rating
     * given.
     */
    private int score = 0;
    private TextView submitButton;
    private EditText appraiseText;

    @Override
    protected void onCreate(@Nullable Bundle mBundle) {
        super.onCreate(mBundle);
        setContentView(R.layout.activity_evaluate);
        initViews();
        readIntentExtras();
        bindListeners();
    }

    private void initViews() {
        ratingBar = (RatingBar) findViewById(R.id.rating);
        ratingBar.setStar(0);
        levelText = (TextView) findViewById(R.id.txt);
        submitButton = (TextView) findViewById(R.id.submit);
        appraiseText = (EditText) findViewById(R.id.appraise_text);

        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                // The float rating is truncated to int, so 3.5 counts as 3; any value outside 1 to
                // 5 leaves both the label and the score unchanged.
                switch ((int) ratingCount) {
                    case 1:
                        levelText.setText("非常差");
                        score = 1;
                        break;
                    case 2:
                        levelText.setText("差");
                        score = 2;
                        break;
                    case 3:
                        levelText.setText("一般");
                        score = 3;
                        break;
                    case 4:
                        levelText.setText("好");
                        score = 4;
                        break;
                    case 5:
                        levelText.setText("非常好");
                        score = 5;
                        break;
                }
            }
        });
    }

    private void readIntentExtras() {
        mId = getIntent().getStringExtra("mId");
        // Defaults to 0 when the extra is absent, which makes onSubmitAppraise return without
        // sending anything.
        type = getIntent().getIntExtra("type", 0);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitAppraise(v, type);
            }
        });
    }

    /**
     * Checks run in order: missing rating, then empty comment (both reported to the user), then
     * blank mId or zero type (silent). A score of 4 is sent as 80, and the type goes as text, so 2
     * becomes "2".
     */
    public void onSubmitAppraise(View button, int type) {
        // Five stars map onto a score out of 100.
        int ratingPercent = score * 20;
        String comment = appraiseText.getText().toString().trim();
        if (score == 0) {
            ToastUtils.show(this, getResources().getString(R.string.service_appraise_empty_err));
            return;
        }
        if (CharSequenceUtils.isEmpty(comment)) {
            ToastUtils.show(this, getResources().getString(R.string.service_appraise_content_empty_err));
            return;
        }
        if (CommonUtils.isBlank(mId)) return;
        if (type == 0) return;
        NetworkApi.appraiseSaleService(this, TAG, mId, ratingPercent, comment, type + "", new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                // The screen closes only through this callback, so the user stays on the form
                // until the request reports back.
                onBackPressed();
            }
        });
    }
}
