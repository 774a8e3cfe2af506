/*
 * Turns JSON reply strings from the server into typed response objects, with one static parser for
 * each reply shape. Most parsers build a fresh result, read the top-level "success" flag and "msg"
 * text, then copy payload keys into model fields using org.json's lenient opt getters. A missing
 * key therefore gives false, "", 0, 0L or NaN instead of an error. Lists are built from JSON
 * arrays in array order, and an absent array yields an empty list rather than null. The methods
 * share no state and need no call order; malformed JSON makes the JSONObject constructor throw
 * JSONException to the caller.
 */
package com.pelralia.bolebao.network;

import com.pelralia.bolebao.cache.DeviceInfo;
import com.pelralia.bolebao.network.data.DeviceAttribute;
import com.pelralia.bolebao.network.data.PriorityComparator;
import com.pelralia.bolebao.network.data.Region;
import com.pelralia.bolebao.network.data.SaleService;
import com.pelralia.bolebao.network.data.ServiceInfo;
import com.pelralia.bolebao.network.response.AmountResponse;
import com.pelralia.bolebao.network.response.BaseResponse;
import com.pelralia.bolebao.network.response.CodeResponse;
import com.pelralia.bolebao.network.response.ContentResponse;
import com.pelralia.bolebao.network.response.DataResponse;
import com.pelralia.bolebao.network.response.DeviceListResponse;
import com.pelralia.bolebao.network.response.ItemsResponse;
import com.pelralia.bolebao.network.response.NamedCountResponse;
import com.pelralia.bolebao.network.response.PairResponse;
import com.pelralia.bolebao.network.response.RegionListResponse;
import com.pelralia.bolebao.network.response.SaleServiceListResponse;
import com.pelralia.bolebao.network.response.ServiceListResponse;
import com.pelralia.bolebao.network.response.ServiceResponse;
import com.pelralia.bolebao.network.response.TimestampResponse;
import com.pelralia.bolebao.network.response.TokenResponse;
import com.pelralia.bolebao.network.response.UrlResponse;
import com.pelralia.bolebao.network.response.UserInfoResponse;
import com.pelralia.bolebao.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so nothing carries over between parses.
 */
public class ResponseParser {
    
    /**
     * Reads only the common envelope: "success" becomes false when it is missing or not a boolean,
     * and "msg" becomes "" when it is missing.
     */
    public static BaseResponse parseBaseResponse(String jsonStr) throws JSONException {
        BaseResponse result = new BaseResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.success = json.optBoolean("success");
        result.errorMsg = json.optString("msg");
        return result;
    }
    
    //获取用户信息，返回。
    public static ServiceResponse parseUserResponse(String jsonStr) throws JSONException {
        ServiceResponse result = new ServiceResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.errorMsg = json.optString("msg");
        result.success = json.optBoolean("success");
        
        ServiceInfo service = new ServiceInfo();
        // When "user" is absent or not an object, the ServiceInfo is returned with no field set
        // here, but result.service is still non-null.
        JSONObject userJson = json.optJSONObject("user");
        if(userJson != null){
            // Keys map to fields by server schema rather than by name: sex fills name, nickname
            // fills description, usercount fills rating, province fills salesCount, city fills
            // level, area fills status and score fills type, so readers of ServiceInfo must follow
            // this pairing.
            service.name = userJson.optString("sex", "");
            service.description = userJson.optString("nickname", "");
            service.rating = userJson.optInt("usercount", 0);
            service.salesCount = userJson.optInt("province", 0);
            service.level = userJson.optInt("city", 0);
            service.status = userJson.optInt("area", 0);
            service.address = userJson.optString("address", "");
            service.type = userJson.optInt("score", 0);
            // optLong without a fallback gives 0 when "birthday" is missing or not numeric, and
            // optString without a fallback gives "" for a missing "imageName".
            service.updateTime = userJson.optLong("birthday");
            service.phone = userJson.optString("imageName");
        }
        result.service = service;
        return result;
    }
    
    //获取设备列表，返回。
    public static ItemsResponse parseDeviceListResponse(String jsonStr) throws JSONException {
        ItemsResponse result = new ItemsResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.errorMsg = json.optString("msg");
        result.success = json.optBoolean("success");
        
        JSONArray arr = json.optJSONArray("list");
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        if(arr != null){
            // Devices keep the server's array order, and duplicate entries are kept as separate
            // DeviceInfo objects.
            for(int i=0; i<arr.length(); i++){
                JSONObject deviceJson = arr.optJSONObject(i);
                DeviceInfo device = new DeviceInfo();
                // The pairing is crosswise: "sncode" fills mac and "mac" fills deviceId, while
                // faultCode, wifiname and devicePic land in signalLevel, productKey and
                // deviceSecret; parseDeviceDetailResponse uses the same pairing for the keys they
                // share.
                device.mac = deviceJson.optString("sncode", "");
                device.deviceId = deviceJson.optString("mac");
                device.deviceName = deviceJson.optString("devicename", "");
                device.online = deviceJson.optBoolean("online");
                // optInt coerces a numeric string such as "3" to 3 and gives 0 for anything it
                // cannot read as a number.
                device.signalLevel = deviceJson.optInt("faultCode");
                device.productKey = deviceJson.optString("wifiname");
                device.deviceSecret = deviceJson.optString("devicePic");
                devices.add(device);
            }
        }
        result.items = devices;
        return result;
    }
    
