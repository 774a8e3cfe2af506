/*
 * Name and count pair; unlike the other responses here, it does not extend BaseResponse.
 */
package com.pelralia.bolebao.network.response;

public class NamedCountResponse {

    public String name;

    public int count;
}
