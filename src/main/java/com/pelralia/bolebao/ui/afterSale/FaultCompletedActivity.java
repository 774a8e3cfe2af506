/*
 * Shows a finished after-sale record together with its appraisal, read-only. onCreate binds the
 * views and wires the three section toggles, the images and the progress row to onClick. fillData
 * then copies the SaleService from the Intent into the layout: the fault, contact details and
 * address, five timestamps, the star rating and level text derived from score, and the comment. Up
 * to three photos load through ImageLoader and open in ImageActivity when tapped. The bottom
 * progress dialog shows the appraisal time in addition to the four progress timestamps.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.network.data.Region;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.CharSequenceUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.d.aop.SingleClick;
import com.pelralia.bolebao.view.RatingBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FaultCompletedActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = LogUtils.makeTag(FaultCompletedActivity.class);

    private TextView faultDeviceName;
    private TextView faultPhenomenon;
    private TextView faultRemark;

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;

    private TextView otherTipsToggle;
    private TextView progressToggle;
    private TextView appraiseToggle;

    private TextView orderTime;
    private TextView contactMan;
    private TextView contactPhone;
    private TextView contactAddress;
    private TextView acceptedTime;
    private TextView submitTime;
    private TextView handlingTime;
    private TextView completedTime;
    private TextView appraisedTime;

    private View otherTipsContainer;
    private View progressInfoContainer;
    private View appraiseInfoContainer;
    private RelativeLayout progressLayout;

    private RatingBar ratingBar;
    /**
     * A plain TextView here, because the comment is only displayed, never edited.
     */
    private TextView appraiseText;

    private TextView ratingLevelText;//评分对应等级  差/非常差/一般/好/非常好

    private TextView evaluateText;//评语

    private LinearLayout ratingLayout;//评分

    /**
     * Null when the Intent carries no "saleService" extra. fillData then fills nothing, and the
     * progress dialog still opens but leaves its timestamps unset.
     */
    private SaleService saleService;

    private TextView submitTimeLabel;
    private TextView completedTimeLabel;

    private TextView infoText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Binding runs before setListeners and fillData, which both use the bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_completed);
        registerNetworkReceiver();
        setListeners();
        fillData();
    }

    /**
     * Binds each view of activity_fault_completed to its field, including the appraisal container,
     * rating bar, level text and rating row.
     */
    private void registerNetworkReceiver() {
        appraiseText = (TextView) findViewById(R.id.appraise_text);
        otherTipsContainer = findViewById(R.id.other_tips_container);
        progressInfoContainer = findViewById(R.id.progress_info_container);
        appraiseInfoContainer = findViewById(R.id.appraise_info_container);

        faultDeviceName = (TextView) findViewById(R.id.fault_device_name);
        faultPhenomenon = (TextView) findViewById(R.id.fault_phenomenon);
        faultRemark = (TextView) findViewById(R.id.fault_remark);

        imageView1 = (ImageView) findViewById(R.id.image1);
        imageView2 = (ImageView) findViewById(R.id.image2);
        imageView3 = (ImageView) findViewById(R.id.image3);

        otherTipsToggle = (TextView) findViewById(R.id.other_tips_open_close);
        progressToggle = (TextView) findViewById(R.id.progress_open_close);
        appraiseToggle = (TextView) findViewById(R.id.appraise_open_close);

        orderTime = (TextView) findViewById(R.id.order_time);
        contactMan = (TextView) findViewById(R.id.contact_man);
        contactPhone = (TextView) findViewById(R.id.contact_phone);
        contactAddress = (TextView) findViewById(R.id.contact_address);
        acceptedTime = (TextView) findViewById(R.id.accepted_time);
        submitTime = (TextView) findViewById(R.id.submit_time);
        handlingTime = (TextView) findViewById(R.id.handling_time);
        completedTime = (TextView) findViewById(R.id.completed_time);
        appraisedTime = (TextView) findViewById(R.id.appraised_time);

        submitTimeLabel = (TextView) findViewById(R.id.time1);
        completedTimeLabel = (TextView) findViewById(R.id.time2);
        infoText = (TextView) findViewById(R.id.info);
        evaluateText = (TextView) findViewById(R.id.evaluate);

        ratingBar = (RatingBar) findViewById(R.id.rating);
        progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);

        ratingLevelText = (TextView) findViewById(R.id.txt);
        ratingLayout = (LinearLayout) findViewById(R.id.ratinglayout);
    }

    /**
     * The progress, tips and appraisal toggles, the three images and the progress row all go to
     * onClick; this screen wires no evaluate action.
     */
    private void setListeners() {
        progressToggle.setOnClickListener(this);
        otherTipsToggle.setOnClickListener(this);
        appraiseToggle.setOnClickListener(this);

        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);

        progressLayout.setOnClickListener(this);
    }

    private void fillData() {
        saleService = (SaleService) getIntent().getParcelableExtra("saleService");
        if (saleService != null) {
            // With a MAC present, the name comes from DeviceManager's lookup by that MAC;
            // otherwise the record's own deviceName is shown.
            faultDeviceName.setText(CommonUtils.isBlank(saleService.mac) ? saleService.deviceName : DeviceManager.getInstance().getDeviceNameById(saleService.mac));
            faultPhenomenon.setText(saleService.fault);
            faultRemark.setText(saleService.description);

            orderTime.setText(CommonUtils.formatDateDot(saleService.time));
            contactMan.setText(saleService.name);
            contactPhone.setText(saleService.phone);

            Region regionProvince = LocalDataDao.getRegionByAreaCode(this, saleService.province);
            Region regionCity = LocalDataDao.getRegionByAreaCode(this, saleService.city);
            Region regionCounty = null;
            // An area of 0 means there is no county code, so the county name is omitted from the
            // address.
            if (saleService.area != 0) {
                regionCounty = LocalDataDao.getRegionByAreaCode(this, saleService.area);
            }
            // The province, city and optional county names are joined directly, followed by a
            // space and the street address, e.g. province + city + " " + street when area is 0.
            String address = regionProvince.name + regionCity.name
                    + (regionCounty != null ? regionCounty.name : "") + " " + saleService.address;
            contactAddress.setText(address);
            acceptedTime.setText(CommonUtils.formatDateTime(saleService.acceptTime));
            submitTime.setText(CommonUtils.formatDateTime(saleService.createTime));
            handlingTime.setText(CommonUtils.formatDateTime(saleService.handingTime));
            completedTime.setText(CommonUtils.formatDateTime(saleService.completeTime));
            // appraiseTime fills both the progress row and completedTimeLabel, so the header shows
            // when the appraisal was made rather than completeTime.
            appraisedTime.setText(CommonUtils.formatDateTime(saleService.appraiseTime));

            submitTimeLabel.setText(CommonUtils.formatDateTime(saleService.createTime) + "提交");
            completedTimeLabel.setText(CommonUtils.formatDateTime(saleService.appraiseTime));

            infoText.setText(saleService.deviceName + "(" + saleService.snCode + ")" + saleService.fault);

            // Integer division turns the score into whole stars: 80 gives 4, 75 gives 3 and 19
            // gives 0.
            ratingBar.setStar(saleService.score / 20);

            evaluateText.setText(saleService.content);

            // With no comment, the rating row is re-laid out centred in its parent. The new params
            // replace every rule the layout XML gave it, and they only take effect if the parent
            // is a RelativeLayout.
            if (CharSequenceUtils.isEmpty(saleService.content)) {
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                ratingLayout.setLayoutParams(params2);

            }

            // The bands are 20 points wide and line up with the stars from score / 20. 0–19 gets
            // an empty label, 20–39 very poor, 40–59 poor, 60–79 average and 80–99 good. A score
            // of 100 or more, and any negative score, falls to the final branch; for example, 75
            // gives 3 stars and the average label.
            if (saleService.score >= 0 && saleService.score < 20) {
                ratingLevelText.setText("");
            } else if (saleService.score >= 20 && saleService.score < 40) {
                ratingLevelText.setText("非常差");
            } else if (saleService.score >= 40 && saleService.score < 60) {
                ratingLevelText.setText("差");
            } else if (saleService.score >= 60 && saleService.score < 80) {
                ratingLevelText.setText("一般");
            } else if (saleService.score >= 80 && saleService.score < 100) {
                ratingLevelText.setText("好");
            } else {
                ratingLevelText.setText("非常好");
            }

            // The same comment text already filled evaluateText above, so both views show
            // saleService.content.
            appraiseText.setText(saleService.content);

            loadImages(saleService.images);
        }
    }

    /**
     * Uses at most the first three file names, each prefixed with the fixed upload-folder address,
     * and sets the same URL as the view's tag for openImage. Views past the end of the list are
     * left without a tag.
     */
    private void loadImages(List<String> urls) {
        if (!urls.isEmpty()) {
            int amount = urls.size();
            String url1 = "http://images.example/UploadedFile/" + urls.get(0);
            imageView1.setTag(url1);
            ImageLoader.getInstance().displayImage(url1, imageView1);
            if (amount >= 2) {
                String url2 = "http://images.example/UploadedFile/" + urls.get(1);
                imageView2.setTag(url2);
                ImageLoader.getInstance().displayImage(url2, imageView2);
            }
            if (amount >= 3) {
                String url3 = "http://images.example/UploadedFile/" + urls.get(2);
                imageView3.setTag(url3);
                ImageLoader.getInstance().displayImage(url3, imageView3);
            }
        }
    }

    private void toggleOtherTips() {
        if (otherTipsContainer.getVisibility() == View.VISIBLE) {
            otherTipsContainer.setVisibility(View.GONE);
            otherTipsToggle.setText(R.string.open);
        } else {
            otherTipsContainer.setVisibility(View.VISIBLE);
            otherTipsToggle.setText(R.string.pack_up);
        }
    }

    private void toggleProgress() {
        if (progressInfoContainer.getVisibility() == View.VISIBLE) {
            progressInfoContainer.setVisibility(View.GONE);
            progressToggle.setText(R.string.open);
        } else {
            progressInfoContainer.setVisibility(View.VISIBLE);
            progressToggle.setText(R.string.pack_up);
        }
    }

    /**
     * Same collapse pattern as the other two toggles: the container switches between VISIBLE and
     * GONE, and the label names the next action.
     */
    private void toggleAppraise() {
        if (appraiseInfoContainer.getVisibility() == View.VISIBLE) {
            appraiseInfoContainer.setVisibility(View.GONE);
            appraiseToggle.setText(R.string.open);
        } else {
            appraiseInfoContainer.setVisibility(View.VISIBLE);
            appraiseToggle.setText(R.string.pack_up);
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.progress_open_close:
                toggleProgress();
                break;
            case R.id.other_tips_open_close:
                toggleOtherTips();
                break;
            case R.id.appraise_open_close:
                toggleAppraise();
                break;
            case R.id.image1:
                openImage(view);
                break;
            case R.id.image2:
                openImage(view);
                break;
            case R.id.image3:
                openImage(view);
                break;
            case R.id.layout_progress:
                // Opened even when saleService is null, because the dialog checks for null itself.
                new FaultCompletedProgressDialog(FaultCompletedActivity.this, saleService).show();
                break;
            default:
                break;
        }
    }

    /**
     * Reads back the URL that loadImages stored as the tag, and opens ImageActivity only for a
     * non-blank URL.
     */
    private void openImage(View view) {
        String url = (String) view.getTag();
        if (!CommonUtils.isBlank(url)) {
            Intent intent = new Intent(this, ImageActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Bottom sheet listing the progress timestamps plus the appraisal time for the record it was
     * given.
     */
    public class FaultCompletedProgressDialog extends Dialog {

        private SaleService saleService;

        private TextView acceptedTime;
        private TextView submitTime;
        private TextView handlingTime;
        private TextView completedTime;
        private TextView appraisedTime;

        public FaultCompletedProgressDialog(Context context, SaleService saleService) {
            super(context, R.style.AppDialog);
            this.saleService = saleService;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_fault_completed_progress);
            // Stretches the window to full width, wraps its height and anchors it to the bottom
            // edge.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
            getWindow().setGravity(Gravity.BOTTOM);

            acceptedTime = (TextView) findViewById(R.id.accepted_time);
            submitTime = (TextView) findViewById(R.id.submit_time);
            handlingTime = (TextView) findViewById(R.id.handling_time);
            completedTime = (TextView) findViewById(R.id.completed_time);
            appraisedTime = (TextView) findViewById(R.id.appraised_time);

            // Guards against a null record, which onClick can pass, leaving the five time views as
            // the layout defines them.
            if (saleService != null) {
                acceptedTime.setText(CommonUtils.formatDateTime(saleService.acceptTime));
                submitTime.setText(CommonUtils.formatDateTime(saleService.createTime));
                handlingTime.setText(CommonUtils.formatDateTime(saleService.handingTime));
                completedTime.setText(CommonUtils.formatDateTime(saleService.completeTime));
                appraisedTime.setText(CommonUtils.formatDateTime(saleService.appraiseTime));
            }

            // The cancel view is the only control; it just dismisses the sheet.
            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FaultCompletedProgressDialog.this.dismiss();
                }
            });
        }
    }

}
