/*
 * Response carrying a token string plus the inherited success and errorMsg.
 */
package com.pelralia.bolebao.network.response;

public class TokenResponse extends BaseResponse {
    public String token;
}
