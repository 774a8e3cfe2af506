/*
 * Shows the installed version name and, on creation, asks the server whether a newer build exists.
 * checkForUpdate compares the response's count with the installed versionCode. It then either
 * offers an update dialog, whose positive button starts AppLoaderService with the response's name,
 * or shows a latest-version toast. The request is tagged so that onDestroy can cancel it.
 */
package com.pelralia.bolebao.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.request.VersionFileRequest;
import com.pelralia.bolebao.network.response.NamedCountResponse;
import com.pelralia.bolebao.server.AppLoaderService;
import com.pelralia.bolebao.ui.login.TermPrivacyActivity;
import com.pelralia.bolebao.ui.login.TermServiceActivity;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.ToastUtils;
import com.pelralia.bolebao.view.IOSDialog;
import com.pelralia.volley.VolleyCallbacks;
import com.pelralia.volley.VolleyPlus;

public class AboutActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeTag(AboutActivity.class);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView version = (TextView) findViewById(R.id.app_version);

        // If the package lookup throws, both the update check and the version text are skipped.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            String appVersionName = packageInfo.versionName;
            int appVersionCode = packageInfo.versionCode;
            checkForUpdate(appVersionCode);

            version.setText(getString(R.string.app_version_text, appVersionName));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute requires; the
     * same holds for onTermService.
     */
    public void onTermPrivacy(View view) {
        startActivity(new Intent(this, TermPrivacyActivity.class));
    }

    public void onTermService(View view) {
        startActivity(new Intent(this, TermServiceActivity.class));
    }

    /**
     * Example: with installed versionCode 12, a server count of 13 opens the update dialog, while
     * a count of 12 or less shows the latest-version toast.
     */
    public void checkForUpdate(final int currentVersionCode) {
        Request request = new VersionFileRequest(new VolleyCallbacks.ResponseListener<NamedCountResponse>() {
            @Override
            public void onResponse(final NamedCountResponse response) {
                // count is compared as a version code, and only a strictly greater value offers an
                // update. The dialog is skipped on a finishing activity, which has no window left
                // to attach it to. With no newer build, even while finishing, the latest-version toast
                // appears.
                if (response.count > currentVersionCode && !isFinishing()) {
                    new IOSDialog(AboutActivity.this).init()
                            .setTitle(getResources().getString(R.string.find_new_version))
                            .setMsg(getString(R.string.update_app_or_not))
                            .setPositiveButton(getString(R.string.update_app_now), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // AppLoaderService builds the download url and file name from
                                    // versionName alone, so an empty name makes it skip the
                                    // download.
                                    Intent intent = new Intent(AboutActivity.this, AppLoaderService.class);
                                    intent.setAction("com.pelralia.bolebao.START_DOWNLOAD");
                                    intent.putExtra("versionCode", response.count);
                                    intent.putExtra("versionName", response.name);
                                    startService(intent);
                                }
                            }).setNegativeButton(getString(R.string.not_update_app_yet), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                } else if (response.count <= currentVersionCode) {
                    ToastUtils.show(AboutActivity.this, R.string.latest_app_version);
                }
            }

            // Network and server errors give the user no feedback.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }).setTag(TAG);

        VolleyPlus.getInstance().add(request);
    }

    @Override
    protected void onDestroy() {
        // Cancels a still-pending version request so its callback is not delivered to a destroyed
        // activity.
        VolleyPlus.getInstance().cancelAll(TAG);
        super.onDestroy();
    }
}
