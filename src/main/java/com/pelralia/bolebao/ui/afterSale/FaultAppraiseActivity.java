/*
 * Shows one after-sale repair record passed in the launching Intent and lets the user rate it.
 * onCreate binds the views, makes this activity the click listener, then copies the SaleService
 * fields into the layout and loads up to three photos. onClick routes taps to the section toggles,
 * the image viewer, a bottom progress dialog or EvaluateActivity. onSubmitAppraise turns the star
 * count into a score and posts it through NetworkApi, then leaves the screen when the callback
 * reports done. Requests queued under tag are cancelled in onDestroy.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.data.Region;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.d.aop.SingleClick;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.bolebao.view.RatingBar;
import com.pelralia.volley.VolleyPlus;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FaultAppraiseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Labels this screen's network requests: the appraisal call is queued under it, and onDestroy
     * cancels by it.
     */
    private static final String tag = LogUtils.makeTag(FaultAppraiseActivity.class);

    private TextView faultDeviceName;
    private TextView faultPhenomenon;
    private TextView faultRemark;

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;

    private TextView otherTipsToggle;
    private TextView progressToggle;

    private TextView orderTime;
    private TextView contactMan;
    private TextView contactPhone;
    private TextView contactAddress;
    private TextView acceptedTime;
    private TextView submitTime;
    private TextView handlingTime;
    private TextView completedTime;

    private View otherTipsContainer;
    private View progressInfoContainer;
    private RelativeLayout progressLayout;

    private RatingBar ratingBar;
    private EditText appraiseText;

    private TextView submitTimeLabel;
    private TextView completedTimeLabel;

    private TextView infoText;

    /**
     * Copied from the record in fillData and null when no record arrived. A blank value stops
     * onSubmitAppraise before any request, and the value is handed to EvaluateActivity as mId.
     */
    private String serviceId;

    /**
     * Parsed from the "saleService" Intent extra. When the extra is missing it stays null and
     * every view keeps its layout content.
     */
    private SaleService saleService;

    private TextView evaluateButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must be bound first, because setListeners and fillData both dereference the fields
        // that registerNetworkReceiver assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_appraise);
        registerNetworkReceiver();
        setListeners();
        fillData();
    }

    /**
     * Binds each view of activity_fault_appraise to its field; it does nothing but findViewById
     * lookups.
     */
    private void registerNetworkReceiver() {
        ratingBar = (RatingBar) findViewById(R.id.rating);
        appraiseText = (EditText) findViewById(R.id.appraise_text);
        otherTipsContainer = findViewById(R.id.other_tips_container);
        progressInfoContainer = findViewById(R.id.progress_info_container);

        faultDeviceName = (TextView) findViewById(R.id.fault_device_name);
        faultPhenomenon = (TextView) findViewById(R.id.fault_phenomenon);
        faultRemark = (TextView) findViewById(R.id.fault_remark);

        imageView1 = (ImageView) findViewById(R.id.image1);
        imageView2 = (ImageView) findViewById(R.id.image2);
        imageView3 = (ImageView) findViewById(R.id.image3);

        otherTipsToggle = (TextView) findViewById(R.id.other_tips_open_close);
        progressToggle = (TextView) findViewById(R.id.progress_open_close);

        orderTime = (TextView) findViewById(R.id.order_time);
        contactMan = (TextView) findViewById(R.id.contact_man);
        contactPhone = (TextView) findViewById(R.id.contact_phone);
        contactAddress = (TextView) findViewById(R.id.contact_address);
        acceptedTime = (TextView) findViewById(R.id.accepted_time);
        submitTime = (TextView) findViewById(R.id.submit_time);
        handlingTime = (TextView) findViewById(R.id.handling_time);
        completedTime = (TextView) findViewById(R.id.completed_time);
        progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);

        submitTimeLabel = (TextView) findViewById(R.id.time1);
        completedTimeLabel = (TextView) findViewById(R.id.time2);
        infoText = (TextView) findViewById(R.id.info);
        evaluateButton = (TextView) findViewById(R.id.evaluate);
    }

    /**
     * All seven clickable views share this activity as their listener, and onClick tells them
     * apart by id.
     */
    private void setListeners() {
        progressToggle.setOnClickListener(this);
        otherTipsToggle.setOnClickListener(this);

        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);

        progressLayout.setOnClickListener(this);
        evaluateButton.setOnClickListener(this);
    }

    private void fillData() {
        saleService = (SaleService) getIntent().getParcelableExtra("saleService");
        if (saleService != null) {
            serviceId = saleService.id;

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
            // An area of 0 means there is no county code, so no lookup is made and the county part
            // of the address stays empty.
            if (saleService.area != 0) {
                regionCounty = LocalDataDao.getRegionByAreaCode(this, saleService.area);
            }
            // The province, city and county names are joined without separators, then a space and
            // the street address follow. With area 0 the result is province name + city name + " "
            // + street.
            String address = regionProvince.name + regionCity.name
                    + (regionCounty != null ? regionCounty.name : "") + " " + saleService.address;
            contactAddress.setText(address);
            acceptedTime.setText(CommonUtils.formatDateTime(saleService.acceptTime));
            submitTime.setText(CommonUtils.formatDateTime(saleService.createTime));
            handlingTime.setText(CommonUtils.formatDateTime(saleService.handingTime));
            completedTime.setText(CommonUtils.formatDateTime(saleService.completeTime));

            // The same formatted createTime appears twice: plain in the progress section and, with
            // a fixed suffix, in the header label.
            submitTimeLabel.setText(CommonUtils.formatDateTime(saleService.createTime) + "提交");
            completedTimeLabel.setText(CommonUtils.formatDateTime(saleService.completeTime));

            infoText.setText(saleService.deviceName + "(" + saleService.snCode + ")" + saleService.fault);

            loadImages(saleService.images);
        }
    }

    /**
     * Uses at most the first three file names, each prefixed with the fixed upload-folder address,
     * and ignores any further entries. For a list of two, image1 and image2 load and image3 is
     * left untouched with no tag.
     */
    private void loadImages(List<String> urls) {
        if (!urls.isEmpty()) {
            int amount = urls.size();
            String url1 = "http://images.example/UploadedFile/" + urls.get(0);
            // The tag keeps the full URL so that openImage can hand it to ImageActivity when the
            // view is tapped.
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

    /**
     * Checks run in order: a zero rating shows a dialog and stops, a blank serviceId stops
     * silently, and only then is the request sent.
     */
    public void onSubmitAppraise(View view) {
        float starCount = ratingBar.getStarCount();
        // The cast applies before the multiply, so any fraction is dropped: 3.5 stars gives 3 * 20
        // = 60, and 5 stars gives 100.
        int score = (int) starCount * 20;
        String content = appraiseText.getText().toString().trim();
        if (starCount == 0) {
            new IOSDialog(this)
                    .init()
                    .setMsg(getResources().getString(R.string.service_appraise_empty_err))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }
        if (CommonUtils.isBlank(serviceId)) {
            return;
        }
        // Sent under tag so onDestroy can cancel it. When the callback reports done, the screen
        // goes back as if Back were pressed.
        NetworkApi.appraiseSaleService(this, tag, serviceId, score, content, "3", new NetworkApi.SimpleCallback() {
            @Override
            public void onDone() {
                FaultAppraiseActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Flips the tips section between VISIBLE and GONE and sets the toggle text to the action the
     * next tap will perform.
     */
    private void toggleOtherTips() {
        if (otherTipsContainer.getVisibility() == View.VISIBLE) {
            otherTipsContainer.setVisibility(View.GONE);
            otherTipsToggle.setText(R.string.open);
        } else {
            otherTipsContainer.setVisibility(View.VISIBLE);
            otherTipsToggle.setText(R.string.pack_up);
        }
    }

    /**
     * Uses the same collapse pattern as toggleOtherTips, for the progress section.
     */
    private void toggleProgress() {
        if (progressInfoContainer.getVisibility() == View.VISIBLE) {
            progressInfoContainer.setVisibility(View.GONE);
            progressToggle.setText(R.string.open);
        } else {
            progressInfoContainer.setVisibility(View.VISIBLE);
            progressToggle.setText(R.string.pack_up);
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
                // The dialog reads saleService directly, so it is shown only when this screen
                // was given one.
                if (saleService != null) {
                    new FaultAppraiseProgressDialog(FaultAppraiseActivity.this, saleService).show();
                }
                break;
            case R.id.evaluate:
                // Opens the separate evaluation screen with serviceId as mId and type 3. This does
                // not use the inline rating that onSubmitAppraise sends.
                Intent intent = new Intent(this, EvaluateActivity.class);
                intent.putExtra("mId", serviceId);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Reads back the URL that loadImages stored as the tag, and opens ImageActivity only when that
     * URL is not blank.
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
     * Bottom sheet listing the four progress timestamps. Its onCreate reads saleService without a
     * null check, so callers must pass a non-null record, as onClick does.
     */
    public class FaultAppraiseProgressDialog extends Dialog {

        private SaleService saleService;

        private TextView acceptedTime;
        private TextView submitTime;
        private TextView handlingTime;
        private TextView completedTime;

        public FaultAppraiseProgressDialog(Context context, SaleService saleService) {
            super(context, R.style.AppDialog);
            this.saleService = saleService;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_fault_appraise_progress);
            // Stretches the window to full width, wraps its height to the content and anchors it
            // to the bottom edge.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
            getWindow().setGravity(Gravity.BOTTOM);

            acceptedTime = (TextView) findViewById(R.id.accepted_time);
            submitTime = (TextView) findViewById(R.id.submit_time);
            handlingTime = (TextView) findViewById(R.id.handling_time);
            completedTime = (TextView) findViewById(R.id.completed_time);

            acceptedTime.setText(CommonUtils.formatDateTime(saleService.acceptTime));
            submitTime.setText(CommonUtils.formatDateTime(saleService.createTime));
            handlingTime.setText(CommonUtils.formatDateTime(saleService.handingTime));
            completedTime.setText(CommonUtils.formatDateTime(saleService.completeTime));

            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FaultAppraiseProgressDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests queued under tag before teardown, so a pending appraisal's callback
        // is not delivered to the finished screen.
        VolleyPlus.getInstance().cancelAll(tag);
        super.onDestroy();
    }

}
