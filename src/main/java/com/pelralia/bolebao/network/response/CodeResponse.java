/*
 * Response carrying an integer code plus the inherited success and errorMsg.
 */
package com.pelralia.bolebao.network.response;

public class CodeResponse extends BaseResponse {

    public int code;

}
