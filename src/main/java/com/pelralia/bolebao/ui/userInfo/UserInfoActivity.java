/*
 * Edits the signed-in user's profile. It takes the session's ServiceInfo, shows its fields, lets
 * each field be changed through dialogs, pickers or child activities, and sends the result with
 * NetworkApi.updateProfile on save. In this screen several ServiceInfo fields hold profile data:
 * name holds the sex code, rating the person count, updateTime the birthday in millis, salesCount,
 * level and status the province, city and area codes, and phone the photo file name. Region names
 * for the three-level picker come from a content-provider table: a CursorLoader loads the top
 * level, then a worker thread loads cities and areas, and regionsReady gates every use of them.
 * Photos are compressed, shown and uploaded at once, while the rest of the profile goes back to
 * the session only after a successful save.
 */
package com.pelralia.bolebao.ui.userInfo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.b.c;
import cn.qqtheme.framework.b.d;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.data.Region;
import com.pelralia.bolebao.network.data.ServiceInfo;
import com.pelralia.bolebao.network.request.ImageUploadRequest;
import com.pelralia.bolebao.network.response.BaseResponse;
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
import com.pelralia.bolebao.util.ToastUtils;
import com.pelralia.bolebao.view.AddPhotoDialog;
import com.pelralia.bolebao.view.ChooseSexDialog;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.bolebao.view.LoadingDialog;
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

/**
 * Serves as the loader callback for the region table and as the listener for the add-photo
 * dialog's take and choose actions.
 */
public class UserInfoActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, AddPhotoDialog.OnAddPhotoListener {

    private static final String logTag = LogUtils.makeTag(UserInfoActivity.class);

    /**
     * Projection for region queries; the code reads only index 3, the name column, from cursors
     * built with it.
     */
    private static final String[] regionColumns = {
            "_id",
            "parentId",
            "areaCode",
            "name"
    };

    /**
     * Called from the region worker thread once the city and area name lists are filled.
     */
    private interface RegionsLoadedListener {
        void onRegionsLoaded();
    }

    /**
     * Working profile that every picker and result handler edits; it is written to the session
     * only after updateProfile succeeds.
     */
    private ServiceInfo userInfo;
    /**
     * Parent id used by onCreateLoader's selection; with 1 the loaded rows become provinceNames.
     */
    private int parentRegionId = 1;
    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<Region> provinceRegions = new ArrayList<>();
    /**
     * One list per province, in the same order as provinceNames.
     */
    private ArrayList<List<String>> cityNames = new ArrayList<>();
    private ArrayList<List<Region>> cityRegions = new ArrayList<>();
    /**
     * Flat list with one entry per city across all provinces in order, so a city's slot is the
     * count of cities in earlier provinces plus its city index.
     */
    private ArrayList<List<String>> areaNames = new ArrayList<>();
    private ArrayList<List<Region>> areaRegions = new ArrayList<>();
    private RegionsLoadedListener regionsListener;
    /**
     * regionsReady turns true once the lists are built; loadingRegions makes a second cursor
     * delivery skip while a worker is still running.
     */
    private boolean regionsReady = false;
    private boolean loadingRegions = false;
    /**
     * Created once in onSelectRegion and reused on later taps.
     */
    private c regionPicker;
    /**
     * File the camera writes to; after capture it is replaced by the compressed copy.
     */
    private File photoFile;

    private ImageView photoView;
    private TextView accountView;
    private TextView scoreView;
    private TextView nickNameView;
    private TextView personNumView;
    private TextView birthdayView;
    private TextView regionView;
    private TextView detailAddressView;
    private TextView sexView;

    /**
     * Picker start indexes; they keep their last values, so when no name matches, the previous
     * index (initially 0) is used.
     */
    private int selectedProvince = 0;
    private int selectedCity = 0;
    private int selectedArea = 0;

