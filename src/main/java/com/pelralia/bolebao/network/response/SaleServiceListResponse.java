/*
 * Response carrying a list of SaleService entries under saleServices, plus the status fields.
 */
package com.pelralia.bolebao.network.response;

import com.pelralia.bolebao.network.data.SaleService;

import java.util.List;

public class SaleServiceListResponse extends BaseResponse {

    public List<SaleService> saleServices;
}
