/*
 * Builds form-parameter maps for the app's account, device and after-sale service endpoints and
 * queues them as Volley requests through the shared VolleyPlus instance. Most public methods start
 * their map with accessKey and, for signed-in calls, the session's getDeviceId and getSerialNumber
 * values as username and password. They then hand the map to one of four private senders, which
 * differ only in spinner, toast, callback and retry handling. The remaining methods use dedicated
 * request classes with their own listeners. A server reply with success false is usually shown as
 * a toast and a network error through CommonUtils.showNetworkError, so SimpleCallback and
 * ResultCallback fire only on success. Background calls such as fetchUserProfile, shareScore,
 * refreshUserExtra and syncAvatar write into SessionManager or preferences instead of calling
 * back.
 */
package com.pelralia.bolebao.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.TimeoutError;
import com.pelralia.bolebao.MyApplication;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.request.AccountDetailsRequest;
import com.pelralia.bolebao.network.request.CustomPostRequest;
import com.pelralia.bolebao.network.request.DeviceChartRequest;
import com.pelralia.bolebao.network.request.DeviceDetailsRequest;
import com.pelralia.bolebao.network.request.DeviceHintRequest;
import com.pelralia.bolebao.network.request.ImageListRequest;
import com.pelralia.bolebao.network.request.SaleServiceAddRequest;
import com.pelralia.bolebao.network.request.ScoreQueryRequest;
import com.pelralia.bolebao.network.request.ShareWordRequest;
import com.pelralia.bolebao.network.response.BaseResponse;
import com.pelralia.bolebao.network.response.ContentResponse;
import com.pelralia.bolebao.network.response.CodeResponse;
import com.pelralia.bolebao.network.response.DataResponse;
import com.pelralia.bolebao.network.response.DeviceListResponse;
import com.pelralia.bolebao.network.response.ServiceResponse;
import com.pelralia.bolebao.network.response.TimestampResponse;
import com.pelralia.bolebao.network.response.UrlResponse;
import com.pelralia.bolebao.network.response.UserInfoResponse;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.network.data.ServiceInfo;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.ImageUtils;
import com.pelralia.bolebao.util.Md5Utils;
import com.pelralia.bolebao.util.PreferenceUtils;
import com.pelralia.bolebao.util.ToastUtils;
import com.pelralia.volley.VolleyCallbacks.ResponseListener;
import com.pelralia.volley.VolleyPlus;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 此类中维护了项目所需的绝大部分网络请求接口
 */
public final class NetworkApi {

    /**
     * Sent as the accessKey parameter in every map built in this class; requests built without a
     * map here, such as AccountDetailsRequest, do not get it from this class.
     */
    private static final String ACCESS_KEY = "YOUR_ACCESS_KEY";  //api的访问秘钥

    /**
     * Called only after a request succeeds; a failed request is reported to the user inside the
     * sender and never reaches this callback.
     */
    public interface SimpleCallback {
        void onDone();
    }

    /**
     * Used by the senders that show no spinner, so the caller hears about both outcomes and can
     * update its own UI.
     */
    public interface OperationCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Receives the parsed response object, and only when its success flag is true.
     */
    public interface ResultCallback<T> {
        void onResult(T t);
    }

    /********  账户相关API，包括开启APP时的登录、注册、修改密码应用场景   **********/
    /**
     * 请求获取 注册的短信验证码
     * @param context
     * @param requestTag 请求标签主要用于取消请求
     * @param username 用户名
     * @param callback 请求的回调
     */
    public static void requestSignupSmsCode(@NonNull final Context context, @NonNull final String requestTag, @NonNull String username, @NonNull final SimpleCallback callback) {
        // Only accessKey and username are sent; the code then arrives by SMS and is passed to
        // signUp as messageCode.
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", username);
        String url = "api/account/signup/get/smscode";
        postWithSpinner(context, requestTag, url, params, callback);
    }

