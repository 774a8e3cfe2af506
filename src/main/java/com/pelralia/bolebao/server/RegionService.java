/*
 * Sends one region request when the service is created. A successful response that carries a
 * region list marks regions as available in preferences and writes the list through LocalDataDao
 * on a separate thread. Any response or error then stops the service, and onDestroy cancels the
 * request by its tag if it is still pending.
 */
package com.pelralia.bolebao.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelralia.bolebao.network.request.SaleServiceRegionRequest;
import com.pelralia.bolebao.network.response.RegionListResponse;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.PreferenceUtils;
import com.pelralia.volley.VolleyCallbacks;
import com.pelralia.volley.VolleyPlus;

/**
 *  该服务从服务器获取地区列表，并保存到本地
 */
public class RegionService extends Service {

    private static final String TAG = LogUtils.makeTag(RegionService.class);

    @Override
    public void onCreate() {
        super.onCreate();

        Request request = new SaleServiceRegionRequest(new VolleyCallbacks.ResponseListener<RegionListResponse>() {
            @Override
            public void onResponse(final RegionListResponse response) {
                if (response.success && response.regions != null) {
                    // The availability flag is written on the calling thread before the background
                    // insert finishes, and the insert thread keeps running after stopSelf.
                    PreferenceUtils.setRegionAvailable(RegionService.this, true);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LocalDataDao.bulkInsertRegions(RegionService.this, response.regions);
                        }
                    }).start();
                }
                // Runs in both branches, so an unsuccessful or empty response also ends the
                // service.
                stopSelf();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                stopSelf();
            }
        }).setTag(TAG);

        VolleyPlus.getInstance().add(request);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after a process kill, and recreation
        // runs onCreate again, which resends the request.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        VolleyPlus.getInstance().cancelAll(TAG);
        super.onDestroy();
    }
}
