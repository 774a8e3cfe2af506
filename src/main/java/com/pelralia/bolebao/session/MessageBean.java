package com.pelralia.bolebao.session;

/**
 * 推送消息，对应 message 表的一行（列见 provider.DatabaseHelper）
 */
public class MessageBean {

    public int id;

    public String title;

    public String content;

    public String url;

    public String data;

    public int msgType;

    public int type;

    /* 0 未读，1 已读 */
    public int isRead;

    /* 收到的时间 */
    public long time;
}
