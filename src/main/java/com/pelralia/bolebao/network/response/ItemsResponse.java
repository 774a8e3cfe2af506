/*
 * Response carrying a list of DeviceInfo objects under items, plus the status fields.
 */
package com.pelralia.bolebao.network.response;

import com.pelralia.bolebao.cache.DeviceInfo;

import java.util.List;

public class ItemsResponse extends BaseResponse {
    public List<DeviceInfo> items;
}