    //获取设备详情，返回。
    public static DataResponse parseDeviceDetailResponse(String jsonStr) throws JSONException {
        DataResponse result = new DataResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.errorMsg = json.optString("msg");
        result.success = json.optBoolean("success");
        
        DeviceInfo device = new DeviceInfo();
        // "division" is read from the top level, not from inside "device", so locked is set even
        // when the device object is absent.
        device.locked = json.optBoolean("division");
        JSONObject deviceJson = json.optJSONObject("device");
        if(deviceJson != null){
            device.mac = deviceJson.optString("sncode", "");
            device.deviceName = deviceJson.optString("devicename", "");
            device.online = deviceJson.optBoolean("online");
            device.deviceId = deviceJson.optString("mac");
            device.productKey = deviceJson.optString("wifiname", "");
            // faultCode is read as text here. Values that CommonUtils.isBlank accepts map to 0,
            // and "2" becomes 2. Text such as "2.5" or "x" makes Integer.valueOf throw
            // NumberFormatException, which is not a JSONException and so is not covered by this
            // method's throws clause.
            String strSignal = deviceJson.optString("faultCode");
            if(CommonUtils.isBlank(strSignal)){
                device.signalLevel = 0;
            }else{
                device.signalLevel = Integer.valueOf(strSignal);
            }
            device.mode = deviceJson.optInt("waterTDS");
            device.subMode = deviceJson.optInt("drinkwaterTDS");
            // optDouble returns NaN for a missing or non-numeric key, and the float cast keeps
            // NaN. So temperature, longitude and latitude are NaN rather than 0 when these keys
            // are absent; test them with Float.isNaN.
            device.temperature = (float) deviceJson.optDouble("average");
            device.longitude = (float) deviceJson.optDouble("perDWValue");
            device.latitude = (float) deviceJson.optDouble("allDWValue");
            // Unlike the opt calls, getBoolean throws JSONException when "show" is missing or not
            // a boolean (org.json also accepts the strings "true" and "false"), so the whole parse
            // fails in that case.
            device.alarmEnabled = deviceJson.getBoolean("show");
            
            // Filter entries are read with the same keys as in parseFilterListResponse, so a
            // schema change must be made in both places.
            JSONArray attArr = deviceJson.optJSONArray("filterlist");
            List<DeviceAttribute> attributes = new ArrayList<DeviceAttribute>();
            if(attArr != null){
                for(int j=0; j<attArr.length(); j++){
                    JSONObject attributeJson = attArr.optJSONObject(j);
                    DeviceAttribute attribute = new DeviceAttribute();
                    attribute.name = attributeJson.optString("name", "");
                    attribute.nameEn = attributeJson.optString("nameEN", "");
                    attribute.shortName = attributeJson.optString("shortname", "");
                    attribute.dayLife = attributeJson.optInt("daylife");
                    attribute.life = attributeJson.optInt("life");
                    attribute.url = attributeJson.optString("url");
                    attribute.note = attributeJson.optString("note", "");
                    attribute.noteEn = attributeJson.optString("noteEN", "");
                    attribute.order = attributeJson.optInt("order");
                    attribute.filterName = attributeJson.optString("filterName", "");
                    attributes.add(attribute);
                }
            }
            // attributes is assigned only inside this branch, so without a "device" object it
            // keeps whatever DeviceInfo set.
            device.attributes = attributes;
        }
        // result.data is non-null even when the reply has no "device" object.
        result.data = device;
        
        return result;
    }
    
    /**
     * Besides the envelope, only "average" is read; a missing value gives NaN after the float
     * cast, not 0.
     */
    public static AmountResponse parseAverageResponse(String jsonStr) throws JSONException {
        AmountResponse result = new AmountResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.errorMsg = json.optString("msg");
        result.success = json.optBoolean("success");
        result.amount = (float)json.optDouble("average");
        return result;
    }
    
