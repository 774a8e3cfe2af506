/*
 * Shows one water purifier's live state and lets the user act on it. The serial code comes from
 * the launching intent or the saved state, and loadDevice fetches the device detail. Each response
 * is merged into a DeviceInfo and then triggers bindDevice, the mean-value request and the filter
 * request. The dial shows two TDS readings (mode and subMode), with a needle rotated by angleFor
 * and a swap between the two readings on tap. A DeviceManager listener registered between onStart
 * and onStop repaints the screen through refreshDevice, and the flags analyzeLoaded and
 * filterLoaded gate the dialogs until their requests have answered.
 */
package com.pelralia.bolebao.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.cache.DeviceInfo;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.data.DeviceAttribute;
import com.pelralia.bolebao.network.data.ServiceInfo;
import com.pelralia.bolebao.network.request.DeviceFilterRequest;
import com.pelralia.bolebao.network.request.DeviceTdsRequest;
import com.pelralia.bolebao.network.response.AmountResponse;
import com.pelralia.bolebao.network.response.DataResponse;
import com.pelralia.bolebao.network.response.ServiceListResponse;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.ToastUtils;
import com.pelralia.bolebao.ui.adapter.FilterAdapter;
import com.pelralia.bolebao.ui.addDevice.ConnectDeviceActivity;
import com.pelralia.bolebao.view.DeviceFilterDialog;
import com.pelralia.bolebao.view.DeviceListDialog;
import com.pelralia.bolebao.view.NumberView;
import com.pelralia.bolebao.view.ShareSdkDialog;
import com.pelralia.bolebao.view.WaterAnalyzeDialog;
import com.pelralia.volley.VolleyCallbacks;
import com.pelralia.volley.VolleyPlus;

import java.util.List;

public class DeviceActivity extends SlidingBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DeviceManager.ChangeListener, DeviceListDialog.OnDeviceSelectListener{

    private static final String TAG = LogUtils.makeTag(DeviceActivity.class);

    /**
     * Chooses which reading refreshDevice shows and animates to. When true, the needle targets
     * subMode; when false, it targets mode. toggleWaterView flips it.
     */
    private boolean showingDrinkWater = true;//whether the drink water TDS is shown on the dial
    private NumberView waterVolume, waterVolume2;
    private ImageView smallCircleBg, dailFingerView;
    private TextView waterType, waterType2;

    private TextView dailyWater, totalWater;
    private RecyclerView filterList;

    private TextView deviceName, onlineText;
    private ImageView wifiIcon, alarmTypeIcon;
    private ImageView arrowView;

    private ImageView deviceBg;
    private Animation rotateAnimation;
    private View waterValueView;
    private FrameLayout littleLayout;

    private FilterAdapter filterAdapter;
    /**
     * Last value the needle was animated to, in TDS units rather than degrees; refreshDevice
     * starts the next needle animation from here so a repaint doesn't jump.
     */
    private float lastRotation = 0;
    private DeviceInfo device;
    private String snCode;
    private String mac;
    /**
     * Alarm categories decoded by alarmFromCode. Each code doubles as the image level of
     * alarmTypeIcon, for example NO_WATER sets level 2.
     */
    public enum AlarmType {
        LEAK(0),
        TIMEOUT(1),
        NO_WATER(2),
        LIFE_ALARM(3),
        COMBINATION9(4),
        COMBINATION10(5),
        COMBINATION11(6),
        OTHER(7),
        NO_ALARM(8);
        AlarmType(int nativeInt){
            code = nativeInt;
        }
        int code;
    }
    /**
     * Latest decoded alarm; showAlarmMessage reads it to pick the toast text, so updateAlarm must
     * run first.
     */
    private AlarmType alarmType = AlarmType.NO_ALARM;
    /**
     * Set by loadMeanValue's callbacks on success or error and reset by loadDevice;
     * showWaterAnalyze refuses to open until it is true.
     */
    private boolean analyzeLoaded;
    /**
     * Set by loadFilters' callbacks on success or error and reset by loadDevice; the filter dialog
     * opens only after this is true.
     */
    private boolean filterLoaded;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        // Despite its name, this call looks up the views and installs click listeners. It has to
        // run before anything below touches a view.
        registerNetworkReceiver();

