/*
 * Response carrying one ServiceInfo under service, plus the inherited status fields.
 */
package com.pelralia.bolebao.network.response;

import com.pelralia.bolebao.network.data.ServiceInfo;

public class ServiceResponse extends BaseResponse {

    public ServiceInfo service;
}
