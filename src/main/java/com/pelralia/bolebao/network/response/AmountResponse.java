/*
 * Response carrying a single float amount plus the inherited status fields.
 */
package com.pelralia.bolebao.network.response;

public class AmountResponse extends BaseResponse {

    public float amount;
}
