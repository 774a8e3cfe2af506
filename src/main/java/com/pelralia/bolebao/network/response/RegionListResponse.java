/*
 * Response carrying a list of Region objects under regions, plus the status fields.
 */
package com.pelralia.bolebao.network.response;

import com.pelralia.bolebao.network.data.Region;

import java.util.List;

public class RegionListResponse extends BaseResponse {

    public List<Region> regions;
}
