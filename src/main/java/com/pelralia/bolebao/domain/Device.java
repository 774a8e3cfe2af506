/*
 * Models one purifier device: its identity, online state, two TDS readings, the remaining life of
 * four filter stages and a fault code. fromJson builds instances from a server reply by reading
 * its "list" array and copying each element's keys onto the setters. Fields that fromJson does not
 * fill, such as wifiName, id, ranking and percent, keep their initial values until their setters
 * are called. The rest of the class is getters and setters with no checks.
 */
package com.pelralia.bolebao.domain;

import android.util.Log;

import com.pelralia.droid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {
    
    /**
     * Log tag used only for the JSON errors caught in fromJson.
     */
    private static final String TAG = "Device";
    
    /**
     * Not read from JSON by fromJson, so a parsed device keeps 0 here.
     */
    private int id;
    // 设备编号
    private String snmark="46986";
    // 设备名称
    private String name="hhhhhhhh";
    // 当前状态    在线状态
    private boolean online=false;
   
    
    
    //路由器wifi名称
    private String wifiName="hffhfh";
    //设备类型
    private String deviceType;
    //是否删除了
    private int isDeleted;
    //是否同步过
    private int isSynch;
    //操作类型（删除、更新、编辑）
    private int operationType;
    // 上次同步时间
    private long lastOperation;
    // 临时编号
    private int orderNumber;
    //企业
    private String companyCode;
    //授权码
    private String authCode;
    
    
 // 机器状态
 	// 频率   
     private int interval;
     
     
     /**
      * Filled by fromJson from the "waterTDS" key, or 0 when the key is missing.
      */
     private int waterTDS;
     /**
      * Filled from the JSON key "drinkwaterTDS", so the key name and the field name differ.
      */
     private int drinkwater;
    
     //离线优显、TOP显示  的 mac地址
     private String mac;
     
     
     //pp棉的寿命
     private int ppLife;
     //前置活性炭寿命
     private int frontlife;
     //反渗透寿命
     private int rolife;
     //后置活性炭寿命
     private int brhindlife;

     
     
     //TOP机显示的故障码
     private String faultCode;
     //佰分之
     private int ranking;
     /**
      * Neither percent nor ranking is read by fromJson, so both are 0 on a parsed device.
      */
     private int percent;
     
     
    public int getWaterTDS() {
		return waterTDS;
	}

	public void setWaterTDS(int waterTDS) {
		this.waterTDS = waterTDS;
	}

	public int getDrinkwater() {
		return drinkwater;
	}

	public void setDrinkwater(int drinkwater) {
		this.drinkwater = drinkwater;
	}

	public int getPpLife() {
		return ppLife;
	}

	public void setPpLife(int ppLife) {
		this.ppLife = ppLife;
	}

	public int getFrontlife() {
		return frontlife;
	}

	public void setFrontlife(int frontlife) {
		this.frontlife = frontlife;
	}

	public int getRolife() {
		return rolife;
	}

	public void setRolife(int rolife) {
		this.rolife = rolife;
	}

	public int getBrhindlife() {
		return brhindlife;
	}

	public void setBrhindlife(int brhindlife) {
		this.brhindlife = brhindlife;
	}

	public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getDeviceType() {
        return deviceType;
    }
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    public int getIsDeleted() {
        return isDeleted;
    }
    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
    public int getIsSynch() {
        return isSynch;
    }
    public void setIsSynch(int isSynch) {
        this.isSynch = isSynch;
    }
    public int getOperationType() {
        return operationType;
    }
    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }
    public long getLastOperation() {
        return lastOperation;
    }
    public void setLastOperation(long lastOperation) {
        this.lastOperation = lastOperation;
    }
    public String getCompanyCode() {
        return companyCode;
    }
    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }
    public String getAuthCode() {
        return authCode;
    }
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
    public int getOrderNumber() {
        return orderNumber;
    }
    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
    public String getWifiName() {
        return wifiName;
    }
    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }
	public String getSnmark() {
		return snmark;
	}
	public void setSnmark(String snmark) {
		this.snmark = snmark;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isOnline() {
		return online;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	
	
	/**
	 * Always returns a new list and never null. The list is empty when isEmptyJson rejects the
	 * input, when there is no "list" array, or when parsing fails on the first element. Each array
	 * element becomes one Device, in array order.
	 */
	public static List<Device> fromJson(String jsonString){
		List<Device> list = new ArrayList<Device>();
		if(StringUtil.isEmptyJson(jsonString)){
			return list;
		}
		try {
			JSONObject obj = new JSONObject(jsonString);
			// optJSONArray returns null instead of throwing when "list" is missing or is not an
			// array, which is why the null check follows.
			JSONArray arr = obj.optJSONArray("list");
			if(arr!=null){
				for(int i=0;i<arr.length();i++){
					// getJSONObject throws if an element is not an object, and the catch below
					// then ends the loop. Example: for an array of three where the second entry is
					// a number, the result holds only the first device.
					JSONObject o = arr.getJSONObject(i);
					Device device = new Device();
					// The opt getters do not throw: a missing string gives an empty string, a
					// missing int gives 0 and a missing boolean gives false. So the initial snmark
					// and name values are always replaced here.
					device.setSnmark(o.optString("sncode"));
					device.setName(o.optString("devicename"));
					device.setOnline(o.optBoolean("online"));
					device.setFaultCode(o.optString("faultCode"));
					device.setWaterTDS(o.optInt("waterTDS"));
					device.setDrinkwater(o.optInt("drinkwaterTDS"));
					device.setPpLife(o.optInt("pplife"));
					device.setFrontlife(o.optInt("frontlife"));
					device.setRolife(o.optInt("rolife"));
					// The JSON key is "behindlife", while the field is named brhindlife.
					device.setBrhindlife(o.optInt("behindlife"));
					list.add(device);
				}
			}
		} catch (JSONException ex) {
			// The error is logged and not rethrown, so a parse failure returns the same kind of
			// list as empty input.
			Log.e(TAG, ex.getMessage(), ex);
		}
		return list;
	}
	
	
	
	   public String getFaultCode() {
		   return faultCode;
	   }
	   
	   public void setFaultCode(String faultCode) {
		   this.faultCode = faultCode;
	   }
	   
	   public int getRanking() {
		   return ranking;
	   }
	   
	   public void setRanking(int ranking) {
		   this.ranking = ranking;
	   }

	  
	   public int getPercent() {
		      return percent;
		   }
		   
	   public void setPercent(int percent) {
		      this.percent = percent;
		   }


  
	
}