    /**
     * 注册
     * @param context
     * @param requestTag
     * @param username
     * @param password
     * @param messageCode
     * @param callback
     */
    public static void signUp(@NonNull final Context context, @NonNull final String requestTag, @NonNull String username, @NonNull String password, @NonNull String messageCode, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", username);
        // The password is hashed with Md5Utils.toMd5 before sending, as in changePassword and
        // submitNewPassword, so this parameter never carries the plain text.
        params.put("password", Md5Utils.toMd5(password));
        params.put("messagecode", messageCode);//注册时接收的短信验证码
        String url = "api/account/signup";
        postWithSpinner(context, requestTag, url, params, callback);
    }

    /**
     *
     * @param context
     * @param requestTag
     * @param username  用户名
     * @param password  密码
     * @param appVersion  版本号
     * @param callback  回调
     * 向服务器发送登陆的请求
     */
    public static void login(@NonNull final Context context, @NonNull final String requestTag, @NonNull String username,
                             @NonNull String password, @NonNull String appVersion, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", username);
        // Unlike signUp, the password is put as given, with no Md5Utils.toMd5 step, so callers
        // must supply it in whatever form the login endpoint expects.
        params.put("password", password);            /*  收集所需的参数，用于登录 */
        params.put("appVersion", appVersion);
        params.put("appType", "1");
        String url = "api/account/login";
        postWithSpinner(context, requestTag, url, params, callback);
    }

    /**
     * 在不需要Context对象参数时用到
     * @param requestTag
     * @param username
     * @param password
     * @param appVersion
     * @param listener
     */
    public static void loginWithoutContext(@NonNull final String requestTag, @NonNull String username, @NonNull String password, @NonNull String appVersion, @NonNull ResponseListener<BaseResponse> listener) {
        // Builds the same map as login, so any change to login's parameters has to be mirrored
        // here.
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", username);
        params.put("password", password);
        params.put("appVersion", appVersion);
        params.put("appType", "1");
        String url = "api/account/login";
        // postSilently shows no spinner or toast, so the listener gets the parsed response,
        // including success false, as well as any VolleyError.
        postSilently(requestTag, url, params, listener);
    }

    /**
     *
     * @param context
     * @param requestTag
     * @param serviceInfo
     * @param callback
     * 修改用户个人信息时调用的网络请求
     */
    public static void updateProfile(@NonNull final Context context, @NonNull final String requestTag, @NonNull ServiceInfo serviceInfo, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        // Signed-in calls use the session's getDeviceId value as username and its getSerialNumber
        // value as password, read when the method runs.
        params.put("username", SessionManager.getInstance().getDeviceId());
        params.put("password", SessionManager.getInstance().getSerialNumber());
        params.put("sex", serviceInfo.name);
        params.put("nickname", serviceInfo.description);//昵称
        params.put("usercount", String.valueOf(serviceInfo.rating));
        params.put("province", String.valueOf(serviceInfo.salesCount));
        params.put("city", String.valueOf(serviceInfo.level));
        // When status is 0 the area key is left out entirely, so the server gets no area rather
        // than the string 0.
        if (serviceInfo.status != 0) {
            params.put("area", String.valueOf(serviceInfo.status));
        }
        params.put("address", serviceInfo.address);//用户地址
        params.put("birthday", String.valueOf(serviceInfo.updateTime));//用户生日
        // imageName is always present: a phone value that CommonUtils.isBlank rejects is sent as
        // an empty string instead of being omitted or null.
        if (!CommonUtils.isBlank(serviceInfo.phone)) {
            params.put("imageName", serviceInfo.phone);
        } else {
            params.put("imageName", "");
        }
        String url = "api/account/set";
        postWithSpinner(context, requestTag, url, params, callback);
    }

    /**
     * 修改密码
     * @param context
     * @param requestTag
     * @param oldPassword
     * @param newPassword
     * @param callback
     */
    public static void changePassword(Context context, @NonNull final String requestTag, @NonNull String oldPassword, @NonNull String newPassword, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", SessionManager.getInstance().getDeviceId());
        // Both passwords are hashed before sending, and the username comes from SessionManager, so
        // this relies on the session already holding the current account.
        params.put("old_password", Md5Utils.toMd5(oldPassword));
        params.put("new_password", Md5Utils.toMd5(newPassword));
        String url = "api/account/password/change";
        // Uses the retrying sender, which no other account call in this class does.
        postWithSpinnerAndRetry(context, requestTag, url, params, callback);
    }

