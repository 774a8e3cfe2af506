/*
 * Response carrying a list of PriorityComparator entries under devices, plus the status fields.
 */
package com.pelralia.bolebao.network.response;

import com.pelralia.bolebao.network.data.PriorityComparator;

import java.util.List;

public class DeviceListResponse extends BaseResponse {

    public List<PriorityComparator> devices;
}
