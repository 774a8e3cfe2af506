/*
 * Response carrying one string of content plus the inherited status fields.
 */
package com.pelralia.bolebao.network.response;

public class ContentResponse extends BaseResponse {

    public String content;
}
