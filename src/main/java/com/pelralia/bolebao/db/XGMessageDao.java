/*
 * Stores push messages received for the current user in t_xg_message and returns them newest
 * first, either all together or filtered to msg_type 1 or 2. New messages start unread, and
 * getUnreadCount, markread and markAllRead keep the read flag. The delete methods remove one
 * message or all of the user's messages. Every query and change is scoped by the username from
 * PreferenceStorage.
 */
package com.pelralia.bolebao.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.bolebao.MyApplication;
import com.pelralia.bolebao.domain.XGMessage;
import com.pelralia.bolebao.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.List;

public class XGMessageDao{
	
	private PreferenceStorage ps;
	
	public XGMessageDao(){
		MyApplication app = MyApplication.getInstance();
		ps = new PreferenceStorage(app);
	}
	
	/**
	 * The data and username columns are not read into the message.
	 */
	private XGMessage fill(Cursor c){
		XGMessage msg = new XGMessage();
		msg.setId(c.getInt(c.getColumnIndex("_id")));
		msg.setXgcontent(c.getString(c.getColumnIndex("content")));
		msg.setMsgType(c.getInt(c.getColumnIndex("msg_type")));
		msg.setUrl(c.getString(c.getColumnIndex("url")));
		msg.setReceiveTime(c.getLong(c.getColumnIndex("receive_time")));
		msg.setIsread(c.getInt(c.getColumnIndex("is_read")));
		return msg;
	}
	
	public List<XGMessage> getMyMessageList(){
		DBHelper db = DBHelper.getInstance();
		// Newest first, by the local receive time.
		String sql = "SELECT * FROM t_xg_message WHERE username=? ORDER BY receive_time DESC";
		List<XGMessage> list = new ArrayList<XGMessage>();
		Cursor c = db.query(sql, new String[]{ps.getUsername()});
		while(c.moveToNext()){
			list.add(fill(c));
		}
		c.close();
		return list;
	}
	public List<XGMessage> getMyMessageHitchList(){
		DBHelper db = DBHelper.getInstance();
		// Returns the same rows as getMyMessageList, limited to msg_type 1; the next method does
		// the same for type 2.
		String sql = "SELECT * FROM t_xg_message WHERE username=? AND msg_type = 1 ORDER BY receive_time DESC";
		List<XGMessage> list = new ArrayList<XGMessage>();
		Cursor c = db.query(sql, new String[]{ps.getUsername()});
		while(c.moveToNext()){
			list.add(fill(c));
		}
		c.close();
		return list;
	}
	public List<XGMessage> getMyMessageAntiList(){
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_xg_message WHERE username=? AND msg_type = 2 ORDER BY receive_time DESC";
		List<XGMessage> list = new ArrayList<XGMessage>();
		Cursor c = db.query(sql, new String[]{ps.getUsername()});
		while(c.moveToNext()){
			list.add(fill(c));
		}
		c.close();
		return list;
	}
	/**
	 * 添加一条新的消息
	 * @param item 新消息对象
	 */
	public void addNewMessage(XGMessage item){
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("username", ps.getUsername());
		cv.put("content", item.getXgcontent());
		cv.put("msg_type", item.getMsgType());
		cv.put("url", item.getUrl());
		// The receive time is the local insert time, not a value taken from the message; the data
		// column is never written.
		cv.put("receive_time", System.currentTimeMillis());
		cv.put("is_read", 0);
		db.insert("t_xg_message", cv);
	}
	
	/**
	 * 取得未读消息数
	 * @return
	 */
	public int getUnreadCount(){
		int count = 0;
		DBHelper db = DBHelper.getInstance();
		// count(*) always yields one row, so the result is 0 when nothing is unread.
		String sql = "SELECT count(*) FROM t_xg_message WHERE username=? AND is_read=0";
		Cursor c = db.query(sql, new String[]{ps.getUsername()});
		if(c.moveToFirst()){
			count = c.getInt(0);
		}
		c.close();
		return count;
	}
	/**
	 * 标记已经读取到的那条消息为已读
	 * @param msg 已读取的消息
	 */
	public void markread(XGMessage msg){
		DBHelper db = DBHelper.getInstance();
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		// Matching on username as well means an id from another user's message changes nothing.
		db.update("t_xg_message", values, "_id=? AND username=?", new String[]{msg.getId() + "", ps.getUsername()});
	}
	
	public void markAllRead(){
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("is_read", 1);
		db.update("t_xg_message", cv, "username=?", new String[]{ps.getUsername()});
	}
	
	public void deleteMessage(XGMessage msg){
		DBHelper db = DBHelper.getInstance();
		db.delete("t_xg_message", "_id=? AND username=?", new String[]{msg.getId() + "", ps.getUsername()});
	}

	public void deleteAllMessage(XGMessage msg){
		DBHelper db = DBHelper.getInstance();
		// Removes every message of the current user, read or not.
		db.delete("t_xg_message", "username=?", new String[]{ps.getUsername()});
	}

}