    /**
     * 忘记密码 要验证短信
     * @param context
     * @param requestTag
     * @param username
     * @param callback
     */
    public static void requestPasswordReset(@NonNull final Context context, @NonNull final String requestTag, @NonNull String username, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", username);
        // Starts the reset flow: validatePasswordMessageCode checks the SMS code, and
        // submitNewPassword sends that code again with the new password.
        String url = "api/account/password/forget";
        postWithSpinner(context, requestTag, url, params, callback);
    }


    /**
     * Only checks the code and changes nothing, so the caller must keep messageCode for
     * submitNewPassword.
     */
    public static void validatePasswordMessageCode(@NonNull final Context context, @NonNull final String requestTag, @NonNull String username, @NonNull String messageCode, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", username);
        params.put("messagecode", messageCode);/**验证短信码是否正确*/
        String url = "api/account/password/validate/messagecode";
        postWithSpinner(context, requestTag, url, params, callback);
    }


    public static void submitNewPassword(@NonNull final Context context, @NonNull final String requestTag, @NonNull String username, @NonNull String newPassword, @NonNull String messageCode, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", username);
        // The new password is hashed, and its key is newpassword here, not new_password as in
        // changePassword.
        params.put("newpassword", Md5Utils.toMd5(newPassword));
        params.put("messagecode", messageCode);
        String url = "api/account/password/submit/newpassword";
        postWithSpinner(context, requestTag, url, params, callback);
    }


    /**
     * Sends the serial code with the session credentials; callback.onDone runs only if the server
     * reports success.
     */
    public static void verifyDevice(@NonNull final Context context, @NonNull final String requestTag, @NonNull String sncode, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", SessionManager.getInstance().getDeviceId());
        params.put("password", SessionManager.getInstance().getSerialNumber());
        params.put("sncode", sncode);
        String url = "api/device/verify";
        postWithSpinner(context, requestTag, url, params, callback);
    }


    /**
     * Sends the same parameters as deleteSaleService; only the endpoint path differs.
     */
    public static void cancelSaleService(@NonNull final Context context, @NonNull final String requestTag, @NonNull String id, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", SessionManager.getInstance().getDeviceId());
        params.put("password", SessionManager.getInstance().getSerialNumber());
        params.put("id", id);
        String url = "api/saleservice/cancel";
        postWithSpinner(context, requestTag, url, params, callback);
    }


    /**
     * Shares api/device/edit with editDeviceName but also sends macaddress and wifiname, and it
     * reports through OperationCallback without a spinner.
     */
    public static void editDevice(@NonNull final Activity activity, @NonNull final String requestTag, @Nullable String sncode, @Nullable String macAddress, @NonNull String deviceName, @NonNull String wifiName, final OperationCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", SessionManager.getInstance().getDeviceId());
        params.put("password", SessionManager.getInstance().getSerialNumber());
        // sncode and macAddress may be null and are put into the map unchanged; HashMap accepts
        // null values.
        params.put("sncode", sncode);
        params.put("macaddress", macAddress);
        params.put("devicename", deviceName);
        params.put("wifiname", wifiName);
        String url = "api/device/edit";
        postWithActivityCallback(activity, requestTag, url, params, callback);
    }


    public static void editDeviceName(@NonNull final Context context, @NonNull final String requestTag, @NonNull String deviceName, @NonNull String sncode, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", SessionManager.getInstance().getDeviceId());
        params.put("password", SessionManager.getInstance().getSerialNumber());
        params.put("sncode", sncode);
        params.put("devicename", deviceName);
        String url = "api/device/edit";
        // Sends only sncode and devicename to the endpoint that editDevice also calls with
        // macaddress and wifiname.
        postWithSpinner(context, requestTag, url, params, callback);
    }


    public static void deleteDevice(@NonNull final Context context, @NonNull final String requestTag, @NonNull String sncode, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", SessionManager.getInstance().getDeviceId());
        params.put("password", SessionManager.getInstance().getSerialNumber());
        params.put("sncode", sncode);/**删除设备*/
        // callback.onDone runs only on success; a rejected delete shows the server's message and
        // the caller is not told.
        String url = "api/device/delete";
        postWithSpinner(context, requestTag, url, params, callback);
    }


