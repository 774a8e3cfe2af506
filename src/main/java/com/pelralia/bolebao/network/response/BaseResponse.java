/*
 * Base response with a success flag and error message, inherited by the responses that extend it.
 */
package com.pelralia.bolebao.network.response;

public class BaseResponse {

    public boolean success;
    public String errorMsg;
}