        // The local mac is filled only from the intent, so after a restore from saved state
        // this.mac becomes null; only snCode survives in the Bundle.
        String mac = null;
        if(savedInstanceState != null){
            snCode = savedInstanceState.getString("snCode");
        }else{
            Intent intent = getIntent();
            snCode = intent.getStringExtra("snCode");
            mac = intent.getStringExtra("mac");
        }
        this.mac = mac;
        // Looks in the cache with the serial code. A hit lets loadDevice update that same object
        // in place; a miss leaves device null so the response creates it.
        device = DeviceManager.getInstance().findDeviceByMac(snCode);
        // Without a serial code there is nothing to load, so the screen closes at once.
        if(!CommonUtils.isBlank(snCode)){
            loadDevice(snCode);
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the background rotation started in bindDevice or refreshDevice before the view is
        // torn down.
        deviceBg.clearAnimation();
        super.onDestroy();
    }

    private void registerNetworkReceiver() {

        waterVolume = (NumberView) findViewById(R.id.water_volume);
        waterVolume2 = (NumberView) findViewById(R.id.water_volume2);
        smallCircleBg = (ImageView) findViewById(R.id.small_circle_bg);

        waterType = (TextView) findViewById(R.id.water_type);
        waterType2 = (TextView) findViewById(R.id.water_type2);

        dailyWater = (TextView) findViewById(R.id.daily_water);
        totalWater = (TextView) findViewById(R.id.total_water);
        deviceName = (TextView) findViewById(R.id.device_name);
        dailFingerView = (ImageView) findViewById(R.id.device_dail_finger);
        filterList = (RecyclerView) findViewById(R.id.filter_list);
        wifiIcon = (ImageView) findViewById(R.id.wifi);
        alarmTypeIcon = (ImageView) findViewById(R.id.alarm_type);
        waterValueView = findViewById(R.id.water_value_view);
        onlineText = (TextView) findViewById(R.id.device_online);
        deviceBg = (ImageView) findViewById(R.id.device_bg);

        littleLayout = (FrameLayout) findViewById(R.id.little);
        arrowView = (ImageView) findViewById(R.id.arrow_iv);

        // Tapping the small layout swaps the two labels and the two numbers between the primary
        // and secondary NumberViews. A zero value is set without animation, and it is shown as 0
        // only when the device is online; offline it becomes the null display. Any other value
        // animates.
        littleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device == null) {
                    return;
                }
                String text = waterType2.getText().toString();
                waterType2.setText(waterType.getText().toString());
                waterType.setText(text);

