/*
 * Response carrying a single long timestamp plus the inherited status fields.
 */
package com.pelralia.bolebao.network.response;

public class TimestampResponse extends BaseResponse {

    public long timestamp;
}
