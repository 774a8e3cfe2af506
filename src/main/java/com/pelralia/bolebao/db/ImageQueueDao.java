/*
 * Holds a per-user queue of image names waiting to be uploaded. addImage stamps each entry with
 * the current time, and getLatestOne returns the entry with the smallest operation_time.
 * finishSynchUp deletes that entry by its _id, so the next call yields the following one.
 */
package com.pelralia.bolebao.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.bolebao.MyApplication;
import com.pelralia.bolebao.domain.ImageQueue;
import com.pelralia.bolebao.storage.PreferenceStorage;

public class ImageQueueDao {
	
	private PreferenceStorage ps;
	
	public ImageQueueDao(){
		MyApplication app = MyApplication.getInstance();
		ps = new PreferenceStorage(app);
	}
	
	public ImageQueue getLatestOne(){
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_image_queue WHERE username=? ORDER BY operation_time";
		Cursor c = db.query(sql, new String[]{ps.getUsername()});
		ImageQueue iq = null;
		// Only the first row of the ascending order is read; null when the user has no queued
		// images.
		if(c.moveToFirst()){
			iq = new ImageQueue();
			iq.setId(c.getInt(c.getColumnIndex("_id")));
			iq.setImageName(c.getString(c.getColumnIndex("image_name")));
			iq.setOperationTime(c.getLong(c.getColumnIndex("operation_time")));
		}
		c.close();
		return iq;
	}
	
	public void addImage(ImageQueue item){
		ContentValues cv = new ContentValues();
		cv.put("username", ps.getUsername());
		cv.put("image_name", item.getImageName());
		cv.put("operation_time", System.currentTimeMillis());
		DBHelper db = DBHelper.getInstance();
		db.insert("t_image_queue", cv);
	}
	
	public void finishSynchUp(ImageQueue item){
		DBHelper db = DBHelper.getInstance();
		db.delete("t_image_queue", "_id=?", new String[]{item.getId() + ""});
	}

}
