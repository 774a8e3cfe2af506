/*
 * Keeps the current user's devices in t_device and tracks which rows still differ from the server,
 * scoping most rows by the username from PreferenceStorage. Each local change stamps
 * last_operation, sets operation_type (1 add, 2 update, 3 delete) and clears is_synch.
 * getUnsynchList feeds those rows to an upload, after which finishSynchUp deletes type 3 rows or
 * flags the rest as synced. For a download, markUnsynch clears the flag on all rows and
 * finishSynchDown(device) sets it for each received device. The no-argument finishSynchDown then
 * deletes whatever is still unsynced, which also removes local changes not yet uploaded.
 */
package com.pelralia.bolebao.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.bolebao.MyApplication;
import com.pelralia.bolebao.domain.Device;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {

	private PreferenceStorage ps;
	
	public DeviceDao(){
		MyApplication app = MyApplication.getInstance();
		ps = new PreferenceStorage(app);
	}
	
	/**
	 * 添加新设备
	 * @param device 新设备
	 * @param fromServer 是否从服务器端同步下来的
	 */
	public void addDevice(Device device, boolean fromServer){
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("username", ps.getUsername());
		cv.put("mac", device.getMac());
		cv.put("name", device.getName());
		// Server copies keep their own order number and count as already synced.
		if(fromServer){
			cv.put("order_number", device.getOrderNumber());
			cv.put("is_synch", 1);
		} else {
			// A local addition goes after the highest order number in the whole table, across all
			// users; for example, a max of 4 gives 5. The chosen value is also written back into
			// the device object.
			int orderNumber = 0;
			String sql = "SELECT max(order_number) FROM t_device";
			Cursor c = db.query(sql, null);
			if(c.moveToFirst()){
				orderNumber = c.getInt(0) + 1;
			}
			c.close();
			device.setOrderNumber(orderNumber);
			cv.put("order_number", orderNumber);
			cv.put("is_synch", 0);
		}
		// Only mac and name come from the device here; company_code, device_type and auth_code
		// stay null until updateDevice writes them.
		cv.put("last_operation", System.currentTimeMillis());
		cv.put("operation_type", 1);
		cv.put("is_deleted", 0);
		db.insert("t_device", cv);
	}
	
	/**
	 * Maps a SELECT * row by column name; username and image_name are not read.
	 */
	private Device fill(Cursor c){
		Device device = new Device();
		device.setId(c.getInt(c.getColumnIndex("_id")));
		device.setMac(c.getString(c.getColumnIndex("mac")));
		device.setName(c.getString(c.getColumnIndex("name")));
		device.setCompanyCode(c.getString(c.getColumnIndex("company_code")));
		device.setDeviceType(c.getString(c.getColumnIndex("device_type")));
		device.setAuthCode(c.getString(c.getColumnIndex("auth_code")));
		device.setOrderNumber(c.getInt(c.getColumnIndex("order_number")));
		device.setLastOperation(c.getLong(c.getColumnIndex("last_operation")));
		device.setOperationType(c.getInt(c.getColumnIndex("operation_type")));
		device.setIsSynch(c.getInt(c.getColumnIndex("is_synch")));
		device.setIsDeleted(c.getInt(c.getColumnIndex("is_deleted")));
		return device;
	}
	
	public Device getByMac(String mac){
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_device WHERE username=? AND mac=?";
		Cursor c = db.query(sql, new String[]{ps.getUsername(), mac});
		Device device = null;
		// No unique constraint covers username and mac, so with duplicates only the first row is
		// returned; null when none match.
		if(c.moveToFirst()){
			device = fill(c);
		}
		c.close();
		return device;
	}
	/**
	 * 通过sncode取得设备
	 * @param sncode
	 * @return
	 */
	public Device getBySncode(String sncode){
		DBHelper db = DBHelper.getInstance();
		// The table keeps the sncode in its mac column (see SynchDownDataTask).
		String sql = "SELECT * FROM t_device WHERE username=? AND mac=?";
		Cursor cursor = db.query(sql, new String[]{ps.getUsername(), sncode});
		Device device = null;
		// On a fresh cursor, moveToNext lands on the first row, the same as moveToFirst.
		if (cursor.moveToNext()) {
			device = fill(cursor);
		}
		cursor.close();
		return device;
	}

	public List<Device> getValidList(){
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_device WHERE username=? AND is_deleted=0 ORDER BY order_number";
		List<Device> list = new ArrayList<Device>();
		Cursor c = db.query(sql, new String[]{ps.getUsername()});
		while(c.moveToNext()){
			list.add(fill(c));
		}
		c.close();
		return list;
	}
	
	public List<Device> getUnsynchList(){
		DBHelper db = DBHelper.getInstance();
		// Includes soft-deleted rows, because those still have to reach the server; the oldest
		// change comes first.
		String sql = "SELECT * FROM t_device WHERE username=? AND is_synch=0 ORDER BY last_operation";
		List<Device> list = new ArrayList<Device>();
		Cursor c = db.query(sql, new String[]{ps.getUsername()});
		while(c.moveToNext()){
			list.add(fill(c));
		}
		c.close();
		return list;
	}
	
	/**
	 * 删除设备
	 * @param list
	 */
	public void markDeleted(List<Device> list){
		DBHelper db = DBHelper.getInstance();
		// One ContentValues is reused, so every device in the list gets the same timestamp; each
		// update runs on its own, outside any transaction.
		ContentValues cv = new ContentValues();		
		cv.put("last_operation", System.currentTimeMillis());
		cv.put("operation_type", 3);
		cv.put("is_synch", 0);
		cv.put("is_deleted", 1);
		for(Device device : list){
			db.update("t_device", cv, "username=? AND mac=?", new String[]{ps.getUsername(), device.getMac()});
		}
	}
	
	public void updateDevice(Device device, boolean isRestore){
		// Nothing is written when the mac is empty, since the row is located by mac.
		if(!StringUtil.isEmpty(device.getMac())){
			ContentValues cv = new ContentValues();
			cv.put("name", device.getName());
			cv.put("company_code", device.getCompanyCode());
			cv.put("device_type", device.getDeviceType());
			cv.put("auth_code", device.getAuthCode());
			cv.put("order_number", device.getOrderNumber());
			cv.put("last_operation", System.currentTimeMillis());
			cv.put("operation_type", 2);
			cv.put("is_synch", 0);
			// Without isRestore, a soft-deleted device stays hidden even though its fields change.
			if(isRestore){
				cv.put("is_deleted", 0);
			}
			DBHelper db = DBHelper.getInstance();
			db.update("t_device", cv, "username=? AND mac=?", new String[]{ps.getUsername(), device.getMac()});
		}
	}
	
	public void markUnsynch(){
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		// Only the flag changes; operation_type and last_operation keep their values.
		cv.put("is_synch", 0);
		db.update("t_device", cv, "username=?", new String[]{ps.getUsername()});
	}
	
	public void finishSynchUp(Device device){
		DBHelper db = DBHelper.getInstance();
		// Decides by the operation type on the passed object, as loaded by getUnsynchList. A
		// confirmed delete removes the row for good, and any other type just becomes synced.
		if(device.getOperationType() == 3){
			db.delete("t_device", "_id=?", new String[]{device.getId() + ""});
		} else {
			ContentValues cv = new ContentValues();
			cv.put("is_synch", 1);
			db.update("t_device", cv, "_id=?", new String[]{device.getId() + ""});
		}
	}
	
	public void finishSynchDown(Device device){
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("is_synch", 1);
		db.update("t_device", cv, "username=? AND mac=?", new String[]{ps.getUsername(), device.getMac()});
	}
	
	public void finishSynchDown(){
		DBHelper db = DBHelper.getInstance();
		db.delete("t_device", "username=? AND is_synch=0", new String[]{ps.getUsername()});
	}
	
}
