/*
 * Shows the details of one finished install or relocation booking, read from the "saleService"
 * parcelable and the "type" int of the launching intent. onCreate first binds every view in
 * registerNetworkReceiver, and only then does fillData read the intent and fill those views; in
 * the other order the setters would hit null fields. Three sections fold and unfold through the
 * toggle handlers. Tapping the progress row opens ReserveProgressDialog at the bottom of the
 * screen, which repeats the timeline for the same booking. The saleService and reserveType fields
 * set in fillData are shared with that dialog.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.data.Region;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.CharSequenceUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.view.RatingBar;

public class ReserveCompletedActivity extends BaseActivity{

    private static final String logTag = LogUtils.makeTag(ReserveCompletedActivity.class);

    private TextView deviceName;
    private TextView deviceSnCode;
    private TextView contactMan;
    private TextView contactPhone;
    private TextView appointmentTime;
    private TextView installAddress;
    private TextView disassembleAddress;
    private TextView disassembleAddressText;

    private TextView deviceTypeText;
    private TextView orderTimeText;
    private TextView orderTime;
    private TextView evaluateText;
    private TextView ratingLabel;
    private RatingBar ratingBar;

    private LinearLayout ratingLayout;

    private RelativeLayout progressLayout;


    private View reserveInfoContainer;
    private View progressInfoContainer;
    private View appraiseInfoContainer;

    private TextView infoToggle;
    private TextView progressToggle;
    private TextView appraiseToggle;

    private TextView acceptedTime;
    private TextView submitTime;
    private TextView handlingTime;
    private TextView completedTime;
    private TextView appraisedTime;

    private TextView acceptedStatus;
    private TextView submittingStatus;
    private TextView reserveTypeText;
    private TextView appraiseText;
    private TextView submitTimeLabel;
    private TextView completedTimeLabel;
    private TextView extraText;

    /**
     * The booking being shown, read from the intent in fillData. It is null when the extra is
     * absent; then only the type-dependent labels get filled.
     */
    private SaleService saleService;
    /**
     * The value 1 means an install booking. Any other value is handled as a relocation, both in
     * fillData and in the dialog's status line.
     */
    private int reserveType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_completed);
        registerNetworkReceiver();
        fillData();
    }

    /**
     * Only looks up and stores the views of activity_reserve_completed and wires the progress row;
     * it registers no receiver. It must run before fillData, which writes into these fields.
     */
    private void registerNetworkReceiver() {

        reserveInfoContainer = findViewById(R.id.reserve_info_container);
        progressInfoContainer = findViewById(R.id.progress_info_container);
        appraiseInfoContainer = findViewById(R.id.appraise_info_container);

        appointmentTime = (TextView) findViewById(R.id.order_time);
        contactMan = (TextView) findViewById(R.id.contact_man);
        contactPhone = (TextView) findViewById(R.id.contact_phone);

        disassembleAddressText = (TextView) findViewById(R.id.disassemble_address_text);
        disassembleAddress = (TextView) findViewById(R.id.disassemble_address);
        installAddress = (TextView) findViewById(R.id.install_address);
        infoToggle = (TextView) findViewById(R.id.info_open_close);
        progressToggle = (TextView) findViewById(R.id.progress_open_close);
        appraiseToggle = (TextView) findViewById(R.id.appraise_open_close);

        acceptedTime = (TextView) findViewById(R.id.accepted_time);
        submitTime = (TextView) findViewById(R.id.submit_time);
        completedTime = (TextView) findViewById(R.id.completed_time);
        handlingTime = (TextView) findViewById(R.id.handling_time);
        appraisedTime = (TextView) findViewById(R.id.appraised_time);

        acceptedStatus = (TextView) findViewById(R.id.view5);
        submittingStatus = (TextView) findViewById(R.id.view6);
        reserveTypeText = (TextView) findViewById(R.id.reserve_type_text);

        appraiseText = (TextView) findViewById(R.id.appraise_text);
        submitTimeLabel = (TextView) findViewById(R.id.time1);
        completedTimeLabel = (TextView) findViewById(R.id.time2);

        extraText = (TextView) findViewById(R.id.txt1);

        deviceTypeText = (TextView) findViewById(R.id.device_txt);
        deviceName = (TextView) findViewById(R.id.device_name);
        deviceSnCode = (TextView) findViewById(R.id.device_sncode);

        orderTimeText = (TextView) findViewById(R.id.order_time_text);
        orderTime = (TextView) findViewById(R.id.order_time);
        evaluateText = (TextView) findViewById(R.id.evaluate);
        ratingLabel = (TextView) findViewById(R.id.txt);
        ratingBar = (RatingBar) findViewById(R.id.rating);

        ratingLayout = (LinearLayout) findViewById(R.id.ratinglayout);

        progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets whatever saleService holds at tap time, which fillData has
                // already set by then.
                new ReserveProgressDialog(ReserveCompletedActivity.this, saleService).show();
            }
        });
    }

    /**
     * Applies the type-specific labels and addresses first. Then, only when a booking was passed,
     * it fills the contact, timeline, device and rating fields that both types share.
     */
    private void fillData(){
        Intent intent = getIntent();
        saleService = intent.getParcelableExtra("saleService");
        // A missing "type" extra counts as 1, so the screen falls back to install wording.
        reserveType = intent.getIntExtra("type", 1);
        // Install bookings have a single address, so the removal address and its label are hidden
        // and the booking's own address goes into installAddress.
        if (reserveType == 1) {
            disassembleAddress.setVisibility(View.GONE);
            disassembleAddressText.setVisibility(View.GONE);
            acceptedStatus.setText(R.string.reserve_install_accepted);
            submittingStatus.setText(R.string.reserve_install_submiting);
            reserveTypeText.setText(R.string.reserve_device_install);
            deviceTypeText.setText("装机设备");
            orderTimeText.setText(R.string.reserve_device_install);
            if (saleService != null) {
                Region regionAddress1 = LocalDataDao.getRegionByAreaCode(this, saleService.province);
                Region regionAddress2 = LocalDataDao.getRegionByAreaCode(this, saleService.city);
                Region regionAddress3 = null;
                if (saleService.area != 0) {
                    regionAddress3 = LocalDataDao.getRegionByAreaCode(this, saleService.area);
                }
                // Province, city and optional district names are run together, followed by a space
                // and the street detail. An area code of 0 means no district lookup. For example,
                // names "A" and "B" with area 0 and address "No. 5" give "AB No. 5".
                installAddress.setText(regionAddress1.name + regionAddress2.name + (regionAddress3 != null ? regionAddress3.name : "") + " " + saleService.address);
                // Reads as "booked for home installation on <date>", with the date from
                // CommonUtils.formatDate.
                appointmentTime.setText("预约" + CommonUtils.formatDate(saleService.time) + "上门装机");
            }
        } else {
            disassembleAddress.setVisibility(View.VISIBLE);
            disassembleAddressText.setVisibility(View.VISIBLE);
            acceptedStatus.setText(R.string.reserve_move_accepted);
            submittingStatus.setText(R.string.reserve_move_submiting);
            reserveTypeText.setText(R.string.reserve_device_move);
            deviceTypeText.setText("移机设备");
            orderTimeText.setText(R.string.reserve_device_move);
            if (saleService != null) {
                Region regionAddress1 = LocalDataDao.getRegionByAreaCode(this, saleService.province);
                Region regionAddress2 = LocalDataDao.getRegionByAreaCode(this, saleService.city);
                Region regionAddress3 = null;
                if (saleService.area != 0) {
                    regionAddress3 = LocalDataDao.getRegionByAreaCode(this, saleService.area);
                }
                disassembleAddress.setText(regionAddress1.name + regionAddress2.name + (regionAddress3 != null ? regionAddress3.name : "") + " " + saleService.address);
                Region regionAddress4 = LocalDataDao.getRegionByAreaCode(this, saleService.toProvince);
                Region regionAddress5 = LocalDataDao.getRegionByAreaCode(this, saleService.toCity);
                Region regionAddress6 = null;
                if (saleService.toArea != 0) {
                    regionAddress6 = LocalDataDao.getRegionByAreaCode(this, saleService.toArea);
                }
                installAddress.setText(regionAddress4.name + regionAddress5.name + (regionAddress6 != null ? regionAddress6.name : "") + " " + saleService.toAddress);
                // Same sentence as the install case, but it ends with relocation instead of
                // installation.
                appointmentTime.setText("预约" + CommonUtils.formatDate(saleService.time) + "上门移机");
            }
        }

       if (saleService != null) {
            contactMan.setText(saleService.name);
            contactPhone.setText(saleService.phone);

           // Each timeline step gets its own formatted timestamp. The same five values are set
           // again in ReserveProgressDialog.
           acceptedTime.setText(CommonUtils.formatDateTime(saleService.acceptTime));
           submitTime.setText(CommonUtils.formatDateTime(saleService.createTime));
           handlingTime.setText(CommonUtils.formatDateTime(saleService.handingTime));
           completedTime.setText(CommonUtils.formatDateTime(saleService.completeTime));
           appraisedTime.setText(CommonUtils.formatDateTime(saleService.appraiseTime));
           appraiseText.setText(saleService.content);

           // The suffix means "submitted".
           submitTimeLabel.setText(CommonUtils.formatDateTime(saleService.createTime) + "提交");
           completedTimeLabel.setText(CommonUtils.formatDateTime(saleService.completeTime));

            deviceName.setText(saleService.deviceName);
            deviceSnCode.setText("(" + saleService.snCode + ")");
            evaluateText.setText(saleService.content);
            // With no review text, the rating row gets new wrap_content params that centre it in
            // its parent, replacing its layout position.
            if (CharSequenceUtils.isEmpty(saleService.content)) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                ratingLayout.setLayoutParams(params);
            }
            // Stars come from integer division by 20, so scores 0–19 give 0 stars and 100 gives 5.
            // For example, score 75 gives 3 stars and, through the branches below, the label "一般"
            // (average).
            ratingBar.setStar(saleService.score / 20);
            // Labels step every 20 points from "非常差" (very poor) through "差", "一般" and "好" (good).
            // The first band gets an empty label, and scores of 100 or more land on "非常好" (very
            // good).
            if (saleService.score >= 0 && saleService.score < 20) {
                ratingLabel.setText("");
            } else if (saleService.score >= 20 && saleService.score < 40) {
                ratingLabel.setText("非常差");
            } else if (saleService.score >= 40 && saleService.score < 60) {
                ratingLabel.setText("差");
            } else if (saleService.score >= 60 && saleService.score < 80) {
                ratingLabel.setText("一般");
            } else if (saleService.score >= 80 && saleService.score < 100) {
                ratingLabel.setText("好");
            } else {
                ratingLabel.setText("非常好");
            }
        }

    }

    /**
     * Public method taking a View, the signature layout onClick attributes use. It folds the
     * booking info section if shown, otherwise unfolds it, and sets the toggle text to open or
     * pack_up to match the new state.
     */
    public void onToggleOpt(View view) {
        if (reserveInfoContainer.getVisibility() == View.VISIBLE) {
            reserveInfoContainer.setVisibility(View.GONE);
            infoToggle.setText(R.string.open);
        } else {
            reserveInfoContainer.setVisibility(View.VISIBLE);
            infoToggle.setText(R.string.pack_up);
        }
    }

    /**
     * Same fold/unfold pattern for the progress section.
     */
    public void onToggleProgress(View view) {
        if (progressInfoContainer.getVisibility() == View.VISIBLE) {
            progressInfoContainer.setVisibility(View.GONE);
            progressToggle.setText(R.string.open);
        } else {
            progressInfoContainer.setVisibility(View.VISIBLE);
            progressToggle.setText(R.string.pack_up);
        }
    }

    /**
     * Same fold/unfold pattern for the appraisal section.
     */
    public void onToggleAppraise(View view) {
        if (appraiseInfoContainer.getVisibility() == View.VISIBLE) {
            appraiseInfoContainer.setVisibility(View.GONE);
            appraiseToggle.setText(R.string.open);
        } else {
            appraiseInfoContainer.setVisibility(View.VISIBLE);
            appraiseToggle.setText(R.string.pack_up);
        }
    }

    /**
     * Full-width dialog anchored to the bottom that repeats the booking timeline. As a non-static
     * inner class it reads the activity's reserveType for its status line, while the booking comes
     * in through the constructor.
     */
    public class ReserveProgressDialog extends Dialog {

        /**
         * Shadows the activity's field of the same name; the dialog reads only this one.
         */
        private SaleService saleService;

        private TextView acceptedTime;
        private TextView submitTime;
        private TextView handlingTime;
        private TextView completedTime;
        private TextView appraisedTime;

        private TextView statusText;

        public ReserveProgressDialog(Context context, SaleService saleService) {
            super(context, R.style.AppDialog);
            this.saleService = saleService;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_fault_completed_progress);
            WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            // Stretches to the screen width and wraps the content height; together with the bottom
            // gravity set below, the dialog sits along the bottom edge.
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(p);     //设置生效
            getWindow().setGravity(Gravity.BOTTOM);

            acceptedTime = (TextView) findViewById(R.id.accepted_time);
            submitTime = (TextView) findViewById(R.id.submit_time);
            handlingTime = (TextView) findViewById(R.id.handling_time);
            completedTime = (TextView) findViewById(R.id.completed_time);
            appraisedTime = (TextView) findViewById(R.id.appraised_time);
            statusText = (TextView) findViewById(R.id.view6);

            // The timeline is filled only when a booking was passed; otherwise the layout's own
            // text stays.
            if (saleService != null) {
                acceptedTime.setText(CommonUtils.formatDateTime(saleService.acceptTime));
                submitTime.setText(CommonUtils.formatDateTime(saleService.createTime));
                handlingTime.setText(CommonUtils.formatDateTime(saleService.handingTime));
                completedTime.setText(CommonUtils.formatDateTime(saleService.completeTime));
                appraisedTime.setText(CommonUtils.formatDateTime(saleService.appraiseTime));
            }
            // The status line says the submitted install order (type 1) or relocation order has
            // been accepted.
            if (reserveType == 1) {
                statusText.setText("你提交的装机单已受理");
            } else {
                statusText.setText("你提交的移机单已受理");
            }

            // The cancel view only closes the dialog.
            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReserveProgressDialog.this.dismiss();
                }
            });

        }

    }

}
