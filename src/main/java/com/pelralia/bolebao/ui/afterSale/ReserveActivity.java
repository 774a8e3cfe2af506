/*
 * Books a device installation (type 1) or a move (type 2). The form is pre-filled from a passed
 * SaleService or from the session's connection info, then edited in place, through EditActivity,
 * through the QR scanner or through the device dialog. onSubmit validates the fields and sends one
 * SaleService through NetworkApi.queryServiceList. Region choices come from the local region
 * provider: a CursorLoader reads the rows whose parentId is 1, and a worker thread then builds
 * city and area name lists that are swapped into shared lists on the main thread, setting
 * regionsLoaded. The two location handlers build their region choosers only after that flag is
 * set, and restart the load otherwise.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.b.a_2;
import cn.qqtheme.framework.b.c;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.data.Region;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.network.data.ServiceInfo;
import com.pelralia.bolebao.network.response.TimestampResponse;
import com.pelralia.bolebao.provider.BolebaoContract;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.server.RegionService;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.ui.EditActivity;
import com.pelralia.bolebao.util.CharSequenceUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.d.aop.SingleClick;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.bolebao.view.SelectDeviceDialog;
import com.pelralia.bolebao.zxing.activity.CaptureActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Also receives the CursorLoader callbacks for REGION_LOADER, so onLoadFinished on this instance
 * feeds the region name lists.
 */