    //获取滤芯列表，返回。
    public static ServiceListResponse parseFilterListResponse(String jsonStr) throws JSONException {
        ServiceListResponse result = new ServiceListResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.errorMsg = json.optString("msg");
        result.success = json.optBoolean("success");
        
        // The array key here is "filter", while the device detail reply nests the same entries
        // under "filterlist".
        JSONArray arr = json.optJSONArray("filter");
        List<DeviceAttribute> attributes = new ArrayList<DeviceAttribute>();
        if(arr != null){
            for(int i=0; i<arr.length(); i++){
                JSONObject attributeJson = arr.optJSONObject(i);
                DeviceAttribute attribute = new DeviceAttribute();
                attribute.name = attributeJson.optString("name", "");
                attribute.nameEn = attributeJson.optString("nameEN", "");
                attribute.shortName = attributeJson.optString("shortname", "");
                attribute.dayLife = attributeJson.optInt("daylife");
                attribute.life = attributeJson.optInt("life");
                attribute.url = attributeJson.optString("url");
                attribute.note = attributeJson.optString("note", "");
                attribute.noteEn = attributeJson.optString("noteEN", "");
                attribute.order = attributeJson.optInt("order");
                attribute.filterName = attributeJson.optString("filterName", "");
                attributes.add(attribute);
            }
        }
        result.services = attributes;
        
        return result;
    }
    
    /**
     * The "js" string is stored as the token, and it is "" when the key is absent.
     */
    public static TokenResponse parseJsResponse(String jsonStr) throws JSONException {
        TokenResponse result = new TokenResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.errorMsg = json.optString("msg");
        result.success = json.optBoolean("success");
        result.token = json.optString("js");
        return result;
    }
    
    //获取积分，返回。
    public static CodeResponse parseScoreResponse(String jsonStr) throws JSONException {
        CodeResponse result = new CodeResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.errorMsg = json.optString("msg");
        result.success = json.optBoolean("success");
        // The score is stored in code, and a missing key gives 0, which cannot be told apart from
        // a real score of zero.
        result.code = json.optInt("score");
        return result;
    }
    
    /**
     * When "share" is absent or not an object, url is left unset by this method.
     */
    public static UrlResponse parseShareResponse(String jsonStr) throws JSONException {
        UrlResponse result = new UrlResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.errorMsg = json.optString("msg");
        result.success = json.optBoolean("success");
        JSONObject shareJson = json.optJSONObject("share");
        if(shareJson != null){
            // The "sharewords" text is what gets stored in url.
            result.url = shareJson.optString("sharewords");
        }
        return result;
    }
    
    //获取省市数据，返回。
    public static RegionListResponse parseRegionListResponse(String jsonStr) throws JSONException {
        RegionListResponse result = new RegionListResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.errorMsg = json.optString("msg");
        result.success = json.optBoolean("success");
        
        JSONArray arr = json.optJSONArray("list");
        List<Region> regions = new ArrayList<Region>();
        if(arr != null){
            for(int i=0; i<arr.length(); i++){
                JSONObject regionJson = arr.optJSONObject(i);
                Region region = new Region();
                // A missing areaCode or parentId becomes 0, so a parentId of 0 looks the same as
                // an absent one.
                region.areaCode = regionJson.optInt("areaCode");
                region.name = regionJson.optString("areaName");
                region.parentId = regionJson.optInt("parentId");
                regions.add(region);
            }
        }
        result.regions = regions;
        
        return result;
    }
    
    //获取TDS历史，返回。
    public static DeviceListResponse parseTdsHistoryResponse(String jsonStr) throws JSONException {
        DeviceListResponse result = new DeviceListResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.errorMsg = json.optString("msg");
        result.success = json.optBoolean("success");
        
        // Each point's date, dWaterTDS, waterTDS and health go into priority, sortOrder, weight
        // and rank in that order. optInt truncates decimals, so 12.7 becomes 12.
        JSONArray arr = json.optJSONArray("data");
        List<PriorityComparator> comparators = new ArrayList<PriorityComparator>();
        if(arr != null){
            for(int i=0; i<arr.length(); i++){
                PriorityComparator comparator = new PriorityComparator();
                JSONObject datajson = arr.optJSONObject(i);
                comparator.priority = datajson.optInt("date");
                comparator.sortOrder = datajson.optInt("dWaterTDS");
                comparator.weight = datajson.optInt("waterTDS");
                comparator.rank = datajson.optInt("health");
                comparators.add(comparator);
            }
        }
        result.devices = comparators;
        
        return result;
    }
    
