/*
 * Shows the details of one after-sale service record passed in as the parcelable "saleService"
 * extra, and lets the user expand sections, open its photos and open a progress dialog. onCreate
 * binds the views, registers the activity as click listener on six of them, then fills the screen
 * from the extra. Each click enters onClick, which builds an AspectJ join point from the static
 * part created at class load and passes it to checkAnnotatedClick; that method applies the
 * @SingleClick interval check and only then calls dispatchClick, which routes by view id.
 * showImages stores each photo URL as its view's tag, and openImage reads it back on a tap.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.network.data.Region;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.ClickUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.d.aop.SingleClick;
import com.pelralia.bolebao.d.aop.SingleClickAspect;

import java.lang.reflect.Method;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public class FaultAcceptedActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LogUtils.makeTag(FaultAcceptedActivity.class);
    private TextView progressToggle, otherTipsToggle, orderTime, contactMan, contactPhone, contactAddress, acceptedTime, time1, time2, info, submitTime;
    private TextView faultDeviceName, faultPhenomenon;
    private TextView faultRemark;
    private View otherTipsContainer, progressContainer;
    private ImageView image1View, image2View, image3View;
    private RelativeLayout progressLayout;

    /**
     * Null when the extra is missing; the progress dialog receives it as is and checks for null
     * itself.
     */
    private SaleService saleService;

    @Override
    @SingleClick
    public void onClick(View view) {
        // Combines the static join point with this activity and the clicked view, so
        // checkAnnotatedClick can find the view among the join point's arguments and the onClick
        // method in its signature.
        JoinPoint clickJoinPoint = Factory.makeJP(joinPoint, this, this, view);
        checkAnnotatedClick(this, view, clickJoinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) clickJoinPoint);
    }

    /**
     * Static, so it reaches the activity only through the faultAccepted argument; a view id not
     * listed here does nothing.
     */
    private static final void dispatchClick(FaultAcceptedActivity faultAccepted, View view, JoinPoint joinPoint) {
        int id = view.getId();
        switch (id) {
            case R.id.layout_progress:
                // FaultProgressDialog is an inner class and needs an enclosing instance, supplied
                // here with faultAccepted.new.
                FaultProgressDialog dialog = faultAccepted.new FaultProgressDialog(faultAccepted, faultAccepted.saleService);
                dialog.show();
                break;
            case R.id.progress_open_close:
                faultAccepted.toggleProgress();
                break;
            case R.id.other_tips_open_close:
                faultAccepted.toggleOtherTips();
                break;
            // All three image views share openImage, which takes the URL from the tapped view's
            // tag.
            case R.id.image1:
                faultAccepted.openImage(view);
                break;
            case R.id.image2:
                faultAccepted.openImage(view);
                break;
            case R.id.image3:
                faultAccepted.openImage(view);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_fault_accepted);
        initViews();
        setClickListeners();
        loadSaleService();
    }

    private void initViews() {
        otherTipsContainer = findViewById(R.id.other_tips_container);
        progressContainer = findViewById(R.id.progress_info_container);
        faultDeviceName = (TextView) findViewById(R.id.fault_device_name);
        faultPhenomenon = (TextView) findViewById(R.id.fault_phenomenon);
        faultRemark = (TextView) findViewById(R.id.fault_remark);
        image1View = (ImageView) findViewById(R.id.image1);
        image2View = (ImageView) findViewById(R.id.image2);
        image3View = (ImageView) findViewById(R.id.image3);
        otherTipsToggle = (TextView) findViewById(R.id.other_tips_open_close);
        progressToggle = (TextView) findViewById(R.id.progress_open_close);
        orderTime = (TextView) findViewById(R.id.order_time);
        contactMan = (TextView) findViewById(R.id.contact_man);
        contactPhone = (TextView) findViewById(R.id.contact_phone);
        contactAddress = (TextView) findViewById(R.id.contact_address);
        acceptedTime = (TextView) findViewById(R.id.accepted_time);
        submitTime = (TextView) findViewById(R.id.submit_time);
        time1 = (TextView) findViewById(R.id.time1);
        time2 = (TextView) findViewById(R.id.time2);
        info = (TextView) findViewById(R.id.info);
        progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
    }

    private void setClickListeners() {
        progressToggle.setOnClickListener(this);
        otherTipsToggle.setOnClickListener(this);
        image1View.setOnClickListener(this);
        image2View.setOnClickListener(this);
        image3View.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
    }

    private void loadSaleService() {
        saleService = getIntent().getParcelableExtra("saleService");
        if (saleService != null) {
            // With a blank mac the name stored in the record is shown; otherwise DeviceManager
            // looks the name up by that mac.
            faultDeviceName.setText(CommonUtils.isBlank(saleService.mac) ? saleService.deviceName : DeviceManager.getInstance().getDeviceNameById(saleService.mac));
            faultPhenomenon.setText(saleService.fault);
            faultRemark.setText(saleService.description);
            orderTime.setText(CommonUtils.formatDateDot(saleService.time));
            contactMan.setText(saleService.name);
            contactPhone.setText(saleService.phone);
            Region provinceRegion = LocalDataDao.getRegionByAreaCode(this, saleService.province);
            Region cityRegion = LocalDataDao.getRegionByAreaCode(this, saleService.city);
            // An area of 0 means no district, so that part is left out; for example province "P",
            // city "C", area 0 and address "X" give "PC X".
            Region zoneRegion = saleService.area != 0 ? LocalDataDao.getRegionByAreaCode(this, saleService.area) : null;
            contactAddress.setText(provinceRegion.name + cityRegion.name + (zoneRegion != null ? zoneRegion.name : "") + " " + saleService.address);
            acceptedTime.setText(CommonUtils.formatDateTime(saleService.acceptTime));
            submitTime.setText(CommonUtils.formatDateTime(saleService.createTime));
            // The creation time is followed by "提交" in this line.
            time1.setText(CommonUtils.formatDateTime(saleService.createTime) + "提交");
            time2.setText(CommonUtils.formatDateTime(saleService.acceptTime));
            // Summary line: device name, serial code in parentheses, then the fault text.
            info.setText(saleService.deviceName + "(" + saleService.snCode + ")" + saleService.fault);
            showImages(saleService.images);
        }
    }

    /**
     * Uses at most the first three image names, each turned into a URL on a fixed base and stored
     * as the view's tag before loading, so openImage later opens the same URL; an empty list
     * leaves all three views untagged.
     */
    private void showImages(List<String> elements) {
        if (!elements.isEmpty()) {
            int length = elements.size();
            String url = "http://images.example/UploadedFile/" + elements.get(0);
            image1View.setTag(url);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, image1View);
            if (length >= 2) {
                url = "http://images.example/UploadedFile/" + elements.get(1);
                image2View.setTag(url);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, image2View);
            }

            if (length >= 3) {
                url = "http://images.example/UploadedFile/" + elements.get(2);
                image3View.setTag(url);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, image3View);
            }
        }
    }

    /**
     * Flips the section between VISIBLE and GONE and sets the toggle label to the open string when
     * collapsed and to pack_up when expanded; toggleProgress does the same for the progress
     * section.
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

    private void toggleProgress() {
        if (progressContainer.getVisibility() == View.VISIBLE) {
            progressContainer.setVisibility(View.GONE);
            progressToggle.setText(R.string.open);
        } else {
            progressContainer.setVisibility(View.VISIBLE);
            progressToggle.setText(R.string.pack_up);
        }
    }

    private void openImage(View view) {
        String imageUrl = (String) view.getTag();
        // Image slots that got no URL in showImages have no tag, so tapping them starts nothing.
        if (!CommonUtils.isBlank(imageUrl)) {
            Intent intent = new Intent(this, ImageActivity.class);
            intent.putExtra("url", imageUrl);
            startActivity(intent);
        }
    }


    /**
     * Dialog that shows when the record was submitted and when it was accepted.
     */
    public class FaultProgressDialog extends Dialog {

        private TextView acceptedTimeView, submitTimeView;
        private SaleService service;

        public FaultProgressDialog(Context context, SaleService saleService) {
            super(context, R.style.AppDialog);
            service = saleService;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_fault_accepted_progress);
            // The window attributes are changed after setContentView so the dialog spans the full
            // width, is as tall as its content and sits at the bottom of the screen.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(layoutParams);
            getWindow().setGravity(Gravity.BOTTOM);
            acceptedTimeView = (TextView) findViewById(R.id.accepted_time);
            submitTimeView = (TextView) findViewById(R.id.submit_time);
            // With no service record both time views keep whatever text the layout gives them.
            if (service != null) {
                acceptedTimeView.setText(CommonUtils.formatDateTime(service.acceptTime));
                submitTimeView.setText(CommonUtils.formatDateTime(service.createTime));
            }
            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FaultProgressDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Static part describing the execution of onClick, shared by every click; the static
     * initializer sets it at class load, before any onClick can run.
     */
    private static JoinPoint.StaticPart joinPoint = null;

    static {
        createJoinPoints();
    }

    private static void createJoinPoints() {
        Factory factory = new Factory("FaultAcceptedActivity.java", FaultAcceptedActivity.class);
        // The signature names the public onClick method of this class with one View parameter v,
        // so MethodSignature.getMethod in checkAnnotatedClick resolves to the
        // @SingleClick-annotated onClick.
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.pelralia.bolebao.ui.afterSale.FaultAcceptedActivity", "android.view.View", "v", "", "void"), 201);
    }

    // Runs the click only if the clicked view was not tapped again within the @SingleClick interval.
    private static final void checkAnnotatedClick(FaultAcceptedActivity faultAccepted, View view, JoinPoint joinPoint, SingleClickAspect singleClickAspect, ProceedingJoinPoint proceedingJoinPoint) {
        // Takes the first View among the join point's arguments as the view whose repeated taps
        // are timed; with none, the click is dropped.
        View triggerView = null;
        for (Object arg : proceedingJoinPoint.getArgs()) {
            if (arg instanceof View) {
                triggerView = (View) arg;
                break;
            }
        }
        if (triggerView == null)
            return;
        Method method = ((MethodSignature) proceedingJoinPoint.getSignature()).getMethod();
        // Without the annotation on the resolved method nothing is dispatched.
        if (!method.isAnnotationPresent(SingleClick.class))
            return;
        // isFastDoubleClick decides, from the view and the annotation's interval, whether this tap
        // came too soon after the last one; only a tap that did not come too soon reaches
        // dispatchClick.
        if (!ClickUtils.isFastDoubleClick(triggerView, method.getAnnotation(SingleClick.class).interval()))
            dispatchClick(faultAccepted, view, proceedingJoinPoint);
    }
}
