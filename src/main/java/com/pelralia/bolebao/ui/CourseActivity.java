/*
 * Shows an image for the device named by the snCode Intent extra. A DeviceImageConfigRequest
 * returns a file name, which is appended to a fixed upload URL and loaded with Universal Image
 * Loader into a zoomable SubsamplingScaleImageView. A loading dialog covers the request, and the
 * request is tagged so onDestroy can cancel it.
 */
package com.pelralia.bolebao.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.request.DeviceImageConfigRequest;
import com.pelralia.bolebao.network.response.PairResponse;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.view.LoadingDialog;
import com.pelralia.volley.VolleyCallbacks;
import com.pelralia.volley.VolleyPlus;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class CourseActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeTag(CourseActivity.class);

    private SubsamplingScaleImageView courseImageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        courseImageView = (SubsamplingScaleImageView) findViewById(R.id.image_course);
        String snCode = getIntent().getStringExtra("snCode");
        // With an empty or missing snCode nothing is requested and the image view stays blank.
        if (!TextUtils.isEmpty(snCode)) {
            loadCourse(snCode);
        }
    }

    private void loadCourse(String snCode) {
        final LoadingDialog dialog = new LoadingDialog(this);
        // Touching outside does not close the dialog; only the success or error callback dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DeviceImageConfigRequest request = new DeviceImageConfigRequest(snCode, new VolleyCallbacks.ResponseListener<PairResponse>() {
            @Override
            public void onResponse(PairResponse response) {
                // Dismissed before the image download starts, so the dialog covers only the config
                // request. When success is false nothing is shown and no message appears.
                dialog.dismiss();
                if (response.success) {
                    String uri = "http://files.example/UploadedFile/" + response.value;
                    ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            courseImageView.setImage(ImageSource.bitmap(loadedImage));
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        });
        // The tag lets onDestroy cancel this request through cancelAll.
        request.setTag(TAG);
        VolleyPlus.getInstance().add(request);
    }

    @Override
    protected void onDestroy() {
        VolleyPlus.getInstance().cancelAll(TAG);
        super.onDestroy();
    }

}
