/*
 * Shows three monthly line charts for one device, identified by the snCode extra: city-water TDS,
 * purified-water TDS and a score. All three are built from the same per-day list returned by
 * NetworkApi.loadDeviceStatus. onCreate looks up the views, attaches touch and click listeners,
 * then initData loads the current month, whose response fills all three charts and the today-score
 * field. Responses are cached in dataByMonth by month key and read by cityValues, purifiedValues
 * and scoreValues, which pick the weight, sortOrder and rank field of each day's entry. Tapping a
 * month label opens a picker, and choosing a month redraws only that label's chart, fetching the
 * month first if it is not cached.
 */
package com.pelralia.bolebao.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.qqtheme.framework.b.a_2;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.ToastUtils;
import com.pelralia.bolebao.network.NetworkApi;
import com.pelralia.bolebao.network.data.PriorityComparator;
import com.pelralia.bolebao.network.data.ServiceInfo;
import com.pelralia.bolebao.network.response.DeviceListResponse;
import com.pelralia.bolebao.view.ImageText;
import com.pelralia.bolebao.view.LineChartView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener itself so the three month labels share one onClick that picks
 * the chart by view id.
 */
public class ChartConlusionActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LogUtils.makeTag(ChartConlusionActivity.class);

    /**
     * Device serial from the launching Intent; sent with every loadDeviceStatus request.
     */
    private String snCode;
    /**
     * TDS readings from the Intent extras waterTDS and drinkwaterTDS, defaulting to 0; shown as
     * today's values and never changed by choosing another month.
     */
    private int waterTds;
    private int drinkWaterTds;
    /**
     * Set only by loadMonth from the rank of today's entry; fetchScoreMonth leaves it alone, so
     * picking another month still shows the score from the first load.
     */
    private int todayScore;
    /**
     * Taken from the session's connection info type field; stays 0 when no connection info is
     * stored.
     */
    private int totalScore;

    /**
     * Per-day entries keyed by the month string passed to loadMonth or built by the picker, where
     * entry d-1 holds day d. Entries are never removed, so a month already present is redrawn from
     * here without another request.
     */
    private Map<String, List<PriorityComparator>> dataByMonth = new HashMap<>();

    private TextView cityWaterAverageText;
    private TextView todayCityWaterText;
    private TextView cityWaterMeanText;
    private TextView cityWaterMonthText;

    private TextView purifiedWaterAverageText;
    private TextView todayPurifiedWaterText;
    private TextView purifiedWaterMeanText;
    private TextView purifiedWaterMonthText;

    private TextView totalScoreText;
    private TextView todayScoreText;
    private TextView scoreMeanText;
    private TextView scoreMonthText;

    /**
     * Floating labels that showMarker moves over a touched chart point; each chart has its own.
     */
    private ImageText cityWaterMark;
    private ImageText purifiedWaterMark;
    private ImageText scoreMark;

    private LineChartView cityWaterChart;
    private LineChartView purifiedWaterChart;
    private LineChartView scoreChart;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_conclusion);
        registerNetworkReceiver();
        bindListeners();
        initData();
    }

    /**
     * Looks up every TextView, ImageText marker and LineChartView in activity_chart_conclusion, so
     * it must run after setContentView.
     */
    private void registerNetworkReceiver() {
        cityWaterAverageText = (TextView) findViewById(R.id.city_water_average_value);
        todayCityWaterText = (TextView) findViewById(R.id.today_city_water_value);
        cityWaterMeanText = (TextView) findViewById(R.id.chart_city_water_mean_value);
        cityWaterMonthText = (TextView) findViewById(R.id.city_water_month);

        purifiedWaterAverageText = (TextView) findViewById(R.id.purified_water_average_value);
        todayPurifiedWaterText = (TextView) findViewById(R.id.today_purified_water_value);
        purifiedWaterMeanText = (TextView) findViewById(R.id.chart_purified_water_mean_value);
        purifiedWaterMonthText = (TextView) findViewById(R.id.purified_water_month);

        totalScoreText = (TextView) findViewById(R.id.total_score_value);
        todayScoreText = (TextView) findViewById(R.id.today_score_value);
        scoreMeanText = (TextView) findViewById(R.id.chart_score_mean_value);
        scoreMonthText = (TextView) findViewById(R.id.score_month);

        cityWaterMark = (ImageText) findViewById(R.id.city_water_mark);
        purifiedWaterMark = (ImageText) findViewById(R.id.purified_water_mark);
        scoreMark = (ImageText) findViewById(R.id.score_mark);

        cityWaterChart = (LineChartView) findViewById(R.id.city_water_chart);
        purifiedWaterChart = (LineChartView) findViewById(R.id.purified_water_chart);
        scoreChart = (LineChartView) findViewById(R.id.score_chart);
    }

    /**
     * Each chart gets a touch listener that asks searchPointV for a data point at the touch
     * position and, when one is returned, moves that chart's own marker onto it.
     */
    private void bindListeners() {
        cityWaterChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Point tapPoint = new Point((int) event.getX(), (int) event.getY());
                LineChartView.PointV target = cityWaterChart.searchPointV(tapPoint);
                if (target != null) {
                    showMarker(target, cityWaterMark);
                }
                // Returning false leaves the event unconsumed, so the chart's own touch handling
                // still runs.
                return false;
            }
        });
        purifiedWaterChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Point tapPoint = new Point((int) event.getX(), (int) event.getY());
                LineChartView.PointV target = purifiedWaterChart.searchPointV(tapPoint);
                if (target != null) {
                    showMarker(target, purifiedWaterMark);
                }
                return false;
            }
        });
        scoreChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Point tapPoint = new Point((int) event.getX(), (int) event.getY());
                LineChartView.PointV target = scoreChart.searchPointV(tapPoint);
                if (target != null) {
                    showMarker(target, scoreMark);
                }
                return false;
            }
        });
        // Month labels route to onClick, which opens the picker for the matching chart.
        cityWaterMonthText.setOnClickListener(this);
        purifiedWaterMonthText.setOnClickListener(this);
        scoreMonthText.setOnClickListener(this);
    }

    /**
     * Centres the marker horizontally on the point and puts its bottom edge at the point's y: with
     * point.x 100 and a measured width of 40, the x translation is 80. Uses the marker's size from
     * its last measure pass.
     */
    private void showMarker(LineChartView.PointV point, ImageText view) {
        float x = (point.x - view.getMeasuredWidth() / 2.0f);
        float y = (point.y - view.getMeasuredHeight());
        view.setTranslationX(x);
        view.setTranslationY(y);
        view.setVisibility(View.VISIBLE);
        view.setText(point.value + "");
    }

    private void initData() {
        Intent intent = getIntent();
        snCode = intent.getStringExtra("snCode");
        waterTds = intent.getIntExtra("waterTDS", 0);
        drinkWaterTds = intent.getIntExtra("drinkwaterTDS", 0);
        ServiceInfo serviceInfo = SessionManager.getInstance().getConnectionInfo();
        if (serviceInfo != null) {
            totalScore = serviceInfo.type;
        }
        Date now = new Date();
        // The month key from formatYearMonth for the current time is the first month fetched and
        // cached.
        String month = CommonUtils.formatYearMonth(now.getTime());
        loadMonth(month);
    }

    /**
     * Used only for the first load: unlike the fetch methods it also sets todayScore and redraws
     * all three charts from the one response.
     */
    private void loadMonth(final String month) {
        NetworkApi.loadDeviceStatus(this, TAG, snCode, month, new NetworkApi.ResultCallback<DeviceListResponse>() {
            @Override
            public void onResult(DeviceListResponse response) {
                dataByMonth.put(month, response.devices);
                Calendar now = Calendar.getInstance();
                int day = now.get(Calendar.DAY_OF_MONTH);
                // Today's entry is found by day of month minus one, so day 1 reads index 0 and day
                // 15 reads index 14, using the device's current date.
                todayScore = response.devices.get(day-1).rank;
                refreshAllCharts(month);
            }
        });
    }

    private void refreshAllCharts(String month) {
        refreshCityChart(month);
        refreshPurifiedChart(month);
        refreshScoreChart(month);
    }

    /**
     * Returns without drawing when the month is not cached. Otherwise it draws the weight values,
     * shows the month with hyphens turned into dots, and writes the getMediumValue result into
     * both the mean and average labels.
     */
    private void refreshCityChart(String month) {
        List<Integer> values = cityValues(month);
        if (values == null) {
            return;
        }
        cityWaterChart.setValues(values);
        cityWaterMonthText.setText(month.replace("-", "."));
        int mean = cityWaterChart.getMediumValue(values);
        cityWaterMeanText.setText(getString(R.string.tds_unit_text, mean));
        cityWaterAverageText.setText(getString(R.string.avarage_tds_text, mean));
        // Today's figure always comes from the Intent's waterTds, not from the month shown.
        todayCityWaterText.setText(getString(R.string.today_tds_text, waterTds));
    }

    /**
     * Same steps as refreshCityChart, but over the sortOrder values and with drinkWaterTds as
     * today's figure.
     */
    private void refreshPurifiedChart(String month) {
        List<Integer> values = purifiedValues(month);
        if (values == null) {
            return;
        }
        purifiedWaterChart.setValues(values);
        purifiedWaterMonthText.setText(month.replace("-", "."));
        int mean = purifiedWaterChart.getMediumValue(values);
        purifiedWaterMeanText.setText(getString(R.string.tds_unit_text, mean));
        purifiedWaterAverageText.setText(getString(R.string.avarage_tds_text, mean));
        todayPurifiedWaterText.setText(getString(R.string.today_tds_text, drinkWaterTds));
    }

    /**
     * Draws rank values; todayScore and totalScore are written unchanged whatever month is shown,
     * while the mean comes from this month's values.
     */
    private void refreshScoreChart(String month) {
        List<Integer> values = scoreValues(month);
        if (values == null) {
            return;
        }
        scoreChart.setValues(values);
        todayScoreText.setText(getString(R.string.today_score_text,todayScore));
        totalScoreText.setText(getString(R.string.total_score_text,totalScore));
        int mean = scoreChart.getMediumValue(values);
        scoreMeanText.setText(mean + "");
        scoreMonthText.setText(month.replace("-", "."));
    }

    /**
     * Picker path for the city chart: redraws from the cache when the month is present, otherwise
     * fetches it and redraws in the callback. The list is built here only to test whether the
     * month is cached.
     */
    private void updateCityChart(String month) {
        List<Integer> values = cityValues(month);
        if (values != null) {
            refreshCityChart(month);
        } else {
            fetchCityMonth(month);
        }
    }

    private void updatePurifiedChart(String month) {
        List<Integer> values = purifiedValues(month);
        if (values != null) {
            refreshPurifiedChart(month);
        } else {
            fetchPurifiedMonth(month);
        }
    }

    private void updateScoreChart(String month) {
        List<Integer> values = scoreValues(month);
        if (values != null) {
            refreshScoreChart(month);
        } else {
            fetchScoreMonth(month);
        }
    }

    /**
     * Builds a fixed 31-element list from the weight field of entries 0 to 30, one per day. A
     * month list with fewer than 31 entries makes data.get throw; on the picker path the callback
     * catches this and shows a toast.
     */
    private List<Integer> cityValues(String month) {
        List<PriorityComparator> data = dataByMonth.get(month);
        if (data == null) {
            return null;
        }
        Integer[] arr = new Integer[31];
        for (int i=0; i<31; i++) {
            arr[i] = data.get(i).weight;
        }
        return Arrays.asList(arr);
    }

    /**
     * Same 31-entry walk as cityValues, reading sortOrder instead of weight.
     */
    private List<Integer> purifiedValues(String month) {
        List<PriorityComparator> data = dataByMonth.get(month);
        if (data == null) {
            return null;
        }
        Integer[] arr = new Integer[31];
        for (int i=0; i<31; i++) {
            arr[i] = data.get(i).sortOrder;
        }
        return Arrays.asList(arr);
    }

    /**
     * Same 31-entry walk as cityValues, reading rank.
     */
    private List<Integer> scoreValues(String month){
        List<PriorityComparator> data = dataByMonth.get(month);
        if (data == null) {
            return null;
        }
        Integer[] arr = new Integer[31];
        for (int i=0; i<31; i++) {
            arr[i] = data.get(i).rank;
        }
        return Arrays.asList(arr);
    }

    /**
     * Caches the fetched month and redraws only the city chart; the other two keep their current
     * month even though the cache now holds this one.
     */
    private void fetchCityMonth(final String month) {
        NetworkApi.loadDeviceStatus(this, TAG, snCode, month, new NetworkApi.ResultCallback<DeviceListResponse>() {
            @Override
            public void onResult(DeviceListResponse response) {
                dataByMonth.put(month, response.devices);
                refreshCityChart(month);
            }
        });
    }

    /**
     * Caches the fetched month and redraws only the purified-water chart.
     */
    private void fetchPurifiedMonth(final String month) {
        NetworkApi.loadDeviceStatus(this, TAG, snCode, month, new NetworkApi.ResultCallback<DeviceListResponse>() {
            @Override
            public void onResult(DeviceListResponse response) {
                dataByMonth.put(month, response.devices);
                refreshPurifiedChart(month);
            }
        });
    }

    /**
     * Caches the fetched month and redraws only the score chart; todayScore is not touched.
     */
    private void fetchScoreMonth(final String month) {
        NetworkApi.loadDeviceStatus(this, TAG, snCode, month, new NetworkApi.ResultCallback<DeviceListResponse>() {
            @Override
            public void onResult(DeviceListResponse response) {
                dataByMonth.put(month, response.devices);
                refreshScoreChart(month);
            }
        });
    }

    // pickerType: 11 = city water, 12 = purified water, 13 = score
    private void showMonthPicker(final int pickerType) {
        // The picker is given the blue colour resource, bottom-centre gravity, the current date
        // and the current year and month.
        a_2 picker = new a_2(this, 1);
        picker.c(50, 0);
        picker.b(getResources().getColor(R.color.colorBlue));
        picker.c(getResources().getColor(R.color.colorBlue));
        picker.g(getResources().getColor(R.color.colorBlue));
        picker.h(getResources().getColor(R.color.colorBlue));
        picker.d(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        picker.e(picker.i());
        Calendar calendar = Calendar.getInstance();
        Date now = new Date(System.currentTimeMillis());
        calendar.setTime(now);
        // Calendar.MONTH counts from 0, hence the +1 here and on the current year-month below.
        picker.d(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        picker.c(1970, 1, 1);
        picker.a(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        // The chosen year and month are joined with a hyphen to form the cache key, so a chosen
        // month reuses a cached entry only when that string equals the stored key exactly.
        picker.a(new a_2.e() {
            @Override
            public void a(String year, String month) {
                try {
                    switch (pickerType) {
                        case 11:
                            updateCityChart(year + "-" + month);
                            break;
                        case 12:
                            updatePurifiedChart(year + "-" + month);
                            break;
                        case 13:
                            updateScoreChart(year + "-" + month);
                            break;
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "Unable to show chart for " + year + "-" + month, e);
                    ToastUtils.show(ChartConlusionActivity.this, R.string.tip_loadate_fail);
                }
            }
        });
        picker.m();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_water_month:
                showMonthPicker(11);
                break;
            case R.id.purified_water_month:
                showMonthPicker(12);
                break;
            case R.id.score_month:
                showMonthPicker(13);
                break;
        }
    }

}