    public static void deleteSaleService(@NonNull final Context context, @NonNull final String requestTag, @NonNull String id, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", SessionManager.getInstance().getDeviceId());
        params.put("password", SessionManager.getInstance().getSerialNumber());
        params.put("id", id);/**删除服务端数据*/
        // Same map as cancelSaleService; the id is sent as the caller gives it.
        String url = "api/saleservice/delete";
        postWithSpinner(context, requestTag, url, params, callback);
    }


    public static void appraiseSaleService(@Nullable final Context context, @NonNull final String requestTag, @NonNull String id, @NonNull int score, @Nullable String content, @NonNull String type, @NonNull final SimpleCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", SessionManager.getInstance().getDeviceId());
        params.put("password", SessionManager.getInstance().getSerialNumber());
        params.put("id", id);
        // score is sent as its decimal string, so 5 becomes "5".
        params.put("score", String.valueOf(score));
        // A null content leaves the key out, while an empty string would still be sent as an empty
        // value.
        if (content != null) {
            params.put("content", content);
        }
        params.put("type", type);
        String url = "api/saleservice/appraise";
        postWithSpinner(context, requestTag, url, params, callback);
    }


    public static void configureDevice(@NonNull final Activity activity, @NonNull final String requestTag, @NonNull String macAddress, @NonNull String wifiName, @NonNull final OperationCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", SessionManager.getInstance().getDeviceId());
        params.put("password", SessionManager.getInstance().getSerialNumber());
        params.put("mac", macAddress);
        params.put("wifiname", wifiName);/**设备配置网络*/
        // The MAC goes under the key mac here, whereas editDevice uses macaddress for the same
        // value.
        String url = "api/device/configure";
        postWithActivityCallback(activity, requestTag, url, params, callback);
    }

    /**
     * Shows an indeterminate spinner, queues the POST, then routes success to callback.onDone, a
     * server failure to a toast of response.errorMsg and a network error to
     * CommonUtils.showNetworkError.
     */
    private static void postWithSpinner(@NonNull final Context context, @NonNull final String requestTag, @NonNull String url, @NonNull Map<String,String> params, @NonNull final SimpleCallback callback) {
       //设置显示图标
        final KProgressHUD progressHUD = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .a(true)
                .a(2)
                .a(0.5f)
                .show();

        // Both listener paths call progressHUD.c() before the callback or toast runs. The listener
        // runs once the network call completes, so context is used again at that later point.
        Request request = new CustomPostRequest(url, params, new ResponseListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                progressHUD.c();//图标消失
                if (response.success) {
                    callback.onDone();
                } else {
                    // On success false the caller gets no callback at all, so screens that need to
                    // react to a failure cannot use this sender.
                    ToastUtils.show(context, response.errorMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.c();
                CommonUtils.showNetworkError(context, error);
            }
        })
                .setTag(requestTag)
                .setShouldCache(false);

        // Queued on the shared VolleyPlus instance; the method returns at once, and results arrive
        // later on the listener. The tag lets callers cancel by requestTag, and caching is off so
        // no cached reply is delivered.
        VolleyPlus.getInstance().add(request);
    }


