package com.pelralia.bolebao.network.data;

/**
 * 滤芯（设备详情的 filterlist 及滤芯列表的 filter 中的一项）
 */
public class DeviceAttribute {

    /* 名称 */
    public String name;
    /* 英文名称 */
    public String nameEn;
    /* 简称，TCP推送的 xxLife 以它为前缀 */
    public String shortName;
    /* 剩余可用天数 */
    public int dayLife;
    /* 剩余寿命百分比 */
    public int life;
    /* 购买地址 */
    public String url;
    /* 说明 */
    public String note;
    /* 英文说明 */
    public String noteEn;
    /* 排序 */
    public int order;
    public String filterName;
}