    //获取售后列表，返回。
    public static SaleServiceListResponse parseServiceListResponse(String jsonStr) throws JSONException {
        SaleServiceListResponse result = new SaleServiceListResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.success = json.optBoolean("success");
        result.errorMsg = json.optString("msg");
        
        JSONArray listJson = json.optJSONArray("list");
        List<SaleService> serviceList = new ArrayList<SaleService>();
        // The list is attached before it is filled, so result.saleServices is the same list the
        // loop adds to, and an absent "list" leaves it empty.
        result.saleServices = serviceList;
        if(listJson != null){
            for(int i=0; i<listJson.length(); i++){
                JSONObject serjson = listJson.optJSONObject(i);
                SaleService sale = new SaleService();
                sale.id = serjson.optString("id", "");
                sale.name = serjson.optString("name", "");
                sale.phone = serjson.optString("phone", "");
                // state follows the same rule as faultCode: values that CommonUtils.isBlank
                // accepts give 0, numeric text is converted, and other text makes Integer.valueOf
                // throw NumberFormatException.
                String stateStr = serjson.optString("state");
                if(!CommonUtils.isBlank(stateStr)){
                    sale.state = Integer.valueOf(stateStr);
                }else{
                    sale.state = 0;
                }
                sale.province = serjson.optInt("province");
                sale.city = serjson.optInt("city");
                sale.area = serjson.optInt("area");
                sale.address = serjson.optString("address", "");
                sale.toProvince = serjson.optInt("toprovince");
                sale.toCity = serjson.optInt("tocity");
                sale.toArea = serjson.optInt("toarea");
                sale.toAddress = serjson.optString("toaddress", "");
                sale.remark = serjson.optString("remark", "");
                JSONArray pics = serjson.optJSONArray("images");
                // pictures is attached to sale before the loop, so images is an empty list, not
                // null, when "images" is absent.
                List<String> pictures = new ArrayList<String>();
                sale.images = pictures;
                if(pics != null){
                    for(int j=0; j<pics.length(); j++){
                        // optString(j) turns a non-string element into its text form, so a number
                        // 5 becomes "5".
                        pictures.add(pics.optString(j));
                    }
                }
                sale.mac = serjson.optString("mac");
                sale.deviceName = serjson.optString("deviceName", "");
                sale.snCode = serjson.optString("snCode");
                // All timestamps are read as longs, and each is 0 when its key is missing or not
                // numeric.
                sale.time = serjson.optLong("time");
                sale.fault = serjson.optString("fault");
                sale.description = serjson.optString("description", "");
                sale.score = serjson.optInt("score");
                sale.content = serjson.optString("content", "");
                sale.createTime = serjson.optLong("createTime");
                sale.acceptTime = serjson.optLong("acceptTime");
                sale.handingTime = serjson.optLong("handingTime");
                sale.completeTime = serjson.optLong("completeTime");
                sale.appraiseTime = serjson.optLong("appraiseTime");
                serviceList.add(sale);
            }
        }
        return result;
    }
    
    /**
     * Only "ordertime" is read besides the envelope; it is 0 when missing.
     */
    public static TimestampResponse parseOrderTimeResponse(String jsonStr) throws JSONException {
        TimestampResponse result = new TimestampResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.errorMsg = json.optString("msg");
        result.success = json.optBoolean("success");
        result.timestamp = json.optLong("ordertime");
        return result;
    }
    
    /**
     * "image" goes into nickname, "time" into timestamp and "url" into avatarUrl; missing keys
     * give "" or 0.
     */
    public static UserInfoResponse parseImageResponse(String jsonStr) throws JSONException {
        UserInfoResponse result = new UserInfoResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.success = json.optBoolean("success");
        result.errorMsg = json.optString("msg");
        result.nickname = json.optString("image");
        result.timestamp = json.optLong("time");
        result.avatarUrl = json.optString("url");
        return result;
    }
    
    //获取版本号，返回。
    public static NamedCountResponse parseVersionResponse(String jsonStr) throws JSONException {
        // Neither "success" nor "msg" is read here, so those fields keep whatever
        // NamedCountResponse sets. count is 0 and name is "" when their keys are missing.
        NamedCountResponse result = new NamedCountResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.count = json.optInt("versionCode");
        result.name = json.optString("versionName");
        return result;
    }
    
    //获取设备图片，返回。
    public static PairResponse parsePicResponse(String jsonStr) throws JSONException {
        // "wifipic" fills key and "filterpic" fills value, and each is "" when absent.
        PairResponse result = new PairResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.success = json.optBoolean("success");
        result.errorMsg = json.optString("msg");
        result.key = json.optString("wifipic");
        result.value = json.optString("filterpic");
        return result;
    }
    
    /**
     * The "hint" text is stored in content, and it is "" when the key is absent.
     */
    public static ContentResponse parseHintResponse(String jsonStr) throws JSONException {
        ContentResponse result = new ContentResponse();
        JSONObject json = new JSONObject(jsonStr);
        result.success = json.optBoolean("success");
        result.errorMsg = json.optString("msg");
        result.content = json.optString("hint");
        return result;
    }
}
