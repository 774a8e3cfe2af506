/*
 * Response carrying a single DeviceInfo object in data, plus the status fields.
 */
package com.pelralia.bolebao.network.response;

import com.pelralia.bolebao.cache.DeviceInfo;

public class DataResponse extends BaseResponse {
    public DeviceInfo data;
}
