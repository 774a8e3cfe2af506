/*
 * Shows one after-sale service order passed in through the Intent as a SaleService, and lets the
 * user rate it. onCreate binds the views, fills them from the order, then wires the click
 * handlers. That order matters because initData writes into the view fields and bindListeners
 * needs progressLayout and evaluate. The type extra chooses between two layouts: type 1 shows a
 * single address, and any other value adds a second address built from the to* fields. The type
 * and the order are kept as fields, then shared with the progress dialog, the EvaluateActivity
 * launch and the rating upload.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.d.aop.SingleClick;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.data.Region;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.bolebao.view.RatingBar;

public class ReserveAppraiseActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeTag(ReserveAppraiseActivity.class);
    private View reserveInfoContainer;
    private View progressInfoContainer;

    private TextView orderTime;
    private TextView contactMan;
    private TextView contactPhone;

    private TextView disassembleAddressText;
    private TextView disassembleAddress;
    private TextView installAddress;
    private TextView infoOpenClose;
    private TextView progressOpenClose;
    private TextView acceptedTime;
    private TextView submitTime;
    private TextView handlingTime;
    private TextView completedTime;
    private TextView statusText1;
    private TextView statusText2;
    private TextView reserveTypeText;

    private RatingBar ratingBar;
    private EditText appraiseText;
    private TextView time1;
    private TextView time2;
    private TextView txt1;
    private TextView deviceTxt;
    private TextView deviceName;
    private TextView deviceSncode;
    private TextView orderTimeText;
    private RelativeLayout progressLayout;
    private TextView evaluate;

    /**
     * Read from the "type" extra, with 1 as the default. The value 1 selects one branch in
     * initData and any other value selects the other. It is also read by the inner dialog, passed
     * on to EvaluateActivity and sent as a string code with the rating.
     */
    private int type;
    /**
     * Copied from saleService.id in initData. It is sent as "mId" to EvaluateActivity, and when it
     * is blank onSubmitAppraise sends nothing.
     */
    private String serviceId;
    private SaleService saleService;
    /**
     * Bound to the same R.id.order_time as orderTime, so both fields point at one view.
     */
    private TextView orderTimeView;

    /**
     * Dialog shown at the bottom of the screen with the progress times of the service order.
     */
    public class AppraiseProgressDialog extends Dialog {

        /**
         * Shadows the activity's saleService with the reference passed to the constructor. In
         * bindListeners that reference is the same object.
         */
        private SaleService saleService;
        private TextView acceptedTime;
        private TextView submitTime;
        private TextView handlingTime;
        private TextView completedTime;
        private TextView statusText;

        /**
         * Only stores the order. The views are looked up and filled in onCreate, which the Dialog
         * runs the first time it is shown.
         */
        public AppraiseProgressDialog(Context context, SaleService saleService) {
            super(context, R.style.AppDialog);
            this.saleService = saleService;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_fault_appraise_progress);
            // Stretches the window to full screen width with content height, so the gravity set
            // below pins it as a bottom sheet.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
            getWindow().setGravity(Gravity.BOTTOM);    // show the window at the bottom of the screen
            acceptedTime = (TextView) findViewById(R.id.accepted_time);
            submitTime = (TextView) findViewById(R.id.submit_time);
            handlingTime = (TextView) findViewById(R.id.handling_time);
            completedTime = (TextView) findViewById(R.id.completed_time);
            statusText = (TextView) findViewById(R.id.view4);
            // type is the enclosing activity's field, not the dialog's. The dialog's message
            // therefore follows the same type that initData read, so initData must have run before
            // the dialog is built.
            if (type == 1) {
                statusText.setText("你提交的装机单已受理");
            } else {
                statusText.setText("你提交的移机单已受理");
            }

            // The same four progress times the activity shows in its own progress section, each
            // formatted with CommonUtils.formatDateTime.
            acceptedTime.setText(CommonUtils.formatDateTime(saleService.acceptTime));
            submitTime.setText(CommonUtils.formatDateTime(saleService.createTime));
            handlingTime.setText(CommonUtils.formatDateTime(saleService.handingTime));
            completedTime.setText(CommonUtils.formatDateTime(saleService.completeTime));
            // The cancel view only dismisses the dialog. Nothing is kept, because each click on
            // progressLayout builds a new dialog.
            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_appraise);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Looks up every view field from activity_reserve_appraise. It must run before initData, which
     * only writes into these fields.
     */
    private void initViews() {
        reserveInfoContainer = findViewById(R.id.reserve_info_container);
        progressInfoContainer = findViewById(R.id.progress_info_container);
        orderTime = (TextView) findViewById(R.id.order_time);
        contactMan = (TextView) findViewById(R.id.contact_man);
        contactPhone = (TextView) findViewById(R.id.contact_phone);
        disassembleAddressText = (TextView) findViewById(R.id.disassemble_address_text);
        disassembleAddress = (TextView) findViewById(R.id.disassemble_address);
        installAddress = (TextView) findViewById(R.id.install_address);
        infoOpenClose = (TextView) findViewById(R.id.info_open_close);
        progressOpenClose = (TextView) findViewById(R.id.progress_open_close);
        acceptedTime = (TextView) findViewById(R.id.accepted_time);
        submitTime = (TextView) findViewById(R.id.submit_time);
        completedTime = (TextView) findViewById(R.id.completed_time);
        handlingTime = (TextView) findViewById(R.id.handling_time);
        statusText1 = (TextView) findViewById(R.id.view3);
        statusText2 = (TextView) findViewById(R.id.view4);
        reserveTypeText = (TextView) findViewById(R.id.reserve_type_text);

        ratingBar = (RatingBar) findViewById(R.id.rating);
        appraiseText = (EditText) findViewById(R.id.appraise_text);
        time1 = (TextView) findViewById(R.id.time1);
        time2 = (TextView) findViewById(R.id.time2);
        txt1 = (TextView) findViewById(R.id.txt1);
        deviceTxt = (TextView) findViewById(R.id.device_txt);
        deviceName = (TextView) findViewById(R.id.device_name);
        deviceSncode = (TextView) findViewById(R.id.device_sncode);
        orderTimeText = (TextView) findViewById(R.id.order_time_text);
        orderTimeView = (TextView) findViewById(R.id.order_time);

        evaluate = (TextView) findViewById(R.id.evaluate);

        progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
    }

    /**
     * Reads the order and the type from the Intent and fills the page. Type-specific labels and
     * addresses come first, then the fields shared by both types.
     */
    private void initData() {
        Intent intent = getIntent();
        // The order arrives as a Parcelable under the key "saleService", and its id is read on the
        // very next line.
        saleService = (SaleService) intent.getParcelableExtra("saleService");
        serviceId = saleService.id;
        type = intent.getIntExtra("type", 1);
        // Type 1 hides the disassemble address and its label, leaving only installAddress, which
        // is built from the order's province, city, area and address.
        if (type == 1) {
            disassembleAddress.setVisibility(View.GONE);
            disassembleAddressText.setVisibility(View.GONE);
            statusText1.setText(R.string.reserve_install_accepted);
            statusText2.setText(R.string.reserve_install_submiting);
            reserveTypeText.setText(R.string.reserve_device_install);
            deviceTxt.setText("装机设备");
            orderTimeText.setText(R.string.reserve_device_install);
            if (saleService != null) {
                Region areaRegion = LocalDataDao.getRegionByAreaCode(this, saleService.province);
                Region cityRegion = LocalDataDao.getRegionByAreaCode(this, saleService.city);
                Region regionRegion = null;
                // When area is 0 no third region is looked up, and an empty string is added in its
                // place. The address is then the names of the first two regions, a space, then address.
                if (saleService.area != 0) {

                    regionRegion = LocalDataDao.getRegionByAreaCode(this, saleService.area);

                }
                // Worked example: province name "P", city name "C", area 0 and address "X" give
                // "PC X". With a nonzero area whose name is "A", the result is "PCA X".
                installAddress.setText(new StringBuilder().append(areaRegion.name).append(cityRegion.name)
                        .append(regionRegion == null ? "" : regionRegion.name).append(" ").append(saleService.address).toString());

                // The date comes from formatDate, while the progress times use formatDateTime. It
                // is wrapped in fixed text before and after that differs by type.
                orderTime.setText("预约" + CommonUtils.formatDate(saleService.time) + "上门装机");
            }

        } else {

            // Any type other than 1 shows the disassemble address row, because this order carries
            // both a source and a destination.
            disassembleAddress.setVisibility(View.VISIBLE);
            disassembleAddressText.setVisibility(View.VISIBLE);
            statusText1.setText(R.string.reserve_move_accepted);
            statusText2.setText(R.string.reserve_move_submiting);
            reserveTypeText.setText(R.string.reserve_device_move);
            deviceTxt.setText("移机设备");
            orderTimeText.setText(R.string.reserve_device_move);
            if (saleService != null) {
                Region areaRegion1 = LocalDataDao.getRegionByAreaCode(this, saleService.province);
                Region cityRegion1 = LocalDataDao.getRegionByAreaCode(this, saleService.city);
                Region regionRegion1 = null;
                if (saleService.area != 0) {
                    regionRegion1 = LocalDataDao.getRegionByAreaCode(this, saleService.area);
                }
                // A move order shows two addresses. One is built from province, city, area and address,
                // and the other from the to* fields. Each skips its third region when that code is 0.
                disassembleAddress.setText(new StringBuilder().append(areaRegion1.name).append(cityRegion1.name)
                        .append(regionRegion1 == null ? "" : regionRegion1.name).append(" ").append(saleService.address).toString());

                // The destination address is built from toProvince, toCity, toArea and toAddress
                // and goes into installAddress. The source address goes into disassembleAddress.
                Region areaRegion2 = LocalDataDao.getRegionByAreaCode(this, saleService.toProvince);
                Region cityRegion2 = LocalDataDao.getRegionByAreaCode(this, saleService.toCity);
                Region regionRegion2 = null;
                if (saleService.toArea != 0) {
                    regionRegion2 = LocalDataDao.getRegionByAreaCode(this, saleService.toArea);
                }
                installAddress.setText(new StringBuilder().append(areaRegion2.name).append(cityRegion2.name)
                        .append(regionRegion2 == null ? "" : regionRegion2.name).append(" ").append(saleService.toAddress).toString());

                orderTime.setText("预约" + CommonUtils.formatDate(saleService.time) + "上门移机");
            }
        }

        // These fields are filled the same way for both types.
        if (saleService != null) {
            contactMan.setText(saleService.name);
            contactPhone.setText(saleService.phone);
            acceptedTime.setText(CommonUtils.formatDateTime(saleService.acceptTime));
            submitTime.setText(CommonUtils.formatDateTime(saleService.createTime));
            handlingTime.setText(CommonUtils.formatDateTime(saleService.handingTime));
            completedTime.setText(CommonUtils.formatDateTime(saleService.completeTime));
            // time1 is the creation time followed by fixed suffix text, and time2 is the
            // completion time alone.
            time1.setText(CommonUtils.formatDateTime(saleService.createTime) + "提交");
            time2.setText(CommonUtils.formatDateTime(saleService.completeTime));
            deviceName.setText(saleService.deviceName);
            // The serial code is wrapped in parentheses, for example "SN1" shows as "(SN1)".
            deviceSncode.setText("(" + saleService.snCode + ")");
        }
    }

    /**
     * Attaches click handlers to progressLayout and evaluate. The submit and toggle methods below
     * are not attached here.
     */
    private void bindListeners() {


        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new dialog on each click from the current saleService field.
                AppraiseProgressDialog dialog = new AppraiseProgressDialog(ReserveAppraiseActivity.this, saleService);
                dialog.show();
            }
        });

        evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EvaluateActivity receives the service id under "mId" and the same type value
                // this screen was opened with.
                Intent intent = new Intent(ReserveAppraiseActivity.this, EvaluateActivity.class);
                intent.putExtra("mId", serviceId);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }

    @SingleClick
    public void onSubmitAppraise(View view) {
        // Reads the star count as a float from the custom RatingBar. It is tested for zero before
        // anything is sent.
        float starCount = ratingBar.getStarCount();
        // each star is worth 20 points
        int score = ((int) starCount) * 20;
        final String content = appraiseText.getText().toString().trim();
        // The type is sent as its decimal string, for example 1 becomes "1".
        final String typeCode = String.valueOf(type);
        // With no stars, a dialog shows the empty-rating message. Its positive button has an empty
        // handler, and no request is made.
        if (starCount == 0) {
            new IOSDialog(this).init().setMsg(getResources().getString(R.string.service_appraise_empty_err)).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
        } else if (!CommonUtils.isBlank(serviceId)) {
            // Sends the id, the score, the trimmed text and the type code. The tag groups the
            // request under this activity's log tag.
            NetworkApi.appraiseSaleService(ReserveAppraiseActivity.this, TAG, serviceId, score, content, typeCode, new NetworkApi.SimpleCallback() {
                @Override
                public void onDone() {
                    // When the callback's onDone runs, the screen is closed through onBackPressed.
                    ReserveAppraiseActivity.this.onBackPressed();
                }
            });
        }
    }

    @SingleClick
    public void onToggleOptDetail(View view) {
        // Toggles the order-info section. A visible section is hidden and its label set to
        // R.string.open; a hidden one is shown and its label set to R.string.pack_up.
        if (reserveInfoContainer.getVisibility() == View.VISIBLE) {
            reserveInfoContainer.setVisibility(View.GONE);
            infoOpenClose.setText(R.string.open);
        } else {
            reserveInfoContainer.setVisibility(View.VISIBLE);
            infoOpenClose.setText(R.string.pack_up);
        }
    }

    @SingleClick
    public void onToggleProgressDetail(View view) {
        // Same toggle as onToggleOptDetail, applied to the progress section and its own label.
        if (progressInfoContainer.getVisibility() == View.VISIBLE) {
            progressInfoContainer.setVisibility(View.GONE);
            progressOpenClose.setText(R.string.open);
        } else {
            progressInfoContainer.setVisibility(View.VISIBLE);
            progressOpenClose.setText(R.string.pack_up);
        }
    }

}