    /**
     * Either "home" or "back"; decides whether a successful save restarts to the main screen or
     * just goes back.
     */
    private String fromPage = "back";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Any extra other than "home", including a missing one, falls back to "back".
        fromPage = getIntent().getStringExtra("opt");
        if (TextUtils.isEmpty(fromPage)||!fromPage.equals("home")){
            fromPage = "back";
        }
        // Binds the view fields; it must run before refreshViews, which writes to them.
        registerNetworkReceiver();
        loadUserInfo();
        refreshViews();
        // Loader 240 queries rows whose parentId is parentRegionId; the restart below makes a
        // fresh query run with the value 1 set just before it.
        getSupportLoaderManager().initLoader(240, null, this);
        // Lets startRegionService start the service if the region table turns out to be empty.
        needRegionService = 1;
        parentRegionId = 1;
        reloadRegions();
        // The listener is invoked on the worker thread, so the view refresh is posted to the UI
        // thread.
        regionsListener = new RegionsLoadedListener() {
            @Override
            public void onRegionsLoaded() {
                regionsReady = true;
                // 地区表已就绪，显示用户所在地区
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshViews();
                    }
                });
            }
        };
    }


    /**
     * Looks up each view field by id; every later view access depends on this having run.
     */
    private void registerNetworkReceiver() {

        photoView = (ImageView) findViewById(R.id.userinfo_photo);
        accountView = (TextView) findViewById(R.id.userinfo_account);
        scoreView = (TextView) findViewById(R.id.userinfo_score);
        nickNameView = (TextView) findViewById(R.id.userinfo_nick_name);
        birthdayView = (TextView) findViewById(R.id.userinfo_birthday);
        personNumView = (TextView) findViewById(R.id.userinfo_person_num);
        regionView  = (TextView) findViewById(R.id.userinfo_region);
        detailAddressView = (TextView) findViewById(R.id.userinfo_detail_address);
        sexView = (TextView) findViewById(R.id.userinfo_sex) ;
    }


    /**
     * Fills the views from userInfo and also normalizes two fields in place: a zero rating becomes
     * 4, and any sex code other than "2" becomes "1", so a later save sends these defaults. The
     * account line is set even when userInfo is null.
     */
    private void refreshViews() {
        String imgUrl;
        accountView.setText(SessionManager.getInstance().getDeviceId());
        if (userInfo == null) {
            return;
        }
        scoreView.setText(getString(R.string.userinfo_score_text, userInfo.type));
        if(userInfo.rating == 0){
            userInfo.rating = 4;
        }
        personNumView.setText(getString(R.string.userinfo_person_num_text, userInfo.rating));

        // For example, a name of null or "0" shows the male text and is stored as "1".
        if("2".equals(userInfo.name)){
            sexView.setText(getResources().getString(R.string.userinfo_sex_woman));
        }else {//默认为男
            userInfo.name = "1";
            sexView.setText(getResources().getString(R.string.userinfo_sex_man));
        }
        // A zero birthday leaves the view's own text untouched.
        if(userInfo.updateTime != 0){
            birthdayView.setText(CommonUtils.formatDate(userInfo.updateTime));
        }

        if (!CommonUtils.isBlank(userInfo.address)) {
            detailAddressView.setText(userInfo.address);
            detailAddressView.setHint("");
        }


        if(!CommonUtils.isBlank(userInfo.description)){
            nickNameView.setText(userInfo.description);
        }
        // The view tag keeps the URL so onPhotoView can open it in PictureActivity.
        if (!CommonUtils.isBlank(userInfo.phone)) {
            imgUrl = "http://uploads.example/UploadedFile/" + userInfo.phone;
            photoView.setTag(imgUrl);
            ImageLoader.getInstance().displayImage(imgUrl, photoView);
        }

        // A region is shown only when both the province code (salesCount) and the city code
        // (level) are set. The area code (status) is optional, and 0 means no area. The names come
        // from the region table, so this waits until it is loaded (onRegionsLoaded runs this again).
        if (regionsReady && userInfo.salesCount != 0 && userInfo.level != 0) {
            Region province = LocalDataDao.getRegionByAreaCode(this, userInfo.salesCount);
            Region city = LocalDataDao.getRegionByAreaCode(this, userInfo.level);
            Region area = null;
            if (userInfo.status != 0) {
                area = LocalDataDao.getRegionByAreaCode(this, userInfo.status);
            }
            // Names are joined with no separator, the same way the picker result and
            // handleRegionResult build the text.
            regionView.setText(province.name + city.name + (area != null ? area.name : ""));
        }
    }

    /**
     * 输入昵称
     *
     * @param view
     */
    public void onInputNickname(View view) {

        // Request code 10 routes the EditActivity result to handleNicknameResult; the current
        // nickname is passed as the starting text only when it is not blank.
        Intent intent = new Intent(UserInfoActivity.this, EditActivity.class);
        intent.putExtra("title", getString(R.string.userinfo_nickname));
        intent.putExtra("hint", getString(R.string.userinfo_nickname_hint));
        if (!CommonUtils.isBlank(userInfo.description)) {
            intent.putExtra("text", userInfo.description);
        }
        startActivityForResult(intent, 10);
    }

    /**
     * 选择性别
     * @param view
     */
    public void onInputSex(View view) {
        // The choice changes userInfo at once but is sent only with onSave; "1" is male and "2"
        // female, matching refreshViews.
        ChooseSexDialog chooseSexDialog = new ChooseSexDialog(this);
        chooseSexDialog.setOnChooseSexListener(new ChooseSexDialog.OnChooseSexListener() {

            @Override
            public void onMen() {
                sexView.setText(getResources().getString(R.string.userinfo_sex_man));
                userInfo.name = "1";
            }

            @Override
            public void onWomen() {
                sexView.setText(getResources().getString(R.string.userinfo_sex_woman));
                userInfo.name = "2";

            }
        });
        chooseSexDialog.show();
    }

    /**
     * 填写详细地址
     * @param view
     */
    public void onInputDetailAddress(View view){
        // Request code 20 routes the result to handleDetailAddressResult, with the current address
        // as starting text when it is not blank.
        Intent intent = new Intent(UserInfoActivity.this, EditActivity.class);
        intent.putExtra("title", getString(R.string.detail_address));
        intent.putExtra("hint", getString(R.string.detail_address_hint));
        if (!CommonUtils.isBlank(userInfo.address)) {
            intent.putExtra("text", userInfo.address);
        }
        startActivityForResult(intent, 20);
    }


    /**
     * 选择地区
     * @param view
     */
    public void onSelectRegion(View view) {

        // The picker is built only after the worker has filled all name lists, because its adapter
        // reads them directly.
        if(regionsReady) {
            if(regionPicker == null) {

                // The adapter serves the wheels straight from the loaded lists: provinces, the
                // cities of one province, and the areas of one city.
                c.a_2 arrayWheelAdapter = new c.a_2() {
                    @NonNull
                    @Override
                    public List<String> a() {
                        return provinceNames;
                    }

                    @NonNull
                    @Override
                    public List<String> a(int provinceIndex) {
                        return cityNames.get(provinceIndex);
                    }

                    @Nullable
                    @Override
                    public List<String> a(int provinceIndex, int cityIndex) {

                        // Areas are stored flat, so the city's slot is the number of cities in all
                        // earlier provinces plus cityIndex. With 3 cities in province 0, province
                        // 1 city 2 maps to slot 3 + 2 = 5.
                        List<String> list = null;
                        int pos = 0;
                        for (int i = 0; i < provinceIndex; i++) {
                            pos += cityNames.get(i).size();
                        }
                        pos += cityIndex;

                        try {
                            list = areaNames.get(pos);
                            // An empty area list gets one empty entry added to the stored list
                            // itself, so the third wheel always has an item; choosing it gives an
                            // empty area name, which maps to status 0.
                            if (list.size() == 0) {
                                list.add("");
                            }
                        }
                        catch(Exception e){
                            list = new ArrayList<>();
                            list.add("");
                        }
                        return list;

                    }

                    @Override
                    public boolean c() {
                        return false;
                    }
                };
                regionPicker = new c(UserInfoActivity.this, arrayWheelAdapter);
                regionPicker.b(getResources().getColor(R.color.colorBlue));
                regionPicker.c(getResources().getColor(R.color.colorBlue));
                regionPicker.g(getResources().getColor(R.color.colorBlue));
                regionPicker.h(getResources().getColor(R.color.colorBlue));
                regionPicker.b(true);
                regionPicker.c(true);

                //初始化时默认选中用户现在的地址
                if (userInfo.salesCount != 0 && userInfo.level != 0) {
                    Region province = LocalDataDao.getRegionByAreaCode(this, userInfo.salesCount);
                    Region city = LocalDataDao.getRegionByAreaCode(this, userInfo.level);
                    Region area = null;
                    if (userInfo.status != 0) {
                        area = LocalDataDao.getRegionByAreaCode(this, userInfo.status);
                    }
                    for (int i = 0; i < provinceNames.size(); i++) {
                        if (province.name.equals(provinceNames.get(i))) {
                            selectedProvince = i;
                        }
                    }
                    for (int i = 0; i < cityNames.get(selectedProvince).size(); i++) {
                        if (city.name.equals(cityNames.get(selectedProvince).get(i))) {
                            selectedCity = i;
                        }
                    }

                    // The area index uses the same flat-slot arithmetic as the adapter.
                    if (area != null) {
                        int pos = 0;
                        for (int i = 0; i < selectedProvince; i++) {
                            pos += cityNames.get(i).size();
                        }
                        pos += selectedCity;
                        List<String> areas = areaNames.get(pos);
                        for (int i = 0; i < areas.size(); i++) {
                            if (area.name.equals(areas.get(i))) {
                                selectedArea = i;
                            }
                        }
                    }
                }

                regionPicker.a(selectedProvince, selectedCity, selectedArea);
                regionPicker.c(10, 0);
                // Names from the picker are turned back into codes: the province by name, the city
                // through getSmallestRegionByName, and the area by name within the chosen city's
                // code, so equal area names in other cities are not confused.
                regionPicker.a(new c.d() {
                    @Override
                    public void a(String p, String c, String a) {
                        userInfo.salesCount = LocalDataDao.getRegionByName(UserInfoActivity.this, p).areaCode;
                        userInfo.level = LocalDataDao.getSmallestRegionByName(UserInfoActivity.this, c).areaCode;
                        // The padded empty entry lands here and clears the area code.
                        if (CharSequenceUtils.isEmpty(a)){
                            userInfo.status = 0;
                        }
                        else{
                            userInfo.status = LocalDataDao.getRegionByNameAndParent(UserInfoActivity.this, a, userInfo.level).areaCode;
                        }
                        regionView.setText(p + c + a);
                    }
                });
            }

            if(regionPicker != null) {
                if(!regionPicker.l()) {
                    regionPicker.m();
                }
            }
        }
        else{
            // Not ready yet: a new top-level load starts and the user is asked to wait; a tap
            // after the lists arrive opens the picker.
            needRegionService = 1;
            parentRegionId = 1;
            reloadRegions();
            new IOSDialog(UserInfoActivity.this).init().setMsg("地区正在加载中，请稍等").setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    /**
     * 选择人数
     * @param view
     */
    public void onSelectPersonNum(View view){
        // Person counts 1 to 6; the picked index i becomes rating i + 1, so index 3 gives 4.
        String[] rates = {"1", "2", "3", "4", "5","6"};
        d personPicker = new d(this,rates);
        personPicker.b(getResources().getColor(R.color.colorBlue));
        personPicker.c(getResources().getColor(R.color.colorBlue));
        personPicker.g(getResources().getColor(R.color.colorBlue));
        personPicker.h(getResources().getColor(R.color.colorBlue));
        personPicker.d(false);
        int position;

        // Rating 0 starts at index 1; otherwise the index is rating - 1, so rating 4 starts at
        // index 3.
        if(userInfo.rating == 0){
            position = 1;
        }else {
            position = userInfo.rating - 1;
        }
        //设置默认选择
        personPicker.a(position);
        personPicker.b(true);
        personPicker.a(new d.a_2() {
            @Override
            public void a(int index, String item) {
                int rating = index + 1;
                userInfo.rating = rating;
                personNumView.setText(getString(R.string.userinfo_person_num_text, rating));
            }
        });
        personPicker.m();
    }

    /**
     * 选择生日
     * @param view
     */
    public void onPickBirthday(View view) {
        cn.qqtheme.framework.b.a_2 picker = new cn.qqtheme.framework.b.a_2(UserInfoActivity.this);
        picker.c(10,0);
        picker.b(getResources().getColor(R.color.colorBlue));
        picker.c(getResources().getColor(R.color.colorBlue));
        picker.g(getResources().getColor(R.color.colorBlue));
        picker.h(getResources().getColor(R.color.colorBlue));
        picker.d(false);
        picker.c(true);
        picker.f(cn.qqtheme.framework.d.a_2.a(UserInfoActivity.this, 10.0F));
        // Calendar.MONTH is zero-based, hence the + 1 wherever a month is passed to the picker.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        picker.d(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
        picker.c(1900, 1, 1);

        //初始化时默认选中日期
        if(userInfo.updateTime == 0){
            picker.e(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
        }else{
            calendar.setTime(new Date(userInfo.updateTime));
            picker.e(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));

        }

        picker.a(false);
        picker.a(new cn.qqtheme.framework.b.a_2.d() {
            @Override
            public void a(String year, String month, String day) {
                // The parsed value is local midnight in millis. If parsing fails, updateTime stays
                // as it was while the view still shows the picked text.
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = format.parse(year+"-"+month+"-"+day);
                    userInfo.updateTime = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                birthdayView.setText(year+"-"+month+"-"+day);
            }
        });
        // The wheel-change callbacks are left empty; only the final pick is used.
        picker.a(new cn.qqtheme.framework.b.a_2.c() {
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
     * 选择头像
     * @param view
     */
    public void onPhotoClick(View view) {
        // The dialog calls back onTakePhoto or onChoosePhoto on this activity.
        AddPhotoDialog d = new AddPhotoDialog(this);
        d.setOnAddPhotoListener(this);
        d.show();
    }


    public void onPhotoView(View v) {
        String url = (String) photoView.getTag();
        if (!CommonUtils.isBlank(url)) {
            Intent intent = new Intent(this, PictureActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("url", url);
            startActivityForResult(intent, 60);
        } else {
            onPhotoClick(v);
        }
    }




    /**
     * 保存数据
     * @param view
     */
    public void onSave(View view) {
        // Nickname, birthday, province, city and detail address are required; the area code, sex,
        // person count and photo are not checked here.
        if(TextUtils.isEmpty(userInfo.description) ||
                userInfo.updateTime == 0 ||
                userInfo.salesCount == 0 ||
                userInfo.level == 0||
                TextUtils.isEmpty(userInfo.address)){
            new IOSDialog(UserInfoActivity.this).init().setMsg(getResources().getString(R.string.userinfo_no_save)).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
        else{
            // The request is tagged with logTag, so onDestroy cancels it if the screen closes
            // first.
            NetworkApi.updateProfile(this, logTag, userInfo, new NetworkApi.SimpleCallback() {
                @Override
                public void onDone() {
                    // Only now does the edited profile replace the session's one.
                    SessionManager.getInstance().setConnectionInfo(userInfo);
                    ToastUtils.show(UserInfoActivity.this, R.string.save_success);
                    if(fromPage.equals("home")){
                        CommonUtils.restartToMain(UserInfoActivity.this);
                    }
                    else{
                        onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Edits go to the object returned by clone(); the session's profile is set again only in
     * onSave. Without a session profile, a new one starts with rating 4 and sex "1".
     */
    private void loadUserInfo() {
        ServiceInfo info = SessionManager.getInstance().getConnectionInfo();
        if (info == null) {
            userInfo = new ServiceInfo();
            userInfo.rating = 4;
            userInfo.name = "1";
        } else {
            userInfo = (ServiceInfo) info.clone();
        }
    }



    @Override
    protected void onDestroy() {
        // Cancels pending requests tagged with logTag, including a photo upload or profile update
        // still in flight.
        VolleyPlus.getInstance().cancelAll(logTag);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child activities are ignored, as are request codes with no case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    handleNicknameResult(data);
                    break;
                case 20:
                    handleDetailAddressResult(data);
                    break;
                case 30:
                    handleRegionResult(data);
                    break;
                // 40 is the camera, 50 the picture selector, 60 the picture viewer.
                case 40:
                    handleCameraResult(data);
                    break;
                case 50:
                    handleGalleryResult(data);
                    break;
                case 60:
                    handleDeletePhotoResult(data);
                    break;
            }
        }

    }

    private void handleNicknameResult(Intent data) {
        if (data != null) {
            userInfo.description = data.getStringExtra("result");
            nickNameView.setText(userInfo.description);
        }
    }

    /**
     * An empty result clears the text and shows the second hint; a non-empty one clears the hint.
     */
    private void handleDetailAddressResult(Intent data) {
        if (data != null) {
            userInfo.address = data.getStringExtra("result");
            if(CharSequenceUtils.isEmpty(userInfo.address)){
                detailAddressView.setText(userInfo.address);
                detailAddressView.setHint(getResources().getString(R.string.detail_address_hint2));
            }
            else{
                detailAddressView.setText(userInfo.address);
                detailAddressView.setHint("");
            }
        }
    }

    /**
     * Expects province and city extras; a missing area extra clears the area code to 0.
     */
    private void handleRegionResult(Intent data) {
        if (data != null) {
            Region province = data.getParcelableExtra("province");
            Region city = data.getParcelableExtra("city");
            Region area = data.getParcelableExtra("area");
            userInfo.salesCount = province.areaCode;
            userInfo.level = city.areaCode;
            String regionStr = province.name + city.name;
            if (area != null) {
                userInfo.status = area.areaCode;
                regionStr += area.name;
            } else {
                userInfo.status = 0;
            }
            regionView.setText(regionStr);
        }
    }


    /**
     * The camera wrote into photoFile through EXTRA_OUTPUT, so data is not read. The image is
     * compressed to 200 by 200 into a new file, which then becomes photoFile and is shown and
     * uploaded.
     */
    private void handleCameraResult(Intent data) {
        File file = ImageUtils.createImageFile();
        ImageUtils.compressImageAndDelete(photoFile, file, 200, 200);
        photoFile = file;
        showPhoto(file.getPath(), photoView);
    }

    /**
     * The selector returns a path; the picked image is compressed into a new file, and photoFile
     * stays unchanged.
     */
    private void handleGalleryResult(Intent data) {
        if (data != null) {
            String path = data.getStringExtra("select_picture");
            File file = ImageUtils.createImageFile();
            ImageUtils.compressImage(new File(path), file, 200, 200);
            showPhoto(file.getPath(), photoView);
        }
    }

    /**
     * Only a true delete extra clears the photo; the empty phone value reaches the server on the
     * next save.
     */
    private void handleDeletePhotoResult(Intent data) {
        if (data != null && data.getBooleanExtra("delete", false)) {
            photoView.setImageBitmap(null);
            photoView.setTag(null);
            userInfo.phone = "";
        }
    }

     private void showPhoto(String path, ImageView view) {
        File file = new File(path);
        userInfo.phone = file.getName();
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(file, 48, 48);
        view.setImageBitmap(bitmap);
        view.setTag("file://" + path);
         uploadPhoto(file);
    }

    /**
     * A loading dialog covers the upload, and cancelling the dialog cancels the request.
     */
    private void uploadPhoto(final File file) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        final Request request = new ImageUploadRequest(file.getName(), file, new VolleyCallbacks.ResponseListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                loadingDialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                // On failure the photo reference is rolled back to the session's saved one, but
                // only if no newer photo has replaced this file name in the meantime.
                if (file.getName().equals(userInfo.phone)) {
                    ServiceInfo saved = SessionManager.getInstance().getConnectionInfo();
                    userInfo.phone = saved != null ? saved.phone : "";
                }
            }
        }).setTag((Object) logTag);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancel();
            }
        });
        VolleyPlus.getInstance().add(request);
    }

    @Override
    public void onTakePhoto() {
        // From API 23 the camera and storage permissions are checked at runtime; if either is
        // denied, both are requested with code 100 and no capture starts.
        if (Build.VERSION.SDK_INT >= 23) {
            //校验是否已具有相机和存储权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                // Below API 24 a plain file URI is handed to the camera.
                if (android.os.Build.VERSION.SDK_INT < 24){
                    try {
                        photoFile = ImageUtils.createImageFile();
                    }
                    catch(NullPointerException e){
                    }
                    Uri uri = Uri.fromFile(photoFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 40);
                }
                else{
                    // From API 24 a FileProvider content URI is used, and the intent flags grant
                    // the camera read and write access to it.
                    Intent  takePhotoIntent = new  Intent();
                            takePhotoIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        photoFile = ImageUtils.createImageFile();
                    }
                    catch(NullPointerException e){
                    }

                    Uri imgFileUri = FileProvider.getUriForFile(this,
                            "com.pelralia.bolebao", photoFile);

                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgFileUri);
                    takePhotoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(takePhotoIntent, 40);
                }

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        } else {
            // Before API 23 permissions are granted at install time, so capture starts directly.
            try {
                photoFile = ImageUtils.createImageFile();
            }
            catch(NullPointerException e){
            }
            Uri uri = Uri.fromFile(photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 40);
        }
    }

    @Override
    public void onChoosePhoto() {
        // Below API 23 the selector opens directly. From 23, a denied read permission is requested
        // with code 0 and the tap ends there, so the user must tap again after granting it.
        if(Build.VERSION.SDK_INT < 23){
            startActivityForResult(new Intent(UserInfoActivity.this, SelectPictureActivity.class), 50);
        }
        else{
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                return;
            }
            startActivityForResult(new Intent(UserInfoActivity.this, SelectPictureActivity.class), 50);
        }

    }

    /**
     * Set to 1 wherever a region load starts; startRegionService reads it when its posted task
     * runs.
     */
    private int needRegionService;
    private void startRegionService() {
        // Called from the worker thread, so starting the service is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(needRegionService == 1) {
                    startService(new Intent(UserInfoActivity.this, RegionService.class));
                }
            }
        });
    }

    private void reloadRegions() {
        getSupportLoaderManager().restartLoader(240, null, this);
    }

    /**
     * Ignores the id and bundle; the query lists rows whose parentId equals parentRegionId, in the
     * provider's default order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        Uri uri = BolebaoContract.RegionColumns.CONTENT_URI;
        String[] projection = regionColumns;
        String selection = "parentId = ? ";

        String[] selectionArgs = new String[] { String.valueOf(parentRegionId) };
        String sortOrder = null;
        return new CursorLoader(this, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader cursorLoader, Object cursorObj) {
        onRegionCursorLoaded((Loader<Cursor>) cursorLoader, (Cursor)cursorObj);
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {

    }

    /**
     * Fills provinceNames from the cursor on the main thread, then builds cityNames and areaNames
     * on a worker thread. A delivery that arrives while loadingRegions is true is dropped.
     */
    public void onRegionCursorLoaded(final Loader<Cursor> loader, final Cursor cursor) {
        if(!loadingRegions) {
            loadingRegions = true;
            // The loader closes this cursor when it delivers the next one, so it is read here,
            // before the worker starts.
            final int count = cursor.getCount();
            if (cursor != null && cursor.moveToFirst()) {
                provinceNames.clear();
                provinceNames.add(cursor.getString(3));
                while (cursor.moveToNext()) {
                    provinceNames.add(cursor.getString(3));
                }
            }
            (new Thread(new Runnable() {
                @Override
                public void run() {

                    loadingRegions = true;
                    // An empty table leaves nothing to build: startRegionService is asked to start
                    // RegionService, and regionsReady stays false, so onSelectRegion keeps
                    // reloading.
                    if(count == 0) {
                        startRegionService();
                        loadingRegions = false;
                        return;
                    }

                    cityNames.clear();
                    areaNames.clear();
                    // Each province and city name is looked up again to get its code, then its
                    // children are queried by that code. Cities are appended to areaNames in
                    // province order, which the flat-slot arithmetic in the picker relies on.
                    for(int i = 0; i < provinceNames.size(); i++){
                        Region mRegion = LocalDataDao.getRegionByName(UserInfoActivity.this, provinceNames.get(i));
                        List<String> cities = queryChildRegionNames(UserInfoActivity.this, mRegion.areaCode);

                        cityNames.add(cities);

                        for(int j=0; j<cities.size(); j++){
                            mRegion = LocalDataDao.getSmallestRegionByName(UserInfoActivity.this, cities.get(j));
                            List<String> areas = queryChildRegionNames(UserInfoActivity.this, mRegion.areaCode);
                            areaNames.add(areas);
                        }
                    }

                    // Marks the lists ready and refreshes the views on the UI thread.
                    regionsListener.onRegionsLoaded();
                    loadingRegions = false;
                }
            })).start();
        }
    }

    /**
     * Returns the names of rows whose parentId equals the given code, in query order, or an empty
     * list when nothing matches or the query returns null. The cursor is closed even if reading
     * throws.
     */
    public static List<String> queryChildRegionNames(Context context, int parentId) {
        Uri uri = BolebaoContract.RegionColumns.CONTENT_URI;
        String[] projection = regionColumns;
        String selection = "parentId = ? ";
        String[] selectionArgs = new String[] { String.valueOf(parentId) };
        String sortOrder = null;
        List<String> regions = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    regions.add(cursor.getString(3));
                    while (cursor.moveToNext()) {
                        regions.add(cursor.getString(3));
                    }
                }
            }
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return regions;
    }
}
