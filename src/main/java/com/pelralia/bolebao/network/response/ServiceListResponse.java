/*
 * Response carrying a list of DeviceAttribute entries under services, plus the status fields.
 */
package com.pelralia.bolebao.network.response;

import com.pelralia.bolebao.network.data.DeviceAttribute;

import java.util.List;

public class ServiceListResponse extends BaseResponse {

    public List<DeviceAttribute> services;
}
