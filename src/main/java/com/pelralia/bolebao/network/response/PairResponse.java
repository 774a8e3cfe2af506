/*
 * Response carrying one string key and one string value, plus the status fields.
 */
package com.pelralia.bolebao.network.response;

public class PairResponse extends BaseResponse {

    public String key;
    public String value;
}
