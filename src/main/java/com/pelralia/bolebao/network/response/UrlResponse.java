/*
 * Response carrying a url string plus the inherited success and errorMsg.
 */
package com.pelralia.bolebao.network.response;

public class UrlResponse extends BaseResponse {
    public String url;
}
