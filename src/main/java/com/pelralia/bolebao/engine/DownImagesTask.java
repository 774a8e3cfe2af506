/*
 * Downloads one named image from the uploaded-files URL into the FileStorage icon directory when
 * no usable local copy exists. It then always notifies a Handler with message 4385 and the image
 * name. Download errors are only logged, so the message is sent whether the file was fetched, was
 * already present, or failed to arrive.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelralia.bolebao.storage.FileStorage;
import com.pelralia.droid.utils.StringUtil;

import java.io.File;

public class DownImagesTask extends AbstractHttpTask {
	
	private static final String TAG = "DownImagesTask";
	private Handler handler;
	private String imageName;
	private FileStorage fs;
	
	public DownImagesTask(Context ctx,Handler handler,String imageName) {
		this.handler = handler;
		this.imageName = imageName;
		this.fs = new FileStorage();
	}

	@Override
	public void run() {
		synchDownImage();
		Message.obtain(handler,4385,this.imageName).sendToTarget();
	}

	
	private void synchDownImage(){
		File iconDir = fs.getIconDir();
		// An empty name skips all file work, but run still sends the 4385 message with that name.
		if(!StringUtil.isEmpty(imageName)){
			File imageFile = new File(iconDir,imageName);
			// drop a previously failed, empty download so it is fetched again
			if(imageFile.exists()&&imageFile.length()==0){
				imageFile.delete();
			}
			if(!imageFile.exists()){
			    String url = "http://service.example/UploadedFile/"+imageName;
			    try {
					doGetFile(url,imageFile);
				} catch (Exception ex) {
					Log.e(TAG,ex.getMessage(),ex);
				}
			}
		}
	}
}
