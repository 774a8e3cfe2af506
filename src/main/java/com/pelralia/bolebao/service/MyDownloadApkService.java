/*
 * Download service configured per start: it builds an APK URL from the remoteVersion extra, marks
 * the file as an APK, sets the target directory, then hands over to the base service.
 */
package com.pelralia.bolebao.service;

import android.content.Intent;
import android.os.Bundle;

import com.pelralia.droid.net.DownloadFileService;

public class MyDownloadApkService extends DownloadFileService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assumes the start intent carries extras; a missing remoteVersion is concatenated into
        // the URL as the text "null".
        Bundle bundle = intent.getExtras();
        String remoteVersion = bundle.getString("remoteVersion");
        String fileUrl = "http://download.example/files/app-" + remoteVersion + ".apk";
        setApkFile(true);
        setFileUrl(fileUrl);
        setFileDir("/bolebao/apk");
        return super.onStartCommand(intent, flags, startId);
    }
}
