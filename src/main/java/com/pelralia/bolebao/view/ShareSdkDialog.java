/*
 * Bottom sheet dialog that shares a screenshot of the host activity to QQ, Sina Weibo, WeChat or
 * WeChat Moments through ShareSDK. onCreate sizes and anchors the window, then initViews wires the
 * five buttons and loads the share text, title and link. A click dismisses the dialog and runs one
 * share method. Each share method initializes ShareSDK, captures the screen to an image path,
 * builds that platform's parameters and calls share. Every platform reports back to the one
 * listener field, which only shows a toast.
 */
package com.pelralia.bolebao.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.util.ImageUtils;
import com.pelralia.bolebao.util.PreferenceUtils;
import com.pelralia.bolebao.util.ToastUtils;

import java.util.HashMap;

/**
 * Clicks from all five buttons go to onClick, which dispatches on the view id.
 */
public class ShareSdkDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept alongside getContext() because the ShareSDK calls, the screen capture and the
     * preference and string lookups all take the activity.
     */
    private Activity mActivity;    
    private ImageView mIvShareWeibo, mIvShareFriends, mIvShareQQ, mIvShareWechat, mTvCancel;
    /**
     * Filled in initViews, so it is null until onCreate has run; the QQ and Weibo shares use all
     * three, and the two WeChat shares send only the image.
     */
    private String mShareWords;
    private String mTitle;
    private String mUrl;
    
    public ShareSdkDialog(Activity activity) {
        super(activity, R.style.AppDialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_water);
        
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Full width and content height, together with bottom gravity, place the dialog as a sheet
        // along the bottom edge of the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        win.setGravity(Gravity.BOTTOM);
        win.getAttributes().windowAnimations = R.style.DialogSlideUpAnimation;
        
        initViews();
    }
    
    private void initViews() {
        mIvShareWeibo = (ImageView) findViewById(R.id.share_microblog);
        mIvShareFriends = (ImageView) findViewById(R.id.share_friends);
        mIvShareWechat = (ImageView) findViewById(R.id.share_wechat);
        mIvShareQQ = (ImageView) findViewById(R.id.share_qq);
        mTvCancel = (ImageView) findViewById(R.id.cancel);
        mIvShareFriends.setOnClickListener(this);
        mIvShareQQ.setOnClickListener(this);
        mIvShareWechat.setOnClickListener(this);
        mIvShareWeibo.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);

        // The share text comes from stored preferences, the title is the app name and the link is
        // a fixed store address.
        mShareWords = PreferenceUtils.getShareWords(mActivity);
        mTitle = mActivity.getString(R.string.app_name);
        mUrl = "https://store.example/";
    }
    
    /**
     * All four platforms share this one instance; it ignores the platform, action and result map
     * and only toasts success, failure or cancel.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            ToastUtils.show(getContext(), R.string.share_success);
        }
        @Override
        public void onError(Platform plat, int action, Throwable t) {
            ToastUtils.show(getContext(), R.string.share_failed);
        }
        @Override
        public void onCancel(Platform plat, int action) {
            ToastUtils.show(getContext(), R.string.share_cancel);
        }
    };
    
    /**
     * The QQ share sends a title linking to the store URL, the preference text and the screenshot.
     */
    private void shareQQ() {
    	ShareSDK.initSDK(mActivity);
        Platform qq = ShareSDK.getPlatform(mActivity, QQ.NAME);
        QQ.ShareParams Qparams = new QQ.ShareParams();
        Qparams.setTitle(mTitle);
        Qparams.setTitleUrl(mUrl);
        Qparams.setText(mShareWords);
        // The screen is captured at share time, after the click has already called dismiss, and
        // the returned path becomes the image.
        final String imageString = ImageUtils.captureScreen(mActivity);
        Qparams.setImagePath(imageString);
        qq.setPlatformActionListener(mPlatformActionListener);
        qq.share(Qparams);
    }
    
    private void shareSinaWeibo() {    	
    	ShareSDK.initSDK(mActivity);
    	cn.sharesdk.sina.weibo.SinaWeibo.ShareParams sinaWeiboparams = new SinaWeibo.ShareParams();
        final String imageString = ImageUtils.captureScreen(mActivity);
        sinaWeiboparams.setImagePath(imageString);
        sinaWeiboparams.setTitle(mTitle);
        sinaWeiboparams.setTitleUrl(mUrl);
        sinaWeiboparams.setText(mShareWords);
        sinaWeiboparams.setUrl(mUrl);
        // Unlike the other three platforms, Weibo is looked up without passing the activity.
        Platform weibo = ShareSDK.getPlatform(cn.sharesdk.sina.weibo.SinaWeibo.NAME);
        weibo.SSOSetting(true);
        weibo.setPlatformActionListener(mPlatformActionListener);
        weibo.share(sinaWeiboparams);
    }
    
    /**
     * Sends only the screenshot, as an image share, to a WeChat chat; no title, text or URL is
     * set.
     */
    private void shareWechat() {
      ShareSDK.initSDK(mActivity);
      Platform wechat = ShareSDK.getPlatform(mActivity, Wechat.NAME);
      Wechat.ShareParams WCparams = new Wechat.ShareParams();
      WCparams.setShareType(Platform.SHARE_IMAGE);
      final String imageString = ImageUtils.captureScreen(mActivity);
      WCparams.setImagePath(imageString);
      // A missing client only adds a toast, and control still goes on to the share call.
      if (!wechat.isClientValid()) {
          ToastUtils.show(getContext(), R.string.not_install_wechat_note);
      }
      wechat.setPlatformActionListener(mPlatformActionListener); 
      wechat.share(WCparams);
    }
    
    /**
     * Does the same image-only share as shareWechat, but builds the generic Platform.ShareParams
     * and sends it to the WeChat Moments platform.
     */
    private void shareWechatFriends() {    
      ShareSDK.initSDK(mActivity);
      Platform.ShareParams sharePrameters = new Platform.ShareParams();
      final String imageString = ImageUtils.captureScreen(mActivity);
      sharePrameters.setImagePath(imageString);
      sharePrameters.setShareType(Platform.SHARE_IMAGE);
      Platform wechat = ShareSDK.getPlatform(mActivity, WechatMoments.NAME);
      if (!wechat.isClientValid()) {
          ToastUtils.show(getContext(), R.string.not_install_wechat_note);
      }
      wechat.setPlatformActionListener(mPlatformActionListener);
      wechat.share(sharePrameters);
    }

    @Override
    public void onClick(View v) {
        // Every share case dismisses before sharing, so the dialog is already closing when the
        // screen is captured; cancel only dismisses, and unknown ids are ignored.
        switch (v.getId()) {
        case R.id.share_wechat:
            dismiss();
            shareWechat();
            break;
        case R.id.share_microblog:
            dismiss();
            shareSinaWeibo();
            break;
        case R.id.share_friends:
            dismiss();
            shareWechatFriends();
            break;
        case R.id.share_qq:
            dismiss();
            shareQQ();
            break;
        case R.id.cancel:
            dismiss();
            break; 
        default:
            break;
        }
    }
    
}
