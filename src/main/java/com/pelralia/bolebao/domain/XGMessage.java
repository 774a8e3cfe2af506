/*
 * Bean for one stored push message: its text, a link, a type code, the time it was received and a
 * read flag. Type and read state are plain ints, so callers compare them against the numbers noted
 * on each field.
 */
package com.pelralia.bolebao.domain;

// 推送消息，t_xg_message 的一行
public class XGMessage {

	private int id;
	private String xgcontent;
	private int msgType;	// 0 系统通知，其它为故障通知
	/**
	 * Stored as received alongside the content, with no parsing here.
	 */
	private String url;
	private long receiveTime;	// 接收时间（毫秒）
	private int isread;	// 0 未读 1 已读

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getXgcontent() {
		return xgcontent;
	}

	public void setXgcontent(String xgcontent) {
		this.xgcontent = xgcontent;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

}
