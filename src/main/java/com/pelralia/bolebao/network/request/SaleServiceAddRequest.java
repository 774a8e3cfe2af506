/*
 * Submits one service record whose kind is set by the type code: 1 builds a sale form, 2 a
 * transfer form with origin and destination addresses, and 3 a repair form with fault, optional
 * description and comma-joined image names. getParams dispatches to the matching builder on each
 * call. Each builder starts from the access key and session credentials and writes its own literal
 * type back as the "type" value, and ResponseParser.parseOrderTimeResponse turns the reply into a
 * TimestampResponse.
 */
package com.pelralia.bolebao.network.request;

import android.support.annotation.NonNull;

import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.network.response.TimestampResponse;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.volley.VolleyCallbacks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SaleServiceAddRequest extends VolleyCallbacks<TimestampResponse>{
    
    private final String username;
    private final String password;
    private final int type;
    private final SaleService service;
    
    public SaleServiceAddRequest(@NonNull int type, @NonNull SaleService service, @NonNull ResponseListener<TimestampResponse> listener) {
        super(1, listener);
        this.type = type;
        this.service = service;
        this.username = SessionManager.getInstance().getDeviceId();
        this.password = SessionManager.getInstance().getSerialNumber();
    }

    @Override
    protected String getUrlPath() {
        return "api/saleservice/add";
    }

    @Override
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    protected Map<String, String> getParams() {
        // For example, type 2 calls buildTransferParams, while type 0 or 4 falls through to null
        // and no parameters are supplied.
        if (type == 1){
            return buildSaleParams(service);
        } else if (type == 2){
            return buildTransferParams(service);
        } else if (type == 3){
            return buildRepairParams(service);
        }
        return null;
    }

    @Override
    protected TimestampResponse parseResponse(String json) throws JSONException {
        return parseSaleAdd(json);
    }
    
    /**
     * The sale form holds the shared credential entries, customer name, phone, time, the three
     * region values, address, device sncode and device name, and the literal type "1".
     */
    private Map<String, String> buildSaleParams(SaleService service){
        Map<String, String> params = new HashMap<>();
        params.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        params.put("username", username);
        params.put("password", password);
        // id is added only when CommonUtils.isBlank says it is not blank, so a missing id leaves
        // the key out instead of sending an empty value.
        if (!CommonUtils.isBlank(service.id)){
            params.put("id", service.id);
        }
        params.put("name", service.name);
        params.put("phone", service.phone);
        // String.valueOf converts time and the region fields to text whatever their declared type.
        params.put("time", String.valueOf(service.time));
        params.put("province", String.valueOf(service.province));
        params.put("city", String.valueOf(service.city));
        params.put("area", String.valueOf(service.area));
        params.put("address", service.address);
        params.put("type", "1");
        params.put("snCode", service.snCode);
        params.put("deviceName", service.deviceName);
        return params;
    }
    
    /**
     * The transfer form has the sale fields plus toprovince, tocity, toarea and toaddress for the
     * destination, with type "2"; the destination keys are all lower case while snCode keeps its
     * capital.
     */
    private Map<String, String> buildTransferParams(SaleService service){
        Map<String, String> params = new HashMap<>();
        params.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        params.put("username", username);
        params.put("password", password);
        if (!CommonUtils.isBlank(service.id)){
            params.put("id", service.id);
        }
        params.put("name", service.name);
        params.put("phone", service.phone);
        params.put("time", String.valueOf(service.time));
        params.put("province", String.valueOf(service.province));
        params.put("city", String.valueOf(service.city));
        params.put("area", String.valueOf(service.area));
        params.put("address", service.address);
        params.put("toprovince", String.valueOf(service.toProvince));
        params.put("tocity", String.valueOf(service.toCity));
        params.put("toarea", String.valueOf(service.toArea));
        params.put("toaddress", service.toAddress);
        params.put("type", "2");
        params.put("snCode", service.snCode);
        params.put("deviceName", service.deviceName);
        return params;
    }
    
    /**
     * The repair form adds mac, fault, optional description and the joined image names, leaves out
     * time, and sends type "3".
     */
    private Map<String, String> buildRepairParams(SaleService service){
        Map<String, String> params = new HashMap<>();
        params.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        params.put("username", username);
        params.put("password", password);
        if (!CommonUtils.isBlank(service.id)){
            params.put("id", service.id);
        }
        params.put("mac", service.mac);
        params.put("name", service.name);
        params.put("phone", service.phone);
        params.put("province", String.valueOf(service.province));
        params.put("city", String.valueOf(service.city));
        params.put("area", String.valueOf(service.area));
        params.put("address", service.address);
        params.put("fault", service.fault);
        // description follows the same rule as id: it is sent only when not blank.
        if (!CommonUtils.isBlank(service.description)){
            params.put("description", service.description);
        }
        // imageNames must be non-null, because joinImageNames calls size() on it; an empty list
        // sends an empty string.
        params.put("imageName", joinImageNames(service.imageNames));
        params.put("type", "3");
        params.put("snCode", service.snCode);
        params.put("deviceName", service.deviceName);
        return params;
    }

    /**
     * Puts a comma before every name except the first, so ["a.jpg", "b.jpg", "c.jpg"] gives
     * "a.jpg,b.jpg,c.jpg", a one-item list gives just that name, and an empty list gives "".
     */
    private String joinImageNames(List<String> imageNames){
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<imageNames.size(); i++){
            String name = imageNames.get(i);
            if (i > 0){
                sb.append(",");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * parseResponse forwards here; a subclass can override it, and JSONException propagates.
     */
    protected TimestampResponse parseSaleAdd(String json) throws JSONException{
        return ResponseParser.parseOrderTimeResponse(json);
    }
    
}