                // The secondary number is saved before the primary overwrites it, so the second
                // half of the swap still has the old value.
                int number = waterVolume2.getNumber();
                if (waterVolume.getNumber() == 0) {
                    if (device.online) {
                        waterVolume2.setNumber(waterVolume.getNumber());
                    } else {
                        waterVolume2.setNull();
                    }
                } else {
                    waterVolume2.setNumberWithAnim(waterVolume.getNumber());
                }
                if (number == 0) {
                    if (device.online) {
                        waterVolume.setNumber(number);
                    } else {
                        waterVolume.setNull();
                    }
                } else {
                    waterVolume.setNumberWithAnim(number);
                }

            }
        });


        smallCircleBg.setOnClickListener(this);
        alarmTypeIcon.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        onlineText.setOnClickListener(this);

    }

    /**
     * Paints the whole screen from device after a detail load: totals, the spinning background,
     * name, both TDS readings, needle, online state, alarm icon and the filter list. loadDetails
     * calls it on every loadDevice response, so each call builds a new rotate animation and a new
     * FilterAdapter.
     */
    private void bindDevice(){

        updateTotalWater();

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        LinearInterpolator lirInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(lirInterpolator);

        deviceBg.setAnimation(rotateAnimation);

        deviceName.setText(device.deviceName);
        // Selecting the TextView is what lets a marquee-style label scroll a long name.
        deviceName.setSelected(true);

        showPrimaryTds();
        // The needle always starts from 0 here and goes to subMode, matching the primary reading
        // that showPrimaryTds has just displayed.
        animateWater(0, device.subMode);

        if(device.online){
            wifiIcon.setImageLevel(1);
            onlineText.setText(getResources().getString(R.string.online));

            deviceBg.setVisibility(View.VISIBLE);
            deviceBg.startAnimation(rotateAnimation);

        }else{
            wifiIcon.setImageLevel(0);
            onlineText.setText(getResources().getString(R.string.offline));

            // Offline, both numbers show the null display even when showPrimaryTds has just
            // written values.
            waterVolume.setNull();
            waterVolume2.setNull();

            deviceBg.setVisibility(View.GONE);
            deviceBg.clearAnimation();

        }

        updateAlarm();

        // The adapter gets device.attributes itself; loadDevice and loadFilters clear and refill
        // that same list rather than replacing it.
        filterAdapter = new FilterAdapter(this, device.attributes, new FilterAdapter.OnClickItemListener() {
            @Override
            public void onChooseItemClick(final DeviceAttribute deviceAttribute, int position) {
                // Until loadFilters has answered, tapping a filter only shows a "not loaded" toast
                // instead of a dialog with stale life values.
                if(filterLoaded){
                    final String url = deviceAttribute.url;
                    DeviceFilterDialog.Builder builder = new DeviceFilterDialog.Builder(DeviceActivity.this);
                    builder.setTitle(deviceAttribute.name)
                            .setProgress(deviceAttribute.life)
                            .setRestDay(deviceAttribute.dayLife)
                            .setCode(getString(R.string.device_code_text, device.mac))
                            .setNote(deviceAttribute.note)
                            .setBuyListener(new DeviceFilterDialog.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(DeviceActivity.this, LebaoMallActivity.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                }
                            })
                            .setCourseListener(new DeviceFilterDialog.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(DeviceActivity.this, CourseActivity.class);
                                    intent.putExtra("snCode", snCode);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }else{
                    ToastUtils.show(DeviceActivity.this, getString(R.string.data_not_loaded_yet));
                }

            }
        });

        // More than four filters scroll horizontally in a single row, and the arrow hints that
        // more exist. For example, six filters use the linear manager, while three use a
        // three-column grid.
        if (device.attributes.size() > 4) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            filterList.setLayoutManager(linearLayoutManager);
            arrowView.setVisibility(View.VISIBLE);
        } else {
            // Up to four filters share one row, one column each. GridLayoutManager rejects a span
            // count below 1, so an empty list still gets one column.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, Math.max(1, device.attributes.size()));
            filterList.setLayoutManager(gridLayoutManager);
            arrowView.setVisibility(View.GONE);
        }
        filterList.setAdapter(filterAdapter);

    }

    /**
     * Repaints from the current device after DeviceManager reports a change, keeping whichever
     * reading is selected. The needle animates from lastRotation, so a repeated value leaves it in
     * place. The rotate animation is created here if bindDevice has not yet run.
     */
    private void refreshDevice(){

        if (showingDrinkWater) {
            showPrimaryTds();
            animateWater(lastRotation, device.subMode);
        } else {
            showSecondaryTds();
            animateWater(lastRotation, device.mode);
        }

        if(device.online){
            wifiIcon.setImageLevel(1);
            onlineText.setText(getResources().getString(R.string.online));

            deviceBg.setVisibility(View.VISIBLE);
            if(rotateAnimation != null) {
                deviceBg.setAnimation(rotateAnimation);
                deviceBg.startAnimation(rotateAnimation);
            }else{
                rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
                LinearInterpolator lirInterpolator = new LinearInterpolator();
                rotateAnimation.setInterpolator(lirInterpolator);
                deviceBg.setAnimation(rotateAnimation);
                deviceBg.startAnimation(rotateAnimation);
            }

        }else{
            onlineText.setText(getResources().getString(R.string.offline));
            wifiIcon.setImageLevel(0);
            deviceBg.setVisibility(View.GONE);
            deviceBg.clearAnimation();
        }

        // filterAdapter is null until the first detail load has reached bindDevice, so a change
        // notice arriving earlier skips the list.
        if(filterAdapter != null){
            filterAdapter.notifyDataSetChanged();
        }

        updateAlarm();
        updateTotalWater();
    }

    /**
     * When alarmEnabled is false the daily/total panel is hidden and its texts are left untouched.
     * Otherwise longitude and latitude are formatted with the water unit string into the daily and
     * total fields.
     */
    private void updateTotalWater() {
        if (device.alarmEnabled) {
            waterValueView.setVisibility(View.VISIBLE);
            dailyWater.setText(getString(R.string.water_with_unit, device.longitude));
            totalWater.setText(getString(R.string.water_with_unit, device.latitude));
        } else {
            waterValueView.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes signalLevel into alarmType and shows the icon for every alarm except NO_ALARM and
     * LIFE_ALARM. Filter life is presumably covered by the filter list.
     */
    private void updateAlarm(){
        int signal = device.signalLevel;
        alarmType = alarmFromCode(signal);

        if(alarmType == AlarmType.NO_ALARM || alarmType == AlarmType.LIFE_ALARM){
            alarmTypeIcon.setVisibility(View.INVISIBLE);
        }else{
            alarmTypeIcon.setVisibility(View.VISIBLE);
            alarmTypeIcon.setImageLevel(alarmType.code);
        }
    }

    /**
     * Runs after each detail response: first it paints, then it starts the two independent
     * requests whose callbacks set the loaded flags.
     */
    private void loadDetails(){
        bindDevice();
        loadMeanValue();
        loadFilters();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.small_circle_bg:
                toggleWaterView();
                break;
            case R.id.wifi:
            case R.id.device_online:
                // Both the wifi icon and the online text lead to the same reconfiguration, which
                // startWifiConfig allows only for an offline device.
                startWifiConfig();
                break;
            case R.id.alarm_type:
                showAlarmMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the same filter dialog as the adapter's click handler, for clicks coming through an
     * AdapterView; the item is read from the parent's adapter at the clicked position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(filterLoaded){
            DeviceAttribute deviceAttribute = (DeviceAttribute) parent.getItemAtPosition(position);
            final String url = deviceAttribute.url;
            DeviceFilterDialog.Builder builder = new DeviceFilterDialog.Builder(DeviceActivity.this);
            builder.setTitle(deviceAttribute.name)
                    .setProgress(deviceAttribute.life)
                    .setRestDay(deviceAttribute.dayLife)
                    .setCode(getString(R.string.device_code_text, device.mac))
                    .setNote(deviceAttribute.note)
                    .setBuyListener(new DeviceFilterDialog.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(DeviceActivity.this, LebaoMallActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    })
                    .setCourseListener(new DeviceFilterDialog.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(DeviceActivity.this, CourseActivity.class);
                            intent.putExtra("snCode", snCode);
                            startActivity(intent);
                        }
                    })
                    .show();
        }else{
            ToastUtils.show(this, getString(R.string.data_not_loaded_yet));
        }
    }

    @Override
    public void onDevicesChanged() {
        if(device != null) {
            refreshDevice();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The listener is held only while the activity is started, so changes made while it is
        // stopped are caught by the next load or notification.
        DeviceManager.getInstance().setDeviceListener(this);
    }

    @Override
    protected void onStop(){
        DeviceManager.getInstance().removeDeviceListener(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the serial code is saved; onCreate reloads everything else from the network.
        outState.putString("snCode", snCode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Flips between the two readings and animates the needle directly between their values. For
     * example, with subMode 120 and mode 300, the needle goes from 120 to 300 and lastRotation
     * becomes 300. Taps are ignored while the needle moves, because animateNeedle makes the small
     * circle unclickable.
     */
    private void toggleWaterView() {
        if (device == null) {
            return;
        }
        if (showingDrinkWater) {
            showSecondaryTds();
            showingDrinkWater = false;

            animateWater(device.subMode, device.mode);
        } else {
            showPrimaryTds();
            showingDrinkWater = true;

            animateWater(device.mode, device.subMode);
        }
    }

    /**
     * Sets the small circle's colour band from mode, then writes mode into the secondary number
     * and subMode into the primary one. Zero is written plainly when online and as null offline;
     * other values animate.
     */
    private void showPrimaryTds() {
        smallCircleBg.setImageLevel(tdsLevel(device.mode));
        waterType.setText(getString(R.string.water_tds2));
        waterType2.setText(getString(R.string.water_tds1));

        if (device.mode == 0) {
            if (device.online) {
                waterVolume2.setNumber(device.mode);
            } else {
                waterVolume2.setNull();
            }
        } else {
            waterVolume2.setNumberWithAnim(device.mode);
        }
        if (device.subMode == 0) {
            if (device.online) {
                waterVolume.setNumber(device.subMode);
            } else {
                waterVolume.setNull();
            }
        } else {
            waterVolume.setNumberWithAnim(device.subMode);
        }
    }

    /**
     * Writes the same labels and numbers as showPrimaryTds; the only difference is that the small
     * circle's level is taken from subMode.
     */
    private void showSecondaryTds() {
        smallCircleBg.setImageLevel(tdsLevel(device.subMode));
        waterType.setText(getString(R.string.water_tds2));
        waterType2.setText(getString(R.string.water_tds1));

        if (device.mode == 0) {
            if (device.online) {
                waterVolume2.setNumber(device.mode);
            } else {
                waterVolume2.setNull();
            }
        } else {
            waterVolume2.setNumberWithAnim(device.mode);
        }
        if (device.subMode == 0) {
            if (device.online) {
                waterVolume.setNumber(device.subMode);
            } else {
                waterVolume.setNull();
            }
        } else {
            waterVolume.setNumberWithAnim(device.subMode);
        }
    }

    private void startWifiConfig() {
        // Reconfiguration is offered only for a known device that is offline; tapping while online
        // does nothing.
        if(device != null && !device.online){
            Intent intent = new Intent(this, ConnectDeviceActivity.class);
            intent.putExtra("wifi_configure", true);
            intent.putExtra("snCode", snCode);
            // Request code 99 is matched in onActivityResult to reload the device after a
            // successful setup.
            startActivityForResult(intent, 99);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled setup, leaves the screen as it was.
        if(requestCode == 99 && resultCode == RESULT_OK){
            if(!CommonUtils.isBlank(snCode)){
                loadDevice(snCode);
            }
        }
    }

    /**
     * Clears both loaded flags so the dialogs wait for fresh data, then requests the detail tagged
     * with TAG. The response callback is the only path to loadDetails, so nothing is painted until
     * the network answers.
     */
    private void loadDevice(String snCode){
        filterLoaded = false;
        analyzeLoaded = false;
        NetworkApi.loadDeviceDetail(this, TAG, snCode, new NetworkApi.ResultCallback<DataResponse>() {
            @Override
            public void onResult(DataResponse response) {
                // First load: the response object becomes the device, gets the mac passed through
                // the intent as its deviceId, and is added to the shared DeviceManager cache.
                if(device == null) {
                    device = response.data;
                    device.deviceId = mac;
                    DeviceManager.getInstance().addDevice(device);
                }else{
                    //otherwise, make the new content replace the old one.
                    device.deviceName = response.data.deviceName;
                    device.productKey = response.data.productKey;
                    device.signalLevel = response.data.signalLevel;
                    device.mode = response.data.mode;
                    device.subMode = response.data.subMode;
                    device.longitude = response.data.longitude;
                    device.latitude = response.data.latitude;
                    device.online = response.data.online;
                    device.locked = response.data.locked;
                    device.alarmEnabled = response.data.alarmEnabled;

                    // The attribute list is refilled in place so the adapter and any other holder
                    // of this list see the new entries.
                    device.attributes.clear();
                    device.attributes.addAll(response.data.attributes);
                }
                loadDetails();
            }
        });
    }

    /**
     * Asks for the device's mean TDS value using the connection info's status. With no connection
     * info it returns early, leaving analyzeLoaded false, so the analysis dialog keeps answering
     * "not loaded".
     */
    private void loadMeanValue() {
        String mac = device.mac;
        ServiceInfo si = SessionManager.getInstance().getConnectionInfo();
        if (si == null){
            return;
        }
        Request request = new DeviceTdsRequest(mac, si.status, new VolleyCallbacks.ResponseListener<AmountResponse>() {
            @Override
            public void onResponse(AmountResponse response) {
                // Marked loaded even when success is false, so the dialog can open with whatever
                // temperature the device already held.
                analyzeLoaded = true;
                if (response.success) {
                    device.temperature = response.amount;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                analyzeLoaded = true;
            }
        });
        request.setTag(TAG);
        VolleyPlus.getInstance().add(request);
    }

    /**
     * Fetches the filter services and, on success, replaces device.attributes in place; on error
     * or failure the old list remains. Either way filterLoaded becomes true, which unlocks the
     * filter dialog.
     */
    private void loadFilters() {
        String mac = device.mac;
        Request request = new DeviceFilterRequest(mac, new VolleyCallbacks.ResponseListener<ServiceListResponse>() {
            @Override
            public void onResponse(ServiceListResponse response) {
                filterLoaded = true;
                if (response.success) {
                    device.attributes.clear();
                    device.attributes.addAll(response.services);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                filterLoaded = true;
            }
        });
        request.setTag(TAG);
        VolleyPlus.getInstance().add(request);
    }

    /**
     * The needle always takes 3000 ms. lastRotation records the target value at once, not when the
     * animation ends, so an interrupted animation still counts as finished for the next one.
     */
    private void animateWater(float fromValue, float toValue) {
        animateNeedle(fromValue, toValue, 3000);
        lastRotation = toValue;
    }

    private void animateNeedle(float fromValue, float toValue, long duration) {
        // Clearing first stops a running needle animation before the new one starts.
        dailFingerView.clearAnimation();
        float fromAngle = angleFor(fromValue);
        float toAngle = angleFor(toValue);
        RotateAnimation rotateAnimation = new RotateAnimation(fromAngle, toAngle);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setDuration(duration);
        // fillAfter keeps the needle at the end angle after the animation ends; without it, the
        // needle would snap back to its resting position.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The small circle is disabled during the sweep so toggleWaterView can't start a
                // new animation from a value the needle hasn't reached.
                smallCircleBg.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                smallCircleBg.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dailFingerView.startAnimation(rotateAnimation);
    }

    public void onMenu(View view){
        toggleDrawer();
    }

    /**
     * Shows a drop-down menu anchored to the tapped view, shifted 330 px left. Each entry
     * dismisses the popup before acting. Setting outside-touchable lets a tap elsewhere close it.
     */
    public void onMore(View view){
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_device_more, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView shareWater = (TextView) contentView.findViewById(R.id.share_water);
        TextView chartConc = (TextView) contentView.findViewById(R.id.chart_conclusion);
        TextView deviceList = (TextView) contentView.findViewById(R.id.device_list);
        shareWater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showShareDialog();
            }
        });

        chartConc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The chart screen needs the device's mac as its snCode extra, so it opens only
                // once a device with a non-blank mac is loaded; it also receives both TDS
                // readings.
                if(device != null) {
                    if (!CommonUtils.isBlank(device.mac)) {
                        Intent intent = new Intent(DeviceActivity.this, ChartConlusionActivity.class);
                        intent.putExtra("snCode", device.mac);
                        intent.putExtra("drinkwaterTDS", device.subMode);
                        intent.putExtra("waterTDS", device.mode);
                        startActivity(intent);
                    }
                }
            }
        });

        deviceList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The device list entry returns to the main screen and closes this one.
                CommonUtils.startMainAndFinish(DeviceActivity.this);
            }
        });

        popupWindow.setOutsideTouchable(true);
        contentView.getMeasuredWidth();
        popupWindow.showAsDropDown(view, (int) (-330), 0);
    }

    /**
     * Lists every cached device and marks the current name; the choice returns through onSelect.
     */
    public void showDeviceList(View view){
        if(device != null){
            List<DeviceInfo> list = DeviceManager.getInstance().getDevices();
            DeviceListDialog pairedDialog = new DeviceListDialog(this, list, device.deviceName, this);
            pairedDialog.show();
        }
    }

    public void showWaterAnalyze(View view){

        // Opens only after loadMeanValue has answered. The dialog takes device.temperature as its
        // mean value and subMode as its TDS value.
        if(analyzeLoaded && device != null) {
            WaterAnalyzeDialog waterAnalyzeDialog = new WaterAnalyzeDialog(this);
            waterAnalyzeDialog.setMeanValue(device.temperature);
            waterAnalyzeDialog.setTDSValue(device.subMode);
            waterAnalyzeDialog.setTdsListener(new WaterAnalyzeDialog.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showTdsDialog();
                }
            });
            waterAnalyzeDialog.setShowWaterListener(new WaterAnalyzeDialog.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showShareDialog();
                }
            });

            waterAnalyzeDialog.show();

        }else{
            ToastUtils.show(this, getString(R.string.data_not_loaded_yet));
        }
    }

    /**
     * A plain dialog stretched to full width, wrapped to its content height, and pinned to the
     * bottom of the screen.
     */
    private void showTdsDialog(){
        Dialog dialog = new Dialog(this, R.style.AppDialog);
        dialog.setContentView(R.layout.dialog_tds);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void showShareDialog(){
        // The share-score call goes out before the share dialog is shown, whether or not the user
        // goes on to share.
        NetworkApi.shareScore(TAG);
        ShareSdkDialog dialog = new ShareSdkDialog(this);
        dialog.show();
    }

    @Override
    public void onSelect(DeviceInfo deviceInfo) {
        if (deviceInfo != null && !CommonUtils.isBlank(deviceInfo.mac)) {
            device = DeviceManager.getInstance().findDeviceByMac(deviceInfo.mac);
            mac = device.deviceId;
            snCode = device.mac;
            loadDevice(deviceInfo.mac);
        }
    }

    private void showAlarmMessage(){
        // NO_ALARM and OTHER have no case of their own, so they keep this default message.
        int id = R.string.AlarmCodeType_other_message;
        switch (alarmType){
            case LEAK:
                id = R.string.AlarmCodeType_leak_message;
                break;
            case TIMEOUT:
                id = R.string.AlarmCodeType_timeout_message;
                break;
            case NO_WATER:
                id = R.string.AlarmCodeType_nowater_message;
                break;
            case LIFE_ALARM:
                id = R.string.AlarmCodeType_lifealarm_message;
                break;
            case COMBINATION9:
                id = R.string.AlarmCodeType_Combination9_message;
                break;
            case COMBINATION10:
                id = R.string.AlarmCodeType_Combination10_message;
                break;
            case COMBINATION11:
                id = R.string.AlarmCodeType_Combination11_message;
                break;
        }
        ToastUtils.show(this, id);
    }

    /**
     * Transform the error code into AlarmType.
     *
     * @param code the alarm bit flags reported by the device
     * @return the alarm type.
     */
    public static AlarmType alarmFromCode(int code) {
        if (code == 0) {
            return AlarmType.NO_ALARM;
        }

        boolean leak = (code & 0x01) == 0x01;
        boolean timeout = (code & 0x02) == 0x02;
        boolean nowater = (code & 0x04) == 0x04;
        boolean lifeAlarm = (code & 0x08) == 0x08 || (code & 0x10) == 0x10
                || (code & 0x20) == 0x20 || (code & 0x40) == 0x40 || (code & 0x80) == 0x80
                || ((code >> 8) & 0x01) == 0x01;

        // The high byte holds the combination flags: bit 0x01 of it (code 0x100) already counted
        // as a life alarm above, and bits 0x02, 0x04 and 0x08 here are the combinations.
        int otherCode = code >> 8;

        boolean hasOther = false;

        boolean Combination9 = false;
        boolean Combination10 = false;
        boolean Combination11 = false;
        if (((otherCode & 0x02) == 0x02) || ((otherCode & 0x04) == 0x04) || ((otherCode & 0x08) == 0x08)) {
            hasOther = true;
            Combination9 = (otherCode & 0x02) == 0x02;
            Combination10 = (otherCode & 0x04) == 0x04;
            Combination11 = (otherCode & 0x08) == 0x08;
        }

        if (leak) {
            return AlarmType.LEAK;

        } else if (hasOther) {
            if (Combination9) {
                return AlarmType.COMBINATION9;
            } else if (Combination10) {
                return AlarmType.COMBINATION10;
            } else  {
                return AlarmType.COMBINATION11;
            }
        } else {
            if (timeout) {
                return AlarmType.TIMEOUT;

            } else if (nowater) {
                return AlarmType.NO_WATER;

            } else if (lifeAlarm) {
                return AlarmType.LIFE_ALARM;

            } else {
                return AlarmType.OTHER;
            }
        }
    }

    /**
     * Maps a TDS value to a colour with the same five bands as tdsLevel. Negative values and
     * values of 500 or more both fall into the last, red band; for example 120 lands in the second
     * band.
     */
    public static int waterColor(int tds){
        if(tds >= 0 && tds < 50){
            return Color.rgb(10, 177, 255);
        }else if(tds >= 50 && tds < 150 ){
            return Color.rgb(40, 199, 189);
        }else if(tds >= 150 && tds < 250){
            return Color.rgb(40, 199, 111);
        }else if(tds >= 250 && tds < 500){
            return Color.rgb(246, 177, 12);
        }else{
            return Color.rgb(232, 53, 12);
        }
    }

    /**
     * Converts a TDS value into needle degrees along two linear stretches. Values 0 to 400 map to
     * 40 to 200 degrees at 2.5 TDS per degree, and 400 to 1000 map to 200 to 320 degrees at 5 TDS
     * per degree. Anything above 1000 stays at 320. For example, 200 gives 200/2.5+40 = 120
     * degrees and 700 gives 300/5+200 = 260 degrees.
     */
    private float angleFor(float tds) {
        if (tds <= 400) {
            float value = tds / 2.5f + 40;
            return value;
        } else if (tds <= 1000) {
            float value = (tds - 400) / 5.0f + 200;
            return value;
        } else{
            return 320;
        }
    }

    /**
     * Image level for the small circle: 0 for below 50, 1 for 50 to 149, 2 for 150 to 249, 3 for
     * 250 to 499, and 4 for everything else, including negatives. For example, 260 gives level 3.
     */
    private static int tdsLevel(int tds){
        if(tds >= 0 && tds < 50){
            return 0;
        }else if(tds >= 50 && tds < 150 ){
            return 1;
        }else if(tds >= 150 && tds < 250){
            return 2;
        }else if(tds >= 250 && tds < 500){
            return 3;
        }else{
            return 4;
        }
    }

}