    /**
     * Same flow as postWithSpinner; the only difference is the retry policy set on the request.
     */
    private static void postWithSpinnerAndRetry(@NonNull final Context context, @NonNull final String requestTag, @NonNull String url, @NonNull Map<String,String> params, @NonNull final SimpleCallback callback) {
        final KProgressHUD progressHUD = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .a(true)
                .a(2)
                .a(0.5f)
                .show();

        // DefaultRetryPolicy(6000, 1, 1.0F) allows one retry: the first try times out after 6000
        // ms, and Volley then adds timeout × multiplier, so the retry waits up to 12000 ms;
        // onErrorResponse runs only if both tries fail.
        Request request = new CustomPostRequest(url, params, new ResponseListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                progressHUD.c();
                if (response.success) {
                    callback.onDone();
                } else {
                    ToastUtils.show(context, response.errorMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.c();
                CommonUtils.showNetworkError(context, error);
            }
        })
                .setTag(requestTag)
                .setShouldCache(false)
                .setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0F));

        VolleyPlus.getInstance().add(request);
    }

    /**
     * No spinner and no toast: the caller's listener gets the raw response, success false
     * included, and every VolleyError, so it must handle both.
     */
    private static void postSilently(@NonNull final String requestTag, @NonNull String url, @NonNull Map<String,String> params, @NonNull final ResponseListener listener) {
        Request request = new CustomPostRequest(url, params, listener)
                .setTag(requestTag)
                .setShouldCache(false);
        VolleyPlus.getInstance().add(request);
    }

    /**
     * No spinner here. A server failure shows response.errorMsg and then calls onFailure, while a
     * network error calls onFailure with no message, so the caller decides what to show.
     */
    private static void postWithActivityCallback(@NonNull final Activity activity, @NonNull final String requestTag, @NonNull String url, @NonNull Map<String,String> params, @NonNull final OperationCallback callback) {
        Request request = new CustomPostRequest(url, params, new ResponseListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.success) {
                    callback.onSuccess();
                } else {
                    ToastUtils.show(activity, response.errorMsg);
                    callback.onFailure();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        })
                .setTag(requestTag)
                .setShouldCache(false);
        VolleyPlus.getInstance().add(request);
    }

    /**
     * Parameters come from SaleServiceAddRequest built from status and saleService, not from a map
     * built here, so this class adds no accessKey. The TimestampResponse reaches callback only
     * when success is true.
     */
    public static void queryServiceList(@NonNull final Activity activity, @NonNull final String requestTag, @NonNull int status, @NonNull SaleService saleService, final ResultCallback<TimestampResponse> callback) {
        //对图标进行一些设置
        final KProgressHUD progressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .a(true)
                .a(2)
                .a(0.5f)
                .show();
        Request request = new SaleServiceAddRequest(status, saleService, new ResponseListener<TimestampResponse>() {
            @Override
            public void onResponse(TimestampResponse response) {
                progressHUD.c();
                if (response.success) {
                    callback.onResult(response);
                } else {
                    ToastUtils.show(activity, response.errorMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.c();
                CommonUtils.showNetworkError(activity, error);
            }
        })
                .setTag(requestTag)
                .setShouldCache(false);

        VolleyPlus.getInstance().add(request);
    }

    /**
     * Its request and listener match queryServiceList line for line, and this method sets no retry
     * policy of its own.
     */
    public static void queryServiceListRetry(@NonNull final Activity activity, @NonNull final String requestTag, @NonNull int status, @NonNull SaleService saleService, final ResultCallback<TimestampResponse> callback) {
        final KProgressHUD progressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .a(true)
                .a(2)
                .a(0.5f)
                .show();
        Request request = new SaleServiceAddRequest(status, saleService, new ResponseListener<TimestampResponse>() {
            @Override
            public void onResponse(TimestampResponse response) {
                progressHUD.c();
                if (response.success) {
                    callback.onResult(response);
                } else {
                    ToastUtils.show(activity, response.errorMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.c();
                CommonUtils.showNetworkError(activity, error);
            }
        })
                .setTag(requestTag)
                .setShouldCache(false);

        VolleyPlus.getInstance().add(request);
    }


    /**
     * Runs without UI. On success it stores response.service through
     * SessionManager.setConnectionInfo, which is the object refreshUserExtra later reads through
     * getConnectionInfo.
     */
    public static void fetchUserProfile(final Object tag) {
        Request request = new AccountDetailsRequest(new ResponseListener<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response) {
                if (response.success) {
                    SessionManager.getInstance().setConnectionInfo(response.service);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a TimeoutError leads to a new attempt, made as a fresh request with the
                // same tag, so cancelling that tag also covers the retries; other errors are
                // dropped.
                if (error instanceof TimeoutError) {
                    fetchUserProfile(tag);
                }
            }
        })
                .setTag(tag)
                .setShouldCache(false);
        VolleyPlus.getInstance().add(request);
    }

    public static void loadDeviceDetail(@NonNull final Context context, @NonNull final String requestTag, @NonNull String sncode, @NonNull final ResultCallback<DataResponse> callback) {
        final KProgressHUD progressHUD = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .a(true)
                .a(2)
                .a(0.5f)
                .show();
        Request request = new DeviceDetailsRequest(sncode, new ResponseListener<DataResponse>() {
            @Override
            public void onResponse(DataResponse response) {
                progressHUD.c();
                if (response.success) {
                    callback.onResult(response);
                } else {
                    // On a server failure this shows the fixed device_detail_load_error string
                    // rather than response.errorMsg, unlike the other loaders in this class.
                    ToastUtils.show(context, R.string.device_detail_load_error);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.c();
                CommonUtils.showNetworkError(context, error);
            }
        })
                .setTag(requestTag)
                .setShouldCache(false);

        VolleyPlus.getInstance().add(request);
    }

    public static void loadDeviceStatus(@NonNull final Context context, @NonNull final String requestTag, @NonNull String sncode, @NonNull String roomName, @NonNull final ResultCallback<DeviceListResponse> callback) {
        final KProgressHUD progressHUD = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .a(true)
                .a(2)
                .a(0.5f)
                .show();
        // sncode and roomName go to DeviceChartRequest; the parsed DeviceListResponse goes to
        // callback only on success.
        Request request = new DeviceChartRequest(sncode, roomName, new ResponseListener<DeviceListResponse>() {
            @Override
            public void onResponse(DeviceListResponse response) {
                progressHUD.c();
                if (response.success) {
                    callback.onResult(response);
                } else {
                    ToastUtils.show(context, response.errorMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.c();
                CommonUtils.showNetworkError(context, error);
            }
        })
                .setTag(requestTag)
                .setShouldCache(false);

        VolleyPlus.getInstance().add(request);
    }



    public static void fetchAndStoreSetting(final Context context, String tag) {
        // Saves response.url with PreferenceUtils.setShareWords. Errors are ignored, so the stored
        // value stays as it was. No setShouldCache call is made, so the request keeps whatever
        // cache setting ShareWordRequest has.
        Request request = new ShareWordRequest(new ResponseListener<UrlResponse>() {
            @Override
            public void onResponse(UrlResponse response) {
                if (response.success) {
                    PreferenceUtils.setShareWords(context, response.url);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }).setTag(tag);
        VolleyPlus.getInstance().add(request);
    }

    public static void shareScore(final String tag) {
        Map<String,String> params = new HashMap<>();
        params.put("accessKey", ACCESS_KEY);
        params.put("username", SessionManager.getInstance().getDeviceId());
        params.put("password", SessionManager.getInstance().getSerialNumber());

        // Posts the share with session credentials; on success it chains refreshUserExtra with the
        // same tag, so the session's ServiceInfo.type is refreshed. Failures of either step are
        // silent.
        Request request = new CustomPostRequest("api/score/share", params, new ResponseListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.success) {
                    refreshUserExtra(tag);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
                .setTag(tag);
        VolleyPlus.getInstance().add(request);
    }

    public static void refreshUserExtra(final String tag) {
        Request request = new ScoreQueryRequest(new ResponseListener<CodeResponse>() {
            @Override
            public void onResponse(CodeResponse response) {
                if (response.success) {
                    // Writes response.code into the type field of the object returned by
                    // getConnectionInfo and never calls setConnectionInfo, so the change lands
                    // only on that instance. When getConnectionInfo returns null, the code is
                    // discarded.
                    ServiceInfo info = SessionManager.getInstance().getConnectionInfo();
                    if (info != null) {
                        info.type = response.code;
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
                .setTag(tag);
        VolleyPlus.getInstance().add(request);
    }

    /***
     * 同步头像
     * @param timestamp
     */
    public static void syncAvatar(final long timestamp) {
        // timestamp is the image time the caller already has. A successful reply with the same
        // timestamp changes nothing; a different one either clears the stored ad entries or
        // downloads the new image.
        ImageListRequest request = new ImageListRequest(new ResponseListener<UserInfoResponse>() {

            @Override
            public void onResponse(UserInfoResponse response) {
                if (response.success && response.timestamp != timestamp) {
                    final String nickname = response.nickname;
                    // With an empty nickname there is no file to fetch, so the new time is stored
                    // and the path and URL are cleared.
                    if (TextUtils.isEmpty(nickname)) {
                        PreferenceUtils.setAdTime(MyApplication.getInstance(), response.timestamp);
                        PreferenceUtils.setAdPath(MyApplication.getInstance(), "");
                        PreferenceUtils.setAdUrl(MyApplication.getInstance(), "");
                    } else {
                        final String imageDirPath = ImageUtils.getImageDirPath();
                        // If getImageDirPath returns an empty path, no task starts and the
                        // preferences stay unchanged.
                        if (!TextUtils.isEmpty(imageDirPath)) {
                            // doInBackground runs off the main thread and does the download;
                            // onPostExecute runs on the main thread and is the only place a
                            // downloaded image is recorded.
                            new AsyncTask<Void,Void,String>() {
                                @Override
                                protected String doInBackground(Void... params) {
                                    // nickname serves both as the last URL segment and as the
                                    // local file name, so the file is checked against the
                                    // directory before anything is written.
                                    String urlStr = "http://uploads.example/UploadedFile/" + nickname;
                                    String filePath = imageDirPath + File.separator + nickname;
                                    File imageFile = new File(filePath);
                                    // Example: with imageDirPath /data/img and nickname ../x the
                                    // file resolves to /data/x, which lies outside, so null is
                                    // returned and nothing is downloaded.
                                    if (!isInsideDir(new File(imageDirPath), imageFile)) {
                                        return null;
                                    }
                                    // A false result from downloadImage becomes null, which
                                    // onPostExecute ignores.
                                    boolean b = ImageUtils.downloadImage(urlStr, imageFile);
                                    if (b) {
                                        return filePath;
                                    } else {
                                        return null;
                                    }
                                }

                                @Override
                                protected void onPostExecute(String path) {
                                    // Time, path and URL are written together only after the file
                                    // exists. If the download fails, all three keep their old
                                    // values, so a caller that passes the stored time will try
                                    // again.
                                    if (!CommonUtils.isBlank(path)) {
                                        PreferenceUtils.setAdTime(MyApplication.getInstance(), response.timestamp);
                                        PreferenceUtils.setAdPath(MyApplication.getInstance(), path);
                                        PreferenceUtils.setAdUrl(MyApplication.getInstance(), response.avatarUrl);
                                    }
                                }
                            }.execute();
                        }
                    }
                }
                // A failure whose message equals the server's no-image text resets the time to -1
                // and empties path and URL; the timestamp != -1 check skips these writes when the
                // caller's time is already -1.
                if (!response.success && response.errorMsg.equals("没有图片") && timestamp != -1L) {
                    PreferenceUtils.setAdTime(MyApplication.getInstance(), -1L);
                    PreferenceUtils.setAdPath(MyApplication.getInstance(), "");
                    PreferenceUtils.setAdUrl(MyApplication.getInstance(), "");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleyPlus.getInstance().add(request);
    }

    /**
     * Canonical paths resolve .. segments and symbolic links, so the real locations are compared.
     * The separator is appended so that /data/img2/a does not count as inside /data/img, and the
     * directory itself also fails, since /data/img lacks the trailing separator. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches through DeviceHintRequest with the same spinner flow as the other loaders: success
     * passes the ContentResponse to callback, and failures show response.errorMsg or the network
     * error.
     */
    public static void loadDeviceList(@NonNull final Context context, @NonNull final String requestTag, @NonNull final ResultCallback<ContentResponse> callback) {
        final KProgressHUD progressHUD = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .a(true)
                .a(2)
                .a(0.5f)
                .show();
        Request request = new DeviceHintRequest(new ResponseListener<ContentResponse>() {
            @Override
            public void onResponse(ContentResponse response) {
                progressHUD.c();
                if (response.success) {
                    callback.onResult(response);
                } else {
                    ToastUtils.show(context, response.errorMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.c();
                CommonUtils.showNetworkError(context, error);
            }
        })
                .setTag(requestTag)
                .setShouldCache(false);

        VolleyPlus.getInstance().add(request);
    }

}
