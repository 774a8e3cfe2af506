/*
 * Runs a form for filing or viewing a fault-repair order, then submits it and checks the
 * appointment day the server returns. Fields start from a sale-service extra or from the session's
 * account info. Pickers, sub-activities and text watchers keep the fields in sync with what is
 * shown. Photo slots fill in order, and each photo is compressed, shown, named in photoPaths and
 * uploaded. Region names load in stages: a loader reads the top-level rows, a worker thread
 * queries their children through the content resolver, and the main thread swaps in the new lists
 * before the location picker can open.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.b.c;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.data.Region;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.network.data.ServiceInfo;
import com.pelralia.bolebao.network.request.ImageUploadRequest;
import com.pelralia.bolebao.network.response.BaseResponse;
import com.pelralia.bolebao.network.response.TimestampResponse;
import com.pelralia.bolebao.provider.BolebaoContract;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.server.RegionService;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.ui.EditActivity;
import com.pelralia.bolebao.ui.PictureActivity;
import com.pelralia.bolebao.ui.picture.SelectPictureActivity;
import com.pelralia.bolebao.util.CharSequenceUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.ImageUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.d.aop.SingleClick;
import com.pelralia.bolebao.view.AddPhotoDialog;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.bolebao.view.LoadingDialog;
import com.pelralia.bolebao.view.SelectDeviceDialog;
import com.pelralia.bolebao.zxing.activity.CaptureActivity;
import com.pelralia.volley.VolleyCallbacks;
import com.pelralia.volley.VolleyPlus;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FaultRepairActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, AddPhotoDialog.OnAddPhotoListener{

    private static final String TAG = LogUtils.makeTag(FaultRepairActivity.class);
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Each must be
     * distinct, or a result would go to the wrong handler.
     */
    private static final int DEVICE_REQUEST_CODE = 401;
    private static final int PHENOMENON_REQUEST_CODE = 402;
    private static final int CAMERA_REQUEST_CODE = 403;
    private static final int GALLERY_REQUEST_CODE = 404;
    private static final int REMARK_REQUEST_CODE = 406;
    private static final int CONTACT_MAN_REQUEST_CODE = 407;
    private static final int CONTACT_PHONE_REQUEST_CODE = 408;
    private static final int REGION_REQUEST_CODE = 409;
    private static final int ADDRESS_REQUEST_CODE = 410;
    private static final int PICTURE_REQUEST_CODE_1 = 411;
    private static final int PICTURE_REQUEST_CODE_2 = 412;
    private static final int PICTURE_REQUEST_CODE_3 = 413;
    private static final int CAPTURE_REQUEST_CODE = 414;
    /**
     * Set from the sale service, the device dialog or a device result. It is the empty string once
     * the user picks the "other" device entry.
     */
    String deviceId;
    String deviceName;
    /**
     * Kept equal to snCodeView's text by its watcher. It is also written directly by the device
     * dialog and the scanner result.
     */
    String snCode;
    private String faultPhenomenon;
    private String faultRemark;
    /**
     * Appointment day in epoch milliseconds. The date picker sets it to local midnight of the
     * chosen day, and submitRepair sends it and compares it with the server's timestamp.
     */
    long orderTime;
    private String contactMan;
    private String contactPhone;
    private String detailAddress;
    private View titleBar;
    private TextView titleView;
    TextView faultDeviceView;
    private TextView faultPhenomenonView;
    private EditText faultRemarkView;
    TextView orderTimeView;
    private EditText contactManView;
    private EditText contactPhoneView;
    TextView locateAreaView;
    private EditText detailAddressView;
    private ImageView uploadView1;
    private ImageView uploadView2;
    private ImageView uploadView3;
    private ImageView deleteView1;
    private ImageView deleteView2;
    private ImageView deleteView3;
    private TextView tipView1;
    private TextView tipView2;
    private TextView tipView3;
    ImageView scanImageView;
    ImageView scanTipImageView;
    /**
     * Records which of the three slots gets the next camera or gallery result, so it must be set
     * before showPhotoDialog opens the chooser.
     */
    private ImageView targetImageView;//点击空白图片的控件
    private File photoFile;
    private String saleServiceId;
    /**
     * The chosen location. onSubmit needs province and city, and area is optional and stays null
     * when a city has no sub-areas.
     */
    Region province;
    Region city;
    Region area;
    EditText snCodeView;
    /**
     * Parent id that onCreateLoader reads when it builds its selection, so it must be set before
     * restartRegionLoader is called. A value of 1 selects the top-level (province) rows.
     */
    private int parentAreaId = 1;
    /**
     * Gate read by startRegionService: the region service is started only while this is 1.
     */
    private int regionLoadState;
    /**
     * Location picker, built once on the first open after the regions load and then reused.
     */
    private c regionPicker;
    /**
     * provinceNames and cityNames are parallel: cityNames.get(p) holds the cities of province p.
     * areaNames is flat, one list per city in province-then-city order, so the areas of city c in
     * province p sit at the sum of earlier provinces' city counts plus c.
     */
    ArrayList<String> provinceNames = new ArrayList<String>();
    ArrayList<List<String>> cityNames = new ArrayList<List<String>>();
    ArrayList<List<String>> areaNames = new ArrayList<List<String>>();
    /**
     * Column order matters, because every cursor reader here fetches the name by position 3 rather
     * than by column name.
     */
    private static final String[] PROJECTION = new String[]{"_id", "parentId", "areaCode", "name"};


    private interface RegionsLoadedListener{
        void onRegionsLoaded();
    }
    /**
     * Called on the main thread once the worker's lists have been swapped in, which sets
     * regionsLoaded.
     */
    private RegionsLoadedListener regionsLoadedListener;
    private boolean regionsLoaded = false;
    /**
     * Volatile because the worker thread clears it in the no-data case while the main thread reads
     * and sets it.
     */
    private volatile boolean loadingRegions = false;

    /**
     * Picker pre-selection indexes, found by name matching when the picker is first built. They
     * stay 0 when nothing matches, which selects the first entry.
     */
    private int selectedProvinceIndex = 0;
    private int selectedCityIndex = 0;
    private int selectedAreaIndex = 0;

    //0-2：三张照片对应的文件名，为空代表未上传或删除
    private String[] photoPaths = new String[3];

    /**
     * Loader callback on the main thread, handing the province cursor to loadRegionsFromCursor.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loadRegionsFromCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Views must exist before loadExtras, because the fill methods write into them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_repair);
        initViews( );
        loadExtras( );

        // Loader id 240 is shared with restartRegionLoader, so the restart below replaces this
        // loader instead of adding a second one.
        getSupportLoaderManager().initLoader(240, null, this);

        //异步加载区域数据
        regionLoadState = 1;
        // Top-level rows are the ones with parentId 1, and onCreateLoader reads this field when
        // the loader is restarted.
        parentAreaId = 1;
        restartRegionLoader();
        // The listener is assigned after the loader restart, but it is only invoked from a
        // main-thread post made by a worker thread, which cannot run before onCreate returns.
        regionsLoadedListener = new RegionsLoadedListener() {
            @Override
            public void onRegionsLoaded() {
                regionsLoaded = true;
            }
        };
    }

    /**
     * Looks up every view, locks the SN field until a device choice makes it editable, and
     * attaches watchers that copy each edit into its backing field.
     */
    private void initViews(){
        titleBar = findViewById(R.id.title_bar);
        titleView = (TextView) findViewById(R.id.title);
        faultDeviceView = (TextView) findViewById(R.id.fault_device);
        faultPhenomenonView = (TextView) findViewById(R.id.fault_phenomenon);
        faultRemarkView = (EditText) findViewById(R.id.fault_remark);
        orderTimeView = (TextView) findViewById(R.id.order_time);
        contactManView = (EditText) findViewById(R.id.contact_man);
        contactPhoneView = (EditText) findViewById(R.id.contact_phone);
        locateAreaView = (TextView) findViewById( R.id.locate_area);
        detailAddressView = (EditText) findViewById(R.id.detail_address);
        scanImageView = (ImageView) findViewById(R.id.scan_img);
        scanTipImageView = (ImageView) findViewById(R.id.scan_img2);
        snCodeView = (EditText) findViewById(R.id.SNcode);
        // The SN field starts read-only, so the SN comes from a chosen device or the scanner until
        // the "other" device entry is picked.
        snCodeView.setFocusable(false);
        snCodeView.setFocusableInTouchMode(false);
        // These watchers also fire on programmatic setText, so each fill method and result handler
        // updates the backing fields too. onSubmit and submitRepair read the fields, not the
        // views.
        faultRemarkView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                faultRemark = s.toString();
            }
        });
        contactManView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contactMan = s.toString();
            }
        });
        contactPhoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contactPhone = s.toString();
            }
        });
        detailAddressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                detailAddress = s.toString();
            }
        });
        snCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                snCode = s.toString();
            }
        });

        uploadView1 = (ImageView) findViewById(R.id.upload_picture1);
        uploadView2 = (ImageView) findViewById(R.id.upload_picture2);
        uploadView3 = (ImageView) findViewById(R.id.upload_picture3);
        deleteView1 = (ImageView) findViewById(R.id.delete_picture1);
        deleteView2 = (ImageView) findViewById(R.id.delete_picture2);
        deleteView3 = (ImageView) findViewById(R.id.delete_picture3);
        tipView1 = (TextView) findViewById(R.id.tv1);
        tipView2 = (TextView) findViewById(R.id.tv2);
        tipView3 = (TextView) findViewById(R.id.tv3);
    }

    /**
     * Chooses one of two fill modes. With a "saleService" extra, every field comes from that
     * order. Without it, only the phone, location and address are prefilled from the session.
     */
    private void loadExtras(){
        SaleService saleService = getIntent().getParcelableExtra("saleService");
        if(saleService != null){ //查看详情的数据填充
            saleServiceId = saleService.id;
            deviceId = saleService.mac;
            deviceName = saleService.deviceName;
            // A non-empty mac replaces the stored device name with DeviceManager's current name
            // for that id.
            if(!CharSequenceUtils.isEmpty(deviceId)){
                deviceName = DeviceManager.getInstance().getDeviceNameById(deviceId);
            }
            snCode = saleService.snCode;
            faultPhenomenon = saleService.fault;
            faultRemark = saleService.description;
            orderTime = saleService.time;
            contactMan = saleService.name;
            contactPhone = saleService.phone;
            province = LocalDataDao.getRegionByAreaCode(this, saleService.province);
            city = LocalDataDao.getRegionByAreaCode(this, saleService.city);
            // An area code of 0 means no sub-area, and area stays null.
            if(saleService.area != 0){
                area = LocalDataDao.getRegionByAreaCode(this, saleService.area);
            }
            detailAddress = saleService.address;
            List<String> photos = saleService.images;
            // Photos are shown first, then copied into photoPaths, at most three. A fourth or
            // later name is neither shown nor submitted.
            showPictures(saleService.images);
            //放到数组中，方便操作
            for(int i=0; i<photos.size() && i<3; i++){
                photoPaths[i] = photos.get(i);
            }
            fillFormFromSaleService();
        }else{  //报单填充，根据当前用户信息填充
            // The account path works only when the session has connection info. Otherwise every
            // field stays empty.
            ServiceInfo serviceInfo = SessionManager.getInstance().getConnectionInfo();
            if (serviceInfo != null){
                // The contact phone is filled from SessionManager.getDeviceId.
                contactPhone = SessionManager.getInstance().getDeviceId();

                // Region codes come from the ServiceInfo fields salesCount, level and status, in
                // that order. A status of 0 leaves area null, like the detail path.
                province = LocalDataDao.getRegionByAreaCode(this,serviceInfo.salesCount);
                city = LocalDataDao.getRegionByAreaCode(this,serviceInfo.level);
                if (serviceInfo.status != 0) {
                    area = LocalDataDao.getRegionByAreaCode(this,serviceInfo.status);
                }

                detailAddress = serviceInfo.address;

                fillFormFromAccount();
            }
        }
    }
    /**
     * Shows up to three stored pictures by their server URL. Each slot's tag holds the URL, so the
     * onAddImage handlers open the viewer instead of the chooser. With 2 names, slots 1 and 2 are
     * filled with delete buttons and slot 3 is shown empty for adding. With 1 name, slot 2 is the
     * empty slot and slot 3 stays hidden. An empty list changes nothing.
     */
    private void showPictures(List<String> pictures){
        if(!pictures.isEmpty()){
            int count = pictures.size();
            String imageUrl = "http://shuiji.bolebao.com/UploadedFile/" + pictures.get(0);
            uploadView1.setTag(imageUrl);
            ImageLoader.getInstance().displayImage(imageUrl, uploadView1);
            deleteView1.setVisibility(View.VISIBLE);
            uploadView2.setVisibility(View.VISIBLE);
            uploadView3.setVisibility(View.INVISIBLE);
            tipView1.setVisibility(View.VISIBLE);
            tipView2.setVisibility(View.VISIBLE);
            tipView3.setVisibility(View.INVISIBLE);
            if(count>=2){
                imageUrl = "http://shuiji.bolebao.com/UploadedFile/" + pictures.get(1);
                uploadView2.setTag(imageUrl);
                ImageLoader.getInstance().displayImage(imageUrl, uploadView2);
                refreshPhotoVisibility(uploadView2);//根据图片列表刷新控件隐藏显示状态
            }
            if(count>=3){
                imageUrl = "http://shuiji.bolebao.com/UploadedFile/" + pictures.get(2);
                uploadView3.setTag(imageUrl);
                ImageLoader.getInstance().displayImage(imageUrl, uploadView3);
                refreshPhotoVisibility(uploadView3);//根据图片列表刷新控件隐藏显示状态
            }
        }
    }

    /**
     * Writes every backing field into its view for the detail mode. The location text joins the
     * non-null parts with "-", so a province and city with no area shows "Province-City".
     */
    private void fillFormFromSaleService() {
        faultDeviceView.setText(!CharSequenceUtils.isEmpty(deviceId)
                ?
                DeviceManager.getInstance().getDeviceNameById(deviceId)
                :
                deviceName
        );

        snCodeView.setText(snCode);
        faultPhenomenonView.setText(faultPhenomenon);
        faultRemarkView.setText(faultRemark);
        orderTimeView.setText(CommonUtils.formatDate(orderTime));
        contactManView.setText(contactMan);
        contactPhoneView.setText(contactPhone);

        locateAreaView.setText(new StringBuilder()
                        .append(province != null ? province.name : "")
                        .append(city != null ? "-"+city.name : "")
                        .append(area != null ? "-"+ area.name : "")
        );

        detailAddressView.setText(detailAddress);
    }
    //根据用户账号信息自动填充
    private void fillFormFromAccount() {
        contactPhoneView.setText(contactPhone);

        locateAreaView.setText(new StringBuilder()
                        .append(province != null ? province.name : "")
                        .append(city != null ? "-"+city.name : "")
                        .append(area != null ? "-"+ area.name : "")
        );

        detailAddressView.setText(detailAddress);
    }

    /**
     * The scanner's text comes back under CAPTURE_REQUEST_CODE and replaces the SN code.
     */
    @SingleClick//标记点击事件，防止频繁点击
    public void onScan(View view){
        startActivityForResult(new Intent(this, CaptureActivity.class), CAPTURE_REQUEST_CODE);
    }

    /**
     * Only shows the scan guide. Nothing is returned.
     */
    @SingleClick
    public void onScanTip(View view){
        startActivity(new Intent(this, ScanGuideActivity.class));
    }

    @SingleClick
    public void onSubmit(View view){
        // Fields are checked in form order, and only the first missing one is reported. For the
        // location, province and city are checked.
        if(CommonUtils.isBlank(deviceName)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.fault_device_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }else if(CommonUtils.isBlank(snCode)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.fault_sncode_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }else if(CommonUtils.isBlank(faultPhenomenon)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.fault_phenomenon_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }else if(CommonUtils.isBlank(contactMan)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.contact_man_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }else if(CommonUtils.isBlank(contactPhone)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.contact_phone_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }else if(province == null || city == null){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.locate_area_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }else if(CommonUtils.isBlank(detailAddress)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.detail_address_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }else{
            // Reached only when every check passed, so submitRepair can dereference province and
            // city. Each warning dialog's button only closes it.
            submitRepair();
        }

    }

    /**
     * Copies the form fields into a new SaleService and sends it. saleServiceId is null when the
     * screen was opened without a "saleService" extra. When area is null, its field is left at its
     * default.
     */
    private void submitRepair(){
        SaleService saleService = new SaleService();
        saleService.id = saleServiceId;
        saleService.mac = deviceId;
        saleService.deviceName = deviceName;
        saleService.snCode = snCode;
        saleService.fault = faultPhenomenon;
        saleService.description = faultRemark;
        saleService.time = orderTime;
        saleService.name = contactMan;
        saleService.phone = contactPhone;
        saleService.province = province.areaCode;
        saleService.city = city.areaCode;
        if(area != null) {
            saleService.area = area.areaCode;
        }
        saleService.address = detailAddress;

        // Blank slots are skipped, so the list is compacted. If slot 2 was deleted while 1 and 3
        // hold names, two names are sent in slot order.
        List<String> photoList = new ArrayList<>();
        for(int i=0; i<3; i++){
            String path = photoPaths[i];
            if(!CommonUtils.isBlank(path)){
                photoList.add(path);
            }
        }
        saleService.imageNames = photoList;

        //提交后校验服务器返回的预约时间
        NetworkApi.queryServiceListRetry(this, TAG, 3, saleService, new NetworkApi.ResultCallback<TimestampResponse>() {
            @Override
            public void onResult(TimestampResponse result) {
                // The server returns the appointment time it recorded. On the same calendar day
                // the plain success dialog appears. Otherwise the message shows the server's date.
                // Either button leaves the screen.
                if(CommonUtils.isSameDay(orderTime, result.timestamp)){
                    new IOSDialog(FaultRepairActivity.this).init().setTitle(getResources().getString(R.string.submit_success))
                            .setMsg(getResources().getString(R.string.submit_success_msg))
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onBackPressed();
                                }
                            }).show();
                }else{
                    new IOSDialog(FaultRepairActivity.this).init()
                            .setMsg(getResources().getString(R.string.actual_fault_time_text, CommonUtils.formatDate(result.timestamp)))
                            .setPositiveButton("好的", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onBackPressed();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * A device picked from the list brings its own SN and locks the SN field. "Other" clears the
     * SN, unlocks the field and shows the scan and scan-guide buttons so it can be typed or
     * scanned.
     */
    @SingleClick
    public void onSelectFaultDevice(View view){
        SelectDeviceDialog dialog = new SelectDeviceDialog(this);
        dialog.setOnSelectDeviceListener(new SelectDeviceDialog.OnSelectDeviceListener() {
            @Override
            public void onOther() {
                // An empty deviceId keeps fillFormFromSaleService-style lookups from replacing
                // this label with a DeviceManager name.
                deviceName = "其他";
                deviceId = "";
                faultDeviceView.setText("其他");
                snCodeView.setFocusableInTouchMode(true);
                snCodeView.setFocusable(true);
                snCodeView.requestFocus();
                snCodeView.setText("");
                snCode = "";
                scanImageView.setVisibility(View.VISIBLE);
                scanTipImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onChoose(String name, String snCode, String deviceId) {
                FaultRepairActivity.this.deviceId = deviceId;
                deviceName = name;
                faultDeviceView.setText(name);
                snCodeView.setText(snCode);
                FaultRepairActivity.this.snCode = snCode;
                snCodeView.setFocusable(false);
                snCodeView.setFocusableInTouchMode(false);
                scanImageView.setVisibility(View.GONE);
                scanTipImageView.setVisibility(View.GONE);
            }
        });
        dialog.show();
    }

    /**
     * Passes the current phenomenon so the chooser can show it. The choice returns under
     * PHENOMENON_REQUEST_CODE.
     */
    @SingleClick
    public void onSelectFaultPhenomenon(View view){
        Intent intent = new Intent(this, FaultPhenomenonActivity.class);
        intent.putExtra("data", faultPhenomenon);
        startActivityForResult(intent, PHENOMENON_REQUEST_CODE);
    }

    /**
     * Opens the shared text editor, prefilled only when a remark exists. The edited text returns
     * under REMARK_REQUEST_CODE.
     */
    public void onInputRemark(View view){
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("title", getString(R.string.remark_info));
        intent.putExtra("hint", getString(R.string.remark_info_hint));
        if(!CommonUtils.isBlank(faultRemark)){
            intent.putExtra("text", faultRemark);
        }
        startActivityForResult(intent, REMARK_REQUEST_CODE);
    }

    @SingleClick
    public void onSelectOrderTime(View view){
        // Date picker whose start date depends on the time of day. The choice becomes both
        // orderTime and the shown text.
        cn.qqtheme.framework.b.a_2 picker = new cn.qqtheme.framework.b.a_2(this);
        picker.d(false);
        picker.b(getResources().getColor(R.color.colorBlue));
        picker.c(getResources().getColor(R.color.colorBlue));
        picker.g(getResources().getColor(R.color.colorBlue));
        picker.h(getResources().getColor(R.color.colorBlue));
        picker.c(true);
        picker.f(cn.qqtheme.framework.d.a_2.a(this, 10F));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        // At 13:00 on the 10th the first date offered is the 12th, and at 09:00 it is the 11th.
        if(calendar.get(Calendar.HOUR_OF_DAY) >= 12){//中午十二点后起始日期再推后一天
            calendar.add(Calendar.DATE, 2);
        }
        else{
            calendar.add(Calendar.DATE, 1);
        }
        // Calendar months are zero-based, and the picker takes them one-based, hence the +1.
        picker.c(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE));
        picker.a(false);
        picker.a(new cn.qqtheme.framework.b.a_2.d() {
            @Override
            public void a(String year, String month, String day) {
                try{
                    // Parsing uses the device's default time zone, so orderTime is local midnight
                    // of the chosen day. If parsing fails, orderTime keeps its previous value, but
                    // the text still changes.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf.parse(year + "-" + month + "-" + day);
                    orderTime = date.getTime();//选择的时间
                }catch(ParseException e){
                    e.printStackTrace();
                }
                orderTimeView.setText(year + "-" + month + "-" + day);
            }
        });
        picker.a(
                new cn.qqtheme.framework.b.a_2.c() {
                    @Override
                    public void a(int i, String s) {}
                    @Override
                    public void b(int i, String s) {}
                    @Override
                    public void c(int i, String s) {}
                }
        );
        picker.m();
    }

    /**
     * Prefills the editor with the current contact name when one exists. The result returns under
     * CONTACT_MAN_REQUEST_CODE.
     */
    public void onInputContactMan(View view){
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("title", getString(R.string.contact_man));
        intent.putExtra("hint", getString(R.string.contact_man_hint));
        if(!CommonUtils.isBlank(contactMan)){
            intent.putExtra("text", contactMan);
        }
        startActivityForResult(intent, CONTACT_MAN_REQUEST_CODE);
    }

    /**
     * The editor is opened with type "phone" and without the current number. Its result returns
     * under CONTACT_PHONE_REQUEST_CODE.
     */
    public void onInputContactPhone(View view){
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("title", getString(R.string.contact_phone));
        intent.putExtra("hint", getString(R.string.contact_phone_hint));
        intent.putExtra("type", "phone");
        startActivityForResult(intent, CONTACT_PHONE_REQUEST_CODE);
    }

    @SingleClick
    public void onSelectLocation(View view){
        // The picker reads provinceNames, cityNames and areaNames directly, so it may only open
        // after the worker's lists have been swapped in.
        if(regionsLoaded){
            if(regionPicker == null){
                c.a_2 dataSource = new c.a_2() {
                    @Override
                    public List<String> a() {
                        return provinceNames;
                    }

                    @Override
                    public List<String> a(int p) {
                        return cityNames.get(p);
                    }

                    @Override
                    public List<String> a(int p, int c) {
                        // Converts (province p, city c) into the flat areaNames index. With
                        // provinces of 3 and 5 cities, p=1 and c=2 gives 3+2 = 5.
                        int position = 0;
                        for(int i=0; i<p; i++){
                            position += cityNames.get(i).size();
                        }
                        List<String> areas = areaNames.get(position + c);
                        // A city without areas gets one "" entry so the third column is never
                        // empty. This changes the stored list itself, so it happens only once per
                        // city.
                        if(areas.size() == 0){
                            //没有区时设空字符串
                            areas.add("");
                        }
                        return areas;
                    }

                    @Override
                    public boolean c() {
                        return false;
                    }
                };
                regionPicker = new c(this, dataSource);
                regionPicker.b(getResources().getColor(R.color.colorBlue));
                regionPicker.c(getResources().getColor(R.color.colorBlue));
                regionPicker.g(getResources().getColor(R.color.colorBlue));
                regionPicker.h(getResources().getColor(R.color.colorBlue));
                regionPicker.b(true);
                regionPicker.c(true);

                // Pre-selects the saved location by name. If two entries share a name, the last
                // match wins, and indexes stay at their previous values where nothing matches.
                if(province != null && city != null){//设置已选地区
                    //循环遍历地区数据
                    for(int i = 0; i< provinceNames.size(); i++){
                        if(province.name.equals(provinceNames.get(i))){
                            selectedProvinceIndex = i;
                        }
                    }
                    // Reads the city list of the province found above, or of index 0 when no
                    // province name matched.
                    for(int i=0; i<cityNames.get(selectedProvinceIndex).size(); i++){
                        if(city.name.equals(cityNames.get(selectedProvinceIndex).get(i))){
                            selectedCityIndex = i;
                        }
                    }
                    // Uses the same flat-index arithmetic as the data source to find the area list
                    // of the selected city.
                    if(area != null){
                        int position = 0;
                        for(int i=0; i<selectedProvinceIndex; i++){
                            position += cityNames.get(i).size();
                        }
                        position += selectedCityIndex;
                        List<String> areas = areaNames.get(position);
                        for(int i=0; i<areas.size(); i++){
                            if(area.name.equals(areas.get(i))){
                                selectedAreaIndex = i;
                            }
                        }
                    }
                }
                // Only the first build sets the initial selection. Later opens reuse the picker
                // and keep its own last position.
                regionPicker.a(selectedProvinceIndex, selectedCityIndex, selectedAreaIndex);
                regionPicker.c(10, 0);
                regionPicker.a(new c.d() {
                    @Override
                    public void a(String province, String city, String area) {
                        // Names from the picker are turned back into Region rows. The city uses
                        // getSmallestRegionByName, the same lookup the worker used to build the
                        // area lists.
                        FaultRepairActivity.this.province = LocalDataDao.getRegionByName(FaultRepairActivity.this, province);
                        FaultRepairActivity.this.city = LocalDataDao.getSmallestRegionByName(FaultRepairActivity.this, city);
                        // The "" filler added for area-less cities comes back empty, which clears
                        // area and drops the third part from the text.
                        if(CharSequenceUtils.isEmpty(area)){
                            FaultRepairActivity.this.area = null;
                            locateAreaView.setText(province + "-" + city);
                        }else{
                            // The area is looked up by name under the chosen city's code, so equal
                            // area names in different cities resolve separately.
                            FaultRepairActivity.this.area = LocalDataDao.getRegionByNameAndParent(FaultRepairActivity.this, area, FaultRepairActivity.this.city.areaCode);
                            locateAreaView.setText(province + "-" + city + "-" + area);
                        }
                    }
                });
            }
            // Skips opening again while the picker is already showing.
            if(regionPicker != null && !regionPicker.l()){
                regionPicker.m();
            }
        }else{
            // Retries the load in case an earlier attempt found no local data. It resets the
            // parent id because onCreateLoader reads it.
            regionLoadState = 1;
            parentAreaId = 1;
            restartRegionLoader();
            //提醒用户，说明为什么加载慢
            new IOSDialog(this).init()
                    .setMsg("地区正在加载中，请稍等")
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
    }

    @SingleClick
    public void onInputDetailAddress(View view){
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("title", getString(R.string.detail_address));
        intent.putExtra("hint", getString(R.string.detail_address_hint));
        if(!CommonUtils.isBlank(detailAddress)){
            intent.putExtra("text", detailAddress);
        }
        startActivityForResult(intent, ADDRESS_REQUEST_CODE);
    }

    /**
     * A blank tag marks an empty slot. Tapping it records the slot as the target and opens the
     * add-photo chooser. A filled slot opens the viewer, which can report a deletion under
     * PICTURE_REQUEST_CODE_1.
     */
    @SingleClick
    public void onAddImage1(View view){
        String imageUrl = (String) view.getTag();
        if(CommonUtils.isBlank(imageUrl)){
            targetImageView = uploadView1;
            showPhotoDialog();
        }else{//已经有图片，弹出图片展示
            Intent intent = new Intent(this, PictureActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("url", imageUrl);
            startActivityForResult(intent, PICTURE_REQUEST_CODE_1);
        }
    }

    @SingleClick
    public void onAddImage2(View view){
        String imageUrl = (String) view.getTag();
        if(CommonUtils.isBlank(imageUrl)){
            targetImageView = uploadView2;
            showPhotoDialog();
        }else{
            Intent intent = new Intent(this, PictureActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("url", imageUrl);
            startActivityForResult(intent, PICTURE_REQUEST_CODE_2);
        }
    }

    @SingleClick
    public void onAddImage3(View view){
        String imageUrl = (String) view.getTag();
        if(CommonUtils.isBlank(imageUrl)){
            targetImageView = uploadView3;
            showPhotoDialog();
        }else{
            Intent intent = new Intent(this, PictureActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("url", imageUrl);
            startActivityForResult(intent, PICTURE_REQUEST_CODE_3);
        }
    }

    /**
     * Clears slot 1's image, tag and name, and hides slot 2's add box and tip. The blank name
     * drops it from the next submit.
     */
    @SingleClick
    public void onDeleteImage1(View view){
        uploadView1.setImageBitmap(null);
        uploadView1.setTag(null);
        deleteView1.setVisibility(View.INVISIBLE);

        photoPaths[0] = "";
        uploadView2.setVisibility(View.INVISIBLE);
        tipView2.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears slot 2 but keeps its box visible as an empty add target, and hides slot 3's box and
     * tip.
     */
    @SingleClick
    public void onDeleteImage2(View view){
        uploadView2.setImageBitmap(null);
        uploadView2.setTag(null);
        deleteView2.setVisibility(View.INVISIBLE);
        uploadView2.setVisibility(View.VISIBLE);
        tipView2.setVisibility(View.VISIBLE);
        uploadView3.setVisibility(View.INVISIBLE);
        tipView3.setVisibility(View.INVISIBLE);
        photoPaths[1] = "";
    }

    /**
     * Slot 3 is the last slot, so clearing it only hides its delete button and keeps its box
     * visible for a new photo.
     */
    @SingleClick
    public void onDeleteImage3(View view){
        uploadView3.setImageBitmap(null);
        uploadView3.setTag(null);
        deleteView3.setVisibility(View.INVISIBLE);
        uploadView3.setVisibility(View.VISIBLE);
        tipView3.setVisibility(View.VISIBLE);

        photoPaths[2] = "";
    }

    /**
     * Filling slot n shows its delete button and reveals slot n+1 as the next add target. Slot 3
     * has no successor.
     */
    private void refreshPhotoVisibility(ImageView target){
        if(target == uploadView1){
            deleteView1.setVisibility(View.VISIBLE);
            uploadView2.setVisibility(View.VISIBLE);
            tipView2.setVisibility(View.VISIBLE);
        }else if(target == uploadView2){
            deleteView2.setVisibility(View.VISIBLE);
            uploadView3.setVisibility(View.VISIBLE);
            tipView3.setVisibility(View.VISIBLE);
        }else if(target == uploadView3){
            deleteView3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a slot view to its photoPaths index. A view that is none of the three slots is ignored.
     */
    private void savePhotoPath(ImageView target, String name){
        if(target == uploadView1) {
            photoPaths[0] = name;
        } else if(target == uploadView2){
            photoPaths[1] = name;
        } else if(target == uploadView3){
            photoPaths[2] = name;
        }
    }

    /**
     * The chooser calls back onTakePhoto or onChoosePhoto on this activity.
     */
    private void showPhotoDialog(){
        AddPhotoDialog dialog = new AddPhotoDialog(this);
        dialog.setOnAddPhotoListener(this);
        dialog.show();
    }

    /**
     * Only RESULT_OK results are handled. A cancelled camera, gallery or editor leaves every field
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case DEVICE_REQUEST_CODE:
                    handleDeviceResult(data);
                    break;
                case PHENOMENON_REQUEST_CODE:
                    handlePhenomenonResult(data);
                    break;
                case CAMERA_REQUEST_CODE:
                    handleCameraResult(data);
                    break;
                case GALLERY_REQUEST_CODE:
                    handleGalleryResult(data);
                    break;
                case REMARK_REQUEST_CODE:
                    handleRemarkResult(data);
                    break;
                case CONTACT_MAN_REQUEST_CODE:
                    handleContactManResult(data);
                    break;
                case CONTACT_PHONE_REQUEST_CODE:
                    handleContactPhoneResult(data);
                    break;
                case REGION_REQUEST_CODE:
                    handleRegionResult(data);
                    break;
                case ADDRESS_REQUEST_CODE:
                    handleAddressResult(data);
                    break;
                case CAPTURE_REQUEST_CODE:
                    // The scanner's "result" text replaces both the SN field and snCode.
                    String result = data.getStringExtra("result");
                    snCodeView.setText(result);
                    snCode = result;
                    break;
                case PICTURE_REQUEST_CODE_1:
                    handlePhoto1Deleted(data);
                    break;
                case PICTURE_REQUEST_CODE_2:
                    handlePhoto2Deleted(data);
                    break;
                case PICTURE_REQUEST_CODE_3:
                    handlePhoto3Deleted(data);
                    break;
            }
        }
    }
    /**
     * Only the id comes back, and the shown name is looked up through DeviceManager.
     */
    private void handleDeviceResult(Intent data){
        if(data != null){
            deviceId = data.getStringExtra("result");
            faultDeviceView.setText(DeviceManager.getInstance().getDeviceNameById(deviceId));
        }
    }
    private void handlePhenomenonResult(Intent data){
        if(data != null){
            faultPhenomenon = data.getStringExtra("result");
            faultPhenomenonView.setText(faultPhenomenon);
        }
    }
    private void handleRemarkResult(Intent data){
        if(data != null){
            faultRemark = data.getStringExtra("result");
            faultRemarkView.setText(faultRemark);
        }
    }
    private void handleContactManResult(Intent data){
        if(data != null){
            contactMan = data.getStringExtra("result");
            contactManView.setText(contactMan);
        }
    }
    private void handleContactPhoneResult(Intent data){
        if(data != null){
            contactPhone = data.getStringExtra("result");
            contactPhoneView.setText(contactPhone);
        }
    }
    /**
     * The region activity returns Region objects for province, city and optional area. The text
     * joins their names with "-" and leaves the area off when it is null.
     */
    private void handleRegionResult(Intent data){
        if(data != null){
            province = data.getParcelableExtra("province");
            city = data.getParcelableExtra("city");
            area = data.getParcelableExtra("area");

            String text = province.name + "-" + city.name;
            if(area != null){
                text += ("-" + area.name);
            }
            locateAreaView.setText(text);
        }
    }
    private void handleAddressResult(Intent data){
        if(data != null){
            detailAddress = data.getStringExtra("result");
            detailAddressView.setText(detailAddress);
        }
    }

    /**
     * Runs when the viewer returns with delete=true. Unlike onDeleteImage1, it leaves the
     * neighbouring slots' visibility unchanged.
     */
    private void handlePhoto1Deleted(Intent data){
        if(data != null){
            boolean delete = data.getBooleanExtra("delete", false);
            if(delete){
                uploadView1.setImageBitmap(null);
                uploadView1.setTag(null);
                deleteView1.setVisibility(View.INVISIBLE);
                photoPaths[0] = "";
            }
        }
    }

    private void handlePhoto2Deleted(Intent data){
        if(data != null){
            boolean delete = data.getBooleanExtra("delete", false);
            if(delete){
                uploadView2.setImageBitmap(null);
                uploadView2.setTag(null);
                deleteView2.setVisibility(View.INVISIBLE);
                photoPaths[1] = "";
            }
        }
    }

    private void handlePhoto3Deleted(Intent data){
        if(data != null){
            boolean delete = data.getBooleanExtra("delete", false);
            if(delete){
                uploadView3.setImageBitmap(null);
                uploadView3.setTag(null);
                deleteView3.setVisibility(View.INVISIBLE);
                photoPaths[2] = "";
            }
        }
    }

    /**
     * The camera writes to photoFile through EXTRA_OUTPUT, so the result intent is not read. The
     * full-size shot is compressed into a new file, and photoFile then points at that copy.
     */
    private void handleCameraResult(Intent data) {
        File compressed = ImageUtils.createImageFile();
        // Bounds of 800 by 600 are passed to the compressor, and the "AndDelete" variant is given
        // the camera's original file.
        ImageUtils.compressImageAndDelete(photoFile, compressed, 800, 600);
        photoFile = compressed;
        String imagePath = photoFile.getPath();
        setPhoto(imagePath, targetImageView);
    }

    /**
     * The picker returns a file path under "select_picture". That file is compressed into a new
     * file with the same 800 by 600 bounds, so the user's gallery file is only read.
     */
    private void handleGalleryResult(Intent data) {
        if(data != null){
            String imagePath = data.getStringExtra("select_picture");
            LogUtils.debug(TAG, "image path: " + imagePath);
            //压缩图片
            File source = new File(imagePath);
            File dest = ImageUtils.createImageFile();
            ImageUtils.compressImage(source, dest, 800, 600);
            imagePath = dest.getPath();
            setPhoto(imagePath, targetImageView);
        }
    }

    /**
     * Shows a photo in its slot, stores its name and starts the upload. The slot's name in
     * photoPaths is the file name, the same name ImageUploadRequest is given, so the submitted
     * name matches the upload.
     */
    private void setPhoto(String imagePath, ImageView target){
        File file = new File(imagePath);
        // A sampled bitmap of about 100 by 100 is enough for the thumbnail and avoids decoding the
        // full image.
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(file, 100, 100);
        target.setImageBitmap(bitmap);//显示图片
        target.setTag("file://" + imagePath);
        refreshPhotoVisibility(target);
        // The name is saved before the upload finishes, and it stays in photoPaths whether the
        // upload succeeds or fails.
        savePhotoPath(target, file.getName());
        uploadPhoto(file);
    }

    /**
     * Uploads one file while a loading dialog is shown. The dialog is dismissed on success or
     * error. Cancelling it cancels the request.
     */
    private void uploadPhoto(final File file){
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        // Tagging with TAG lets onDestroy cancel any upload still pending when the screen closes.
        final Request request = new ImageUploadRequest(file.getName(), file, new VolleyCallbacks.ResponseListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        }).setTag(TAG);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //取消图片上传
                request.cancel();
            }
        });

        VolleyPlus.getInstance().add(request);
    }
    /*打开系统相机*/
    @Override
    public void onTakePhoto(){
        if (Build.VERSION.SDK_INT<23){
            try{
                photoFile = ImageUtils.createImageFile();
            }catch (NullPointerException e){

            }
            Uri photoUri = Uri.fromFile(photoFile);

            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(camera, CAMERA_REQUEST_CODE);
        } else {
            // A result of -1 is PackageManager.PERMISSION_DENIED. If either permission is missing,
            // both are requested with code 100 and the camera is not opened on this call.
            if(ActivityCompat.checkSelfPermission(this,Manifest.permission.CAMERA)==-1
                    ||
                    ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)==-1){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else{
                if (Build.VERSION.SDK_INT<24){
                    try{
                        photoFile = ImageUtils.createImageFile();
                    }catch (NullPointerException e){

                    }
                    Uri photoUri = Uri.fromFile(photoFile);

                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(camera, CAMERA_REQUEST_CODE);
                } else{
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    try{
                        photoFile = ImageUtils.createImageFile();
                    }catch (NullPointerException e){

                    }
                    Uri uri = FileProvider.getUriForFile(this, "com.pelralia.bolebao", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                }
            }
        }
    }

    @Override
    public void onChoosePhoto() {
        // From API 23 without read-storage permission, the permission is requested with code 0 and
        // nothing else happens. The user has to choose again.
        if(Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == -1){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return;
        }
        Intent intent = new Intent(this, SelectPictureActivity.class);
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /**
     * Cancels every request tagged TAG, including pending photo uploads, so no callback reaches a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        VolleyPlus.getInstance().cancelAll(TAG);
        super.onDestroy();
    }

    /**
     * Posts to the main looper because it is called from the worker thread. The service starts
     * only while regionLoadState is 1.
     */
    private void startRegionService() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (regionLoadState == 1) {
                    startService(new Intent(FaultRepairActivity.this, RegionService.class));
                }
            }
        });
    }

    /**
     * Restarting with id 240 discards the old loader, so a new one is built with the current
     * parentAreaId.
     */
    private void restartRegionLoader() {
        getSupportLoaderManager().restartLoader(240, null, this);
    }

    /**
     * Selects the rows whose parentId equals parentAreaId at the moment the loader is built. Later
     * changes to the field have no effect until the next restart.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri regionUri = BolebaoContract.RegionColumns.CONTENT_URI;
        String selection = "parentId = ? ";
        String[] selectionArgs = new String[]{ String.valueOf(parentAreaId) };
        CursorLoader loader = new CursorLoader(this, regionUri, PROJECTION, selection, selectionArgs, null);
        return loader;
    }

    //在子线程中处理数据，以免阻塞主线程
    public void loadRegionsFromCursor(final Loader<Cursor> loader, final Cursor cursor) {

        // Only one parsing thread at a time: if a reload lands while a parse is running, that
        // result is ignored. The flag is set before the new thread starts and cleared on both exit paths.
        if(!loadingRegions) {
            loadingRegions = true;
            // The loader closes this cursor when it delivers the next one, so it is read here,
            // before the worker starts.
            final int count = cursor.getCount();
            // Province names are read from the cursor on the calling thread. Cities and areas are
            // queried on a worker thread, one content-resolver query per province and one per
            // city. An empty cursor starts the region service instead of building lists.
            final ArrayList<String> newProvinceNames = new ArrayList<String>(provinceNames);
            if (cursor != null && cursor.moveToFirst()) {
                newProvinceNames.clear();
                //遍历cursor,获取省
                newProvinceNames.add(cursor.getString(3));
                while (cursor.moveToNext()) {
                    newProvinceNames.add(cursor.getString(3));
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // No local rows means the region table is empty. The service is asked to fetch
                    // it, and the flag is cleared so a later reload can parse again.
                    if (count == 0) {//本地没有地区数据
                        startRegionService();
                        loadingRegions = false;
                        return;
                    }

                    // The new lists are built off to the side, so the picker never sees half-built
                    // data.
                    final ArrayList<List<String>> newCityNames = new ArrayList<List<String>>();
                    final ArrayList<List<String>> newAreaNames = new ArrayList<List<String>>();

                    //根据省名字获取cityNames
                    for (int i = 0; i < newProvinceNames.size(); i++) {
                        // Each province's city list is appended in province order, and each city's
                        // area list right after it. This order is what the flat areaNames index
                        // depends on.
                        Region province = LocalDataDao.getRegionByName(FaultRepairActivity.this, newProvinceNames.get(i));
                        List<String> province_childs = FaultRepairActivity.this.queryChildRegionNames(FaultRepairActivity.this, province.areaCode);
                        newCityNames.add(province_childs);
                        for (int k = 0; k < province_childs.size(); k++) {
                            // The city row is found with getSmallestRegionByName, the same lookup
                            // the picker callback uses for the chosen city, so both resolve to the
                            // same code.
                            Region c = LocalDataDao.getSmallestRegionByName(FaultRepairActivity.this,province_childs.get(k));
                            List<String> areas = FaultRepairActivity.this.queryChildRegionNames(FaultRepairActivity.this, c.areaCode);
                            newAreaNames.add(areas);
                        }
                    }
                    // The lists and regionsLoaded are updated on the main thread. onSelectLocation
                    // opens the picker only after this has run.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The lists are refilled in place rather than replaced, because an
                            // already-built picker's data source holds these same list objects.
                            provinceNames.clear();
                            provinceNames.addAll(newProvinceNames);
                            cityNames.clear();
                            cityNames.addAll(newCityNames);
                            areaNames.clear();
                            areaNames.addAll(newAreaNames);
                            regionsLoadedListener.onRegionsLoaded();
                            loadingRegions = false;
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Returns the names of every region whose parentId equals parentCode, in cursor order, or an
     * empty list when there are none. The cursor is closed in finally, even if a read throws.
     */
    public static List<String> queryChildRegionNames(Context context, int parentCode){
        Uri regionUri = BolebaoContract.RegionColumns.CONTENT_URI;
        String select = "parentId = ? ";
        String[] selection = new String[]{ String.valueOf(parentCode) };
        List<String> childNames = new ArrayList<String>();

        Cursor cursor = null;

        try{
            // Reuses PROJECTION, so index 3 below is the "name" column.
            cursor = context.getContentResolver().query(regionUri,PROJECTION,select,selection,null);
            if(cursor != null && cursor.moveToFirst()){
                if(cursor != null && cursor.moveToFirst()){
                    //遍历cursor,获取子区域
                    childNames.add(cursor.getString(3));
                    while(cursor.moveToNext()){
                        childNames.add(cursor.getString(3));
                    }

                }
            }
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        // A fresh mutable list is returned, so callers such as the picker's data source may add to
        // it.
        return childNames;
    }
}