public class ReserveActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    private static final String TAG = LogUtils.makeTag(ReserveActivity.class);

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide which
     * field the returned extras fill.
     */
    private static final int INPUT_MAN = 202;
    private static final int INPUT_PHONE = 203;
    private static final int INPUT_INSTALL_LOCATION = 204;
    private static final int INPUT_INSTALL_ADDRESS = 205;
    private static final int INPUT_DISASSEMBLE_LOCATION = 206;
    private static final int INPUT_DISASSEMBLE_ADDRESS = 207;
    private static final int QR_CODE = 208;

    /**
     * Passed as the int argument of NetworkApi.queryServiceList so the same call carries either an
     * installation or a move request.
     */
    private static final int ADD_INSTALL = 1;
    private static final int ADD_MOVE = 2;

    private int type;  //1：安装 2：移机

    private RelativeLayout titleBar;
    private TextView titleView;
    private String serviceId;
    TextView deviceNameView;
    private TextView deviceTypeView;
    /**
     * deviceName, snCode and reserveTime are all checked in onSubmit before any request is built;
     * reserveTime 0 counts as "not chosen".
     */
    String deviceName;
    ImageView scanImage;
    String snCode;
    EditText snCodeEdit;
    TextView reserveTimeView;
    long reserveTime;
    private EditText contactManEdit;
    private String contactMan;
    private EditText contactPhoneEdit;
    private String contactPhone;
    TextView installLocateView;
    /**
     * Install location parts. In move mode they hold the destination, which submitMove writes to
     * the to* fields of SaleService.
     */
    Region installProvince;
    Region installCity;
    Region installArea;
    private EditText installDetailEdit;
    private String installDetailAddress;
    TextView disassembleLocateView;
    /**
     * Disassemble location parts, used only in move mode. submitMove writes them to the plain
     * province, city, area and address fields.
     */
    Region disassembleProvince;
    Region disassembleCity;
    Region disassembleArea;
    private EditText disassembleDetailEdit;
    private String disassembleDetailAddress;

    /**
     * Called on the main thread after the three name lists have been replaced; the instance set in
     * onCreate only sets regionsLoaded.
     */
    private interface RegionLoadListener {
        void onReady();
    }

    /**
     * Column order matters: the region name is read as cursor column 3 in loadRegionsFromCursor
     * and queryRegionNames.
     */
    private static final String[] PROJECTION = new String[]{
            "_id",
            "parentId",
            "areaCode",
            "name"
    };
    private static final int REGION_LOADER = 0x0f0;
    /**
     * parentId value of the top-level regions; onCreateLoader queries children of regionParentId,
     * so resetting it to this value reloads the first level.
     */
    private static final int REGION_PARENT_ID = 1;
    private static final int REGION_LOAD_STATE_START = 1;
    private int regionParentId = REGION_PARENT_ID;
    /**
     * Only ever assigned REGION_LOAD_STATE_START here; startRegionService starts the service only
     * while it holds that value.
     */
    private int regionLoadState;
    private RegionLoadListener regionsLoadedListener;
    /**
     * Set true by regionsLoadedListener once the lists are filled; the location handlers check it
     * before touching cityNames or areaNames.
     */
    private boolean regionsLoaded = false;
    /**
     * Volatile because the worker thread and the main thread both write it while a list build is
     * in progress.
     */
    private volatile boolean loadingRegions = false;
    /**
     * provinceNames[i] pairs with cityNames[i]; areaNames is one flat list with one entry per
     * city, in province-then-city order, so a city's areas sit at (sum of city counts of earlier
     * provinces) + city index.
     */
    ArrayList<String> provinceNames = new ArrayList<>();
    ArrayList<List<String>> cityNames = new ArrayList<>();
    ArrayList<List<String>> areaNames = new ArrayList<>();
    /**
     * Created on first use and then reused, so later changes to the region lists reach them only
     * through the list callbacks.
     */
    private c installPicker;
    private c disassemblePicker;
    /**
     * Starting positions for both region objects; these fields are shared by the install and
     * disassemble handlers and change only when a matching name is found.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;
    private int areaIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_install_move);
        // Views must be bound before initIntentData, which writes into them.
        initViews();
        initIntentData();
        // initLoader registers this activity for REGION_LOADER; the restart in reloadRegions then
        // runs the query with regionParentId reset to the top level.
        getSupportLoaderManager().initLoader(REGION_LOADER, null, this);
        regionLoadState = REGION_LOAD_STATE_START;
        regionParentId = REGION_PARENT_ID;
        reloadRegions();
        // Assigned here, after the load is requested; the loader delivers its result later on the
        // main thread, and only then does loadRegionsFromCursor post onReady.
        regionsLoadedListener = new RegionLoadListener() {
            @Override
            public void onReady() {
                regionsLoaded = true;
            }
        };
    }

    /**
     * Binds the form views. Each editable text field gets a TextWatcher that copies the text into
     * its backing field, so setText calls elsewhere and user typing both update the value that
     * onSubmit reads.
     */
    private void initViews(){
        titleBar = (RelativeLayout)findViewById(R.id.title_bar);
        titleView = (TextView)findViewById(R.id.title);
        reserveTimeView = (TextView)findViewById(R.id.reserve_time);
        contactManEdit = (EditText)findViewById(R.id.contact_man);
        contactManEdit.addTextChangedListener(new TextWatcher() {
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
        contactPhoneEdit = (EditText)findViewById(R.id.contact_phone);
        contactPhoneEdit.addTextChangedListener(new TextWatcher() {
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
        disassembleLocateView = (TextView)findViewById(R.id.disassemble_locate_area);
        disassembleDetailEdit = (EditText)findViewById(R.id.disassemble_detail_address);
        disassembleDetailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                disassembleDetailAddress = s.toString();
            }
        });
        installLocateView = (TextView)findViewById(R.id.install_locate_area);
        installDetailEdit = (EditText)findViewById(R.id.install_detail_address);
        installDetailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                installDetailAddress = s.toString();
            }
        });
        deviceTypeView = (TextView)findViewById(R.id.device_tv);
        deviceNameView = (TextView)findViewById(R.id.device_name);
        scanImage = (ImageView)findViewById(R.id.scan_img);
        scanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReserveActivity.this, CaptureActivity.class);
                startActivityForResult(intent, QR_CODE);
            }
        });
        // The SN field starts read-only; onSelectFaultDevice makes it editable only when the
        // "other" device entry is chosen.
        snCodeEdit = (EditText)findViewById(R.id.SNcode);
        snCodeEdit.addTextChangedListener(new TextWatcher() {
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
        snCodeEdit.setFocusable(false);
        snCodeEdit.setFocusableInTouchMode(false);
    }

    /**
     * Reads the "saleService" parcel and "type" extras. Any type other than 1, including a missing
     * extra that is not defaulted, is treated here as a move; the disassemble rows are hidden only
     * for type 1.
     */
    private void initIntentData(){
        Intent intent = getIntent();
        SaleService saleService = intent.getParcelableExtra("saleService");
        // Defaults to 1, so a caller that omits "type" gets the installation form.
        type = intent.getIntExtra("type",1);
        if (type == 1){
            titleView.setText(R.string.reserve_install_device);
            findViewById(R.id.disassemble_locate_view).setVisibility(View.GONE);
            findViewById(R.id.disassemble_address_view).setVisibility(View.GONE);
            findViewById(R.id.disassemble_head_view).setVisibility(View.GONE);
            findViewById(R.id.disassemble_line).setVisibility(View.GONE);
            deviceTypeView.setText("装机设备");
            // With an existing service the device and SN are shown from it; without one only the
            // contact phone and address are pre-filled from the profile.
            if (saleService != null){
                deviceNameView.setText(saleService.deviceName);
                snCodeEdit.setText(saleService.snCode);
                fillInstallFromService(saleService);
            }else{
                fillInstallFromProfile();
            }
        }else{
            titleView.setText(R.string.reserve_move_device);
            deviceTypeView.setText("移机设备");
            if (saleService != null){
                deviceNameView.setText(saleService.deviceName);
                snCodeEdit.setText(saleService.snCode);
                fillMoveFromService(saleService);
            }else{
                fillMoveFromProfile();
            }
        }
    }

    /**
     * Pre-fills an installation from the session's connection info. Its salesCount, level and
     * status fields are looked up as region area codes for province, city and area, and its
     * address becomes the detail address.
     */
    private void fillInstallFromProfile(){
        ServiceInfo info = SessionManager.getInstance().getConnectionInfo();
        if (info != null){
            // The session's device id is used as the contact phone; if no connection info exists
            // nothing is pre-filled.
            contactPhone= SessionManager.getInstance().getDeviceId();
            installProvince = LocalDataDao.getRegionByAreaCode(this, info.salesCount);
            installCity = LocalDataDao.getRegionByAreaCode(this, info.level);
            // An area code of 0 means there is no third level, so the area stays null and the
            // label has two parts.
            installArea = info.status != 0 ? LocalDataDao.getRegionByAreaCode(this, info.status) : null;
            installDetailAddress = info.address;
            contactPhoneEdit.setText(contactPhone);
            // The label joins only the parts that were found, e.g. province "A", city "B", no area
            // gives "A-B"; a missing province yields a label starting with "-B".
            installLocateView.setText((installProvince!=null?installProvince.name:"")
                    + (installCity!=null?"-"+installCity.name:"")
                    + (installArea!=null?"-"+installArea.name:""));
            installDetailEdit.setText(installDetailAddress);
        }
    }

    /**
     * Same as fillInstallFromProfile, but copies the profile location into both the destination
     * and the disassemble location, so a move starts with both ends at the profile address.
     */
    private void fillMoveFromProfile(){
        ServiceInfo info = SessionManager.getInstance().getConnectionInfo();
        if (info != null){
            contactPhone= SessionManager.getInstance().getDeviceId();
            installProvince = disassembleProvince = LocalDataDao.getRegionByAreaCode(this, info.salesCount);
            installCity = disassembleCity = LocalDataDao.getRegionByAreaCode(this, info.level);
            installArea = disassembleArea = info.status != 0 ? LocalDataDao.getRegionByAreaCode(this, info.status) : null;
            installDetailAddress = disassembleDetailAddress = info.address;
            contactPhoneEdit.setText(contactPhone);
            installDetailEdit.setText(installDetailAddress);
            disassembleDetailEdit.setText(disassembleDetailAddress);
            installLocateView.setText((installProvince!=null?installProvince.name:"")
                    + (installCity!=null?"-"+installCity.name:"")
                    + (installArea!=null?"-"+installArea.name:""));
            disassembleLocateView.setText((disassembleProvince!=null?disassembleProvince.name:"")
                    + (disassembleCity!=null?"-"+disassembleCity.name:"")
                    + (disassembleArea!=null?"-"+disassembleArea.name:""));
        }
    }

    /**
     * Pre-fills an installation from an existing SaleService; its plain province, city, area and
     * address fields are the installation place, matching what submitInstall sends.
     */
    private void fillInstallFromService(SaleService saleService){
        titleView.setText(R.string.reserve_install_device);
        serviceId = saleService.id;
        deviceName = saleService.deviceName;
        reserveTime = saleService.time;
        contactMan = saleService.name;
        contactPhone = saleService.phone;
        installProvince = LocalDataDao.getRegionByAreaCode(this, saleService.province);
        installCity = LocalDataDao.getRegionByAreaCode(this, saleService.city);
        installArea = saleService.area != 0 ? LocalDataDao.getRegionByAreaCode(this, saleService.area) : null;
        installDetailAddress = saleService.address;
        reserveTimeView.setText(CommonUtils.formatDate(reserveTime));
        contactManEdit.setText(contactMan);
        contactPhoneEdit.setText(contactPhone);
        installLocateView.setText((installProvince!=null?installProvince.name:"")
                + (installCity!=null?"-"+installCity.name:"")
                + (installArea!=null?"-"+installArea.name:""));
        installDetailEdit.setText(installDetailAddress);
    }

    /**
     * Pre-fills a move: the to* fields of the service are the destination and go into the install
     * fields, while the plain fields are the old place and go into the disassemble fields, the
     * inverse of submitMove.
     */
    private void fillMoveFromService(SaleService saleService){
        titleView.setText(R.string.reserve_move_device);
        serviceId = saleService.id;
        deviceName = saleService.deviceName;
        reserveTime = saleService.time;
        contactMan = saleService.name;
        contactPhone = saleService.phone;
        installProvince = LocalDataDao.getRegionByAreaCode(this, saleService.toProvince);
        installCity = LocalDataDao.getRegionByAreaCode(this, saleService.toCity);
        installArea = saleService.toArea != 0 ? LocalDataDao.getRegionByAreaCode(this, saleService.toArea) : null;
        installDetailAddress = saleService.toAddress;
        disassembleProvince = LocalDataDao.getRegionByAreaCode(this, saleService.province);
        disassembleCity = LocalDataDao.getRegionByAreaCode(this, saleService.city);
        disassembleArea = saleService.area != 0 ? LocalDataDao.getRegionByAreaCode(this, saleService.area) : null;
        disassembleDetailAddress = saleService.address;
        reserveTimeView.setText(CommonUtils.formatDate(reserveTime));
        contactManEdit.setText(contactMan);
        contactPhoneEdit.setText(contactPhone);
        installLocateView.setText((installProvince!=null?installProvince.name:"")
                + (installCity!=null?"-"+installCity.name:"")
                + (installArea!=null?"-"+installArea.name:""));
        installDetailEdit.setText(installDetailAddress);
        disassembleLocateView.setText((disassembleProvince!=null?disassembleProvince.name:"")
                + (disassembleCity!=null?"-"+disassembleCity.name:"")
                + (disassembleArea!=null?"-"+disassembleArea.name:""));
        disassembleDetailEdit.setText(disassembleDetailAddress);
    }

    /**
     * Validates in a fixed order and shows one dialog for the first missing value, so the user
     * fixes fields one at a time; the disassemble checks run only when type is 2.
     */
    @SingleClick
    public void onSubmit(View view){
        // deviceName is set from a passed service or from the device dialog; typing in the SN
        // field does not set it.
        if (CommonUtils.isBlank(deviceName)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.device_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        if (CommonUtils.isBlank(snCode)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.fault_sncode_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        // reserveTime stays 0 until a date is picked or a service supplies one.
        if (reserveTime == 0){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.order_time_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        if (CommonUtils.isBlank(contactMan)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.contact_man_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        if (CommonUtils.isBlank(contactPhone)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.contact_phone_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        // The province and city are checked here, as submitInstall and submitMove read
        // installCity.areaCode as well.
        if (installProvince == null || installCity == null){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.device_install_area_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        if (CommonUtils.isBlank(installDetailAddress)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.device_install_address_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        if (type == 2 && (disassembleProvince == null || disassembleCity == null)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.device_disassemble_area_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        if (type == 2 && CommonUtils.isBlank(disassembleDetailAddress)){
            new IOSDialog(this).init()
                    .setMsg(getResources().getString(R.string.device_disassemble_address_hint))
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        // type 1 submits an installation; every other value goes to submitMove.
        if (type == 1){
            submitInstall();
        }else{  //移机
            submitMove();
        }
    }

    /**
     * Copies the validated form into a new SaleService. installProvince and installCity are not
     * null here because onSubmit checked them; the area is optional and left unset when null.
     */
    private void submitInstall(){
        SaleService s = new SaleService();
        s.id = serviceId;
        s.deviceName = deviceName;
        s.snCode = snCode;
        s.time = reserveTime;
        s.name = contactMan;
        s.phone = contactPhone;
        s.province = installProvince.areaCode;
        s.city = installCity.areaCode;
        if (installArea!= null){
            s.area = installArea.areaCode;
        }
        s.address = installDetailAddress;
        // On a result the success dialog is shown and confirming it leaves the screen through
        // onBackPressed; no other outcome is handled in this callback.
        NetworkApi.queryServiceList(this, TAG,ADD_INSTALL,s, new NetworkApi.ResultCallback<TimestampResponse>() {
            @Override
            public void onResult(TimestampResponse result) {
                new IOSDialog(ReserveActivity.this).init()
                        .setTitle(getResources().getString(R.string.submit_success))
                        .setMsg(getResources().getString(R.string.submit_success_msg))
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        }).show();
            }
        });
    }

    /**
     * Builds a move request: the install fields go into the to* destination fields and the
     * disassemble fields into the plain fields. onSubmit has already checked that both provinces
     * and cities are non-null for type 2.
     */
    private void submitMove(){
        SaleService s = new SaleService();
        s.id = serviceId;
        s.deviceName = deviceName;
        s.snCode = snCode;
        s.time = reserveTime;
        s.name = contactMan;
        s.phone = contactPhone;
        s.toProvince = installProvince.areaCode;
        s.toCity = installCity.areaCode;
        if (installArea!= null){
            s.toArea = installArea.areaCode;
        }
        s.toAddress = installDetailAddress;
        s.province = disassembleProvince.areaCode;
        s.city = disassembleCity.areaCode;
        if (disassembleArea!= null){
            s.area = disassembleArea.areaCode;
        }
        s.address = disassembleDetailAddress;
        NetworkApi.queryServiceList(this, TAG,ADD_MOVE,s, new NetworkApi.ResultCallback<TimestampResponse>() {
            @Override
            public void onResult(TimestampResponse result) {
                new IOSDialog(ReserveActivity.this).init()
                        .setTitle(getResources().getString(R.string.submit_success))
                        .setMsg(getResources().getString(R.string.submit_success_msg))
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        }).show();
            }
        });
    }

    /**
     * Opens a date chooser whose earliest day depends on the current hour and stores the picked
     * day as milliseconds in reserveTime.
     */
    @SingleClick
    public void onSelectReserveTime(View view){
        a_2 picker = new a_2(this);
        picker.c(10,0);
        picker.b(getResources().getColor(R.color.colorBlue));
        picker.c(getResources().getColor(R.color.colorBlue));
        picker.g(getResources().getColor(R.color.colorBlue));
        picker.h(getResources().getColor(R.color.colorBlue));
        picker.d(false);
        picker.c(true);
        picker.f(cn.qqtheme.framework.d.a_2.a(this, 10.0F));
        Calendar calendar = Calendar.getInstance();
        // Example: at 11:59 the earliest day is tomorrow; at 12:00 or later the earliest day is
        // the day after tomorrow.
        Date date = new Date(System.currentTimeMillis());
        calendar.setTime(date);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        // from noon on, the earliest bookable day is the day after tomorrow
        if (currentHour >= 12){
            calendar.add(Calendar.DATE, 2);
        }else {
            calendar.add(Calendar.DATE, 1);
        }
        // Calendar.MONTH is zero-based, so one is added to pass a 1-based month.
        picker.c(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DATE));

        picker.a(false);
        picker.a(new a_2.d() {
            @Override
            public void a(String year, String month, String day) {
                try {
                    // The pattern has no time part and uses the default time zone, so reserveTime
                    // becomes local midnight of the picked day.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String dateString = year+"-"+month+"-"+day;
                    Date picked = sdf.parse(dateString);
                    reserveTime = picked.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The label is set even when parsing fails, in which case reserveTime keeps its
                // earlier value.
                reserveTimeView.setText(year+"-"+month+"-"+day);
            }
        });
        picker.a(new a_2.c() {
            @Override
            public void a(int wheel, String time) {

            }

            @Override
            public void b(int wheel, String time) {

            }

            @Override
            public void c(int wheel, String time) {

            }
        });
        picker.m();
    }

    /**
     * Opens EditActivity with the current contact name, if any; the typed value returns under
     * "result" with request code INPUT_MAN.
     */
    public void onInputContactMan(View view){
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("title", getString(R.string.contact_man));
        intent.putExtra("hint", getString(R.string.contact_man_hint));
        if (!CommonUtils.isBlank(contactMan)){
            intent.putExtra("text", contactMan);
        }
        startActivityForResult(intent, INPUT_MAN);
    }

    /**
     * Opens EditActivity in "phone" mode; unlike the name field, the current phone is not passed
     * in as initial text.
     */
    public void onInputContactPhone(View view){
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("title", getString(R.string.contact_phone));
        intent.putExtra("hint", getString(R.string.contact_phone_hint));
        intent.putExtra("type", "phone");
        startActivityForResult(intent, INPUT_PHONE);
    }

    /**
     * Shows the disassemble location chooser once the region lists are ready; otherwise restarts
     * the region load and tells the user to wait.
     */
    @SingleClick
    public void onDisassembleLocation(View v){
        if (regionsLoaded){
            if (disassemblePicker == null){
                // The callbacks read the shared name lists on each call, so they reflect the lists
                // swapped in by the latest load.
                disassemblePicker = new c<>(this, new c.a_2() {
                    @Override
                    @NonNull
                    public List<String> a() {
                        return provinceNames;
                    }

                    @Override
                    @NonNull
                    public List<String> a(int firstIndex) {
                        return cityNames.get(firstIndex);
                    }

                    @Override
                    @Nullable
                    public List<String> a(int firstIndex, int secondIndex) {
                        //获取的是Area省市列表
                        int index = 0;
                        // Finds the flat area list for this city. Example: cities per province [3,
                        // 2], firstIndex 1, secondIndex 1 gives index 3 + 1 = 4.
                        for (int i = 0; i < firstIndex; i++) {
                            index = index + cityNames.get(i).size();
                        }
                        List<String> thirdList = areaNames.get(index + secondIndex);
                        // A city with no areas gets a single empty entry, which the selection
                        // callback turns back into a null area.
                        if (thirdList.size() == 0) {
                            thirdList.add("");
                        }
                        return thirdList;
                    }

                    @Override
                    public boolean c() {
                        return false;
                    }
                });
                disassemblePicker.b(getResources().getColor(R.color.colorBlue));
                disassemblePicker.c(getResources().getColor(R.color.colorBlue));
                disassemblePicker.g(getResources().getColor(R.color.colorBlue));
                disassemblePicker.h(getResources().getColor(R.color.colorBlue));
                disassemblePicker.b(true);
                disassemblePicker.c(true);
                // Positions the chooser on the current disassemble location by matching names;
                // without both province and city the shared index fields are left as they are.
                if (disassembleProvince != null && disassembleCity != null) {
                    for (int i = 0; i < provinceNames.size(); i++) {
                        if (disassembleProvince.name.equals(provinceNames.get(i))) {
                            provinceIndex = i;
                        }
                    }
                    // cityIndex is searched within the province found above; if the province name
                    // does not match, provinceIndex keeps its earlier value.
                    for (int i = 0; i < cityNames.get(provinceIndex).size(); i++) {
                        if (disassembleCity.name.equals(cityNames.get(provinceIndex).get(i))) {
                            cityIndex = i;
                        }
                    }
                    // Uses the same flat-index sum as the list callback to find the area list of
                    // the selected city.
                    if (disassembleArea != null) {
                        int index = 0;
                        for (int i = 0; i < provinceIndex; i++) {
                            index = index + cityNames.get(i).size();
                        }
                        List<String> thirdList = areaNames.get(index + cityIndex);
                        for (int i = 0; i < thirdList.size(); i++) {
                            if (disassembleArea.name.equals(thirdList.get(i))) {
                                areaIndex = i;
                            }
                        }
                    }
                }
                disassemblePicker.a(provinceIndex, cityIndex, areaIndex);
                disassemblePicker.c(10,0);
                disassemblePicker.a(new c.d() {
                    @Override
                    public void a(String first, String second, String third) {
                        disassembleProvince = LocalDataDao.getRegionByName(ReserveActivity.this, first);
                        disassembleCity = LocalDataDao.getSmallestRegionByName(ReserveActivity.this, second);
                        // An empty third value comes from the placeholder added for cities without
                        // areas, so the area is cleared and the label has two parts.
                        if (CharSequenceUtils.isEmpty(third)) {
                            disassembleArea = null;
                            disassembleLocateView.setText(first + "-" + second);
                        } else {
                            disassembleArea = LocalDataDao.getRegionByNameAndParent(ReserveActivity.this, third, disassembleCity.areaCode);
                            disassembleLocateView.setText(first + "-" + second + "-" + third);
                        }
                    }
                });
            }
            // Shown only when l() returns false, so a second tap while it is showing does not show
            // it again.
            if (disassemblePicker != null && !disassemblePicker.l()) {
                disassemblePicker.m();
            }
        }else{
            //重新加载
            regionLoadState = REGION_LOAD_STATE_START;
            // Both values are reset so onCreateLoader queries the top level again and an empty
            // result can start RegionService.
            regionParentId = REGION_PARENT_ID;
            reloadRegions();
            new IOSDialog(this).init().setMsg("地区正在加载中，请稍等").setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    /**
     * Opens EditActivity with the current disassemble address; the result arrives under
     * INPUT_DISASSEMBLE_ADDRESS.
     */
    public void onDisassembleAddress(View v){
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("title", getString(R.string.detail_address));
        intent.putExtra("hint", getString(R.string.detail_address_hint));
        if (!CommonUtils.isBlank(disassembleDetailAddress)){
            intent.putExtra("text", disassembleDetailAddress);
        }
        startActivityForResult(intent, INPUT_DISASSEMBLE_ADDRESS);
    }

    /**
     * Same flow as onDisassembleLocation, but reads and writes the install location fields and
     * installLocateView.
     */
    @SingleClick
    public void onInstallLocation(View v){
        if (regionsLoaded){
            if (installPicker == null){
                installPicker = new c<>(this, new c.a_2() {
                    @Override
                    @NonNull
                    public List<String> a() {
                        return provinceNames;
                    }

                    @Override
                    @NonNull
                    public List<String> a(int firstIndex) {
                        return cityNames.get(firstIndex);
                    }

                    @Override
                    @Nullable
                    public List<String> a(int firstIndex, int secondIndex) {
                        //获取的是Area省市列表
                        int index = 0;
                        // Sums the city counts of earlier provinces to reach this city's area
                        // list, as in the disassemble chooser.
                        for (int i = 0; i < firstIndex; i++) {
                            index = index + cityNames.get(i).size();
                        }
                        List<String> thirdList = areaNames.get(index + secondIndex);
                        if (thirdList.size() == 0) {
                            thirdList.add("");
                        }
                        return thirdList;
                    }

                    @Override
                    public boolean c() {
                        return false;
                    }
                });
                installPicker.b(getResources().getColor(R.color.colorBlue));
                installPicker.c(getResources().getColor(R.color.colorBlue));
                installPicker.g(getResources().getColor(R.color.colorBlue));
                installPicker.h(getResources().getColor(R.color.colorBlue));
                installPicker.b(true);
                installPicker.c(true);
                // Positions the chooser on the current install location; the index fields are
                // shared with the disassemble chooser.
                if (installProvince != null && installCity != null) {
                    for (int i = 0; i < provinceNames.size(); i++) {
                        if (installProvince.name.equals(provinceNames.get(i))) {
                            provinceIndex = i;
                        }
                    }
                    for (int i = 0; i < cityNames.get(provinceIndex).size(); i++) {
                        if (installCity.name.equals(cityNames.get(provinceIndex).get(i))) {
                            cityIndex = i;
                        }
                    }
                    if (installArea != null) {
                        int index = 0;
                        for (int i = 0; i < provinceIndex; i++) {
                            index = index + cityNames.get(i).size();
                        }
                        List<String> thirdList = areaNames.get(index + cityIndex);
                        for (int i = 0; i < thirdList.size(); i++) {
                            if (installArea.name.equals(thirdList.get(i))) {
                                areaIndex = i;
                            }
                        }
                    }
                }
                installPicker.a(provinceIndex, cityIndex, areaIndex);
                installPicker.c(10,0);
                installPicker.a(new c.d() {
                    @Override
                    public void a(String first, String second, String third) {
                        installProvince = LocalDataDao.getRegionByName(ReserveActivity.this, first);
                        installCity = LocalDataDao.getSmallestRegionByName(ReserveActivity.this, second);
                        if (CharSequenceUtils.isEmpty(third)) {
                            installArea = null;
                            installLocateView.setText(first + "-" + second);
                        } else {
                            installArea = LocalDataDao.getRegionByNameAndParent(ReserveActivity.this, third, installCity.areaCode);
                            installLocateView.setText(first + "-" + second + "-" + third);
                        }
                    }
                });
            }
            // Skipped while l() is true, so repeated taps reuse the existing object.
            if (installPicker != null && !installPicker.l()) {
                installPicker.m();
            }
        }else{
            //重新加载
            regionLoadState = REGION_LOAD_STATE_START;
            regionParentId = REGION_PARENT_ID;
            reloadRegions();
            new IOSDialog(this).init().setMsg("地区正在加载中，请稍等").setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    /**
     * Opens EditActivity with the current install detail address; the result arrives under
     * INPUT_INSTALL_ADDRESS.
     */
    @SingleClick
    public void onInstallAddress(View v){
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("title", getString(R.string.detail_address));
        intent.putExtra("hint", getString(R.string.detail_address_hint));
        if (!CommonUtils.isBlank(installDetailAddress)){
            intent.putExtra("text", installDetailAddress);
        }
        startActivityForResult(intent, INPUT_INSTALL_ADDRESS);
    }

    /**
     * A listed device fills the name and SN and locks the SN field; "other" sets the name to "其他",
     * clears the SN and lets the user type or scan it.
     */
    @SingleClick
    public void onSelectFaultDevice(View view){
        SelectDeviceDialog dialog = new SelectDeviceDialog(ReserveActivity.this);
        dialog.setOnSelectDeviceListener(new SelectDeviceDialog.OnSelectDeviceListener() {
            @Override
            public void onChoose(String deviceType, String snCode, String order) {
                ReserveActivity.this.deviceName = deviceType;
                ReserveActivity.this.snCode = snCode;
                deviceNameView.setText(deviceType);
                snCodeEdit.setText(snCode);
                // The SN came from the chosen device, so editing and scanning are turned off.
                snCodeEdit.setFocusable(false);
                snCodeEdit.setFocusableInTouchMode(false);
                scanImage.setVisibility(View.GONE);
            }

            @Override
            public void onOther() {
                ReserveActivity.this.deviceName = "其他";
                deviceNameView.setText("其他");
                snCodeEdit.setFocusableInTouchMode(true);
                snCodeEdit.setFocusable(true);
                // The SN is cleared after focus moves to the field, so the user starts from an
                // empty code.
                snCodeEdit.requestFocus();
                snCodeEdit.setText("");
                scanImage.setVisibility(View.VISIBLE);
            }
        });
        dialog.show();
    }

    /**
     * Only RESULT_OK with a non-null Intent is handled; each case stores the returned value in its
     * field and shows it in the matching view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode== Activity.RESULT_OK && data != null){
            switch (requestCode){
                case INPUT_MAN:
                    contactMan = data.getStringExtra("result");
                    contactManEdit.setText(contactMan);
                    break;
                case INPUT_PHONE:
                    contactPhone = data.getStringExtra("result");
                    contactPhoneEdit.setText(contactPhone);
                    break;
                case INPUT_INSTALL_ADDRESS:
                    installDetailAddress = data.getStringExtra("result");
                    installDetailEdit.setText(installDetailAddress);
                    break;
                // Expects "province" and "city" parcels; the label reads both names, and only the
                // area may be absent.
                case INPUT_INSTALL_LOCATION:
                    installProvince = data.getParcelableExtra("province");
                    installCity = data.getParcelableExtra("city");
                    installArea = data.getParcelableExtra("area");
                    installLocateView.setText(installProvince.name+"-"
                            +installCity.name+(installArea!=null?"-"+installArea.name:""));
                    break;
                case INPUT_DISASSEMBLE_ADDRESS:
                    disassembleDetailAddress = data.getStringExtra("result");
                    disassembleDetailEdit.setText(disassembleDetailAddress);
                    break;
                case INPUT_DISASSEMBLE_LOCATION:
                    disassembleProvince = data.getParcelableExtra("province");
                    disassembleCity = data.getParcelableExtra("city");
                    disassembleArea = data.getParcelableExtra("area");
                    disassembleLocateView.setText(disassembleProvince.name+"-"
                            +disassembleCity.name+(disassembleArea!=null?"-"+disassembleArea.name:""));
                    break;
                // The scanned text becomes the SN code; deviceName is not changed here.
                case QR_CODE:
                    String sn = data.getStringExtra("result");
                    snCodeEdit.setText(sn);
                    snCode = sn;
                    break;
            }
        }
    }

    /**
     * Posts to the main looper, so the worker thread in loadRegionsFromCursor can call it and
     * startService still runs on the main thread.
     */
    private void startRegionService() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (regionLoadState == REGION_LOAD_STATE_START) {
                    startService(new Intent(ReserveActivity.this, RegionService.class));
                }
            }
        });
    }

    /**
     * Restarting, not just init, makes the loader run onCreateLoader again with the current
     * regionParentId.
     */
    private void reloadRegions() {
        getSupportLoaderManager().restartLoader(REGION_LOADER, null, this);
    }

    /**
     * Queries the rows whose parentId equals regionParentId; with the default 1 these are the
     * top-level names that loadRegionsFromCursor lists.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = BolebaoContract.RegionColumns.CONTENT_URI;
        String[] projection = PROJECTION;
        String selection = "parentId = ? ";
        String[] selectionArgs = new String[]{String.valueOf(regionParentId)};
        String sortOrder = null;
        return new CursorLoader(this, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadRegionsFromCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Builds three lists: top-level names from the cursor, then on a worker thread a city list per
     * province and an area list per city. The lists must stay in matching order, because the
     * pickers index all three with the same province and city positions.
     */
    public void loadRegionsFromCursor(Loader<Cursor> loader, final Cursor cursor) {
        // The flag, set before the thread starts, stops a second build from starting while one is
        // running. The lists are built apart and swapped in on the main thread.
        if (!loadingRegions) {
            loadingRegions = true;
            // The loader closes this cursor when it delivers the next one, so it is read here,
            // before the worker starts.
            final int count = cursor.getCount();
            // Starts as a copy of the current names and is replaced only if the cursor has rows.
            final ArrayList<String> newProvinceNames = new ArrayList<>(provinceNames);
            // The name is read as column 3, which is "name" in PROJECTION.
            if (cursor != null && cursor.moveToFirst()) {
                newProvinceNames.clear();
                newProvinceNames.add(cursor.getString(3));
                while (cursor.moveToNext()) {
                    newProvinceNames.add(cursor.getString(3));
                }
            }
            // The nested lookups run on a separate thread: one provider query per province and one
            // per city.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // An empty top level starts RegionService and clears the flag, so the next
                    // delivered cursor can start a new build; regionsLoaded stays false.
                    if (count == 0) {
                        startRegionService();
                        loadingRegions = false;
                        return;
                    }
                    final ArrayList<List<String>> newCityNames = new ArrayList<>();
                    final ArrayList<List<String>> newAreaNames = new ArrayList<>();
                    for (int i = 0; i < newProvinceNames.size(); i++) {
                        // Each child query uses the parent's areaCode as the parentId value, so
                        // cities are the rows whose parentId is the province's area code.
                        Region region = LocalDataDao.getRegionByName(ReserveActivity.this, newProvinceNames.get(i));
                        List<String> cityList = queryRegionNames(ReserveActivity.this, region.areaCode);
                        newCityNames.add(cityList);
                        for (int j = 0; j < cityList.size(); j++) {
                            // Areas are appended city by city into one flat list, which is the
                            // order the chooser callbacks rely on.
                            Region regionArea = LocalDataDao.getSmallestRegionByName(ReserveActivity.this, cityList.get(j));
                            List<String> areaList = queryRegionNames(ReserveActivity.this, regionArea.areaCode);
                            newAreaNames.add(areaList);
                        }
                    }
                    // The shared lists are replaced on the main thread, the same thread that runs
                    // the chooser callbacks, and regionsLoaded is set before the flag is cleared.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            provinceNames.clear();
                            provinceNames.addAll(newProvinceNames);
                            cityNames.clear();
                            cityNames.addAll(newCityNames);
                            areaNames.clear();
                            areaNames.addAll(newAreaNames);
                            regionsLoadedListener.onReady();
                            loadingRegions = false;
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Runs a synchronous provider query on the calling thread and returns the "name" column of
     * every child of parentId, in provider order; it returns an empty list when there are no rows,
     * and the cursor is closed in the finally block.
     */
    public static List<String> queryRegionNames(Context context, int parentId){
        Uri uri = BolebaoContract.RegionColumns.CONTENT_URI;
        String[] projection = PROJECTION;
        String selection = "parentId = ? ";
        String[] selectionArgs = new String[]{String.valueOf(parentId)};
        String sortOrder = null;
        List<String> regionList = new ArrayList<>();
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    regionList.add(cursor.getString(3));
                    while (cursor.moveToNext()) {
                        regionList.add(cursor.getString(3));
                    }
                }
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return regionList;
    }
}
