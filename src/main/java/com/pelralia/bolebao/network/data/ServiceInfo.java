/*
 * Holds a service's descriptive, rating, status and contact fields, and can be copied through
 * clone.
 */
package com.pelralia.bolebao.network.data;

public class ServiceInfo implements Cloneable{

    public String name;

    public String description;

    public int rating;

    public int salesCount;

    public int level;

    public int status;

    public String address;

    public long updateTime;

    public String phone;

    public int type;

    @Override
    public Object clone(){
        ServiceInfo serviceInfo = null;
        try {
            // Object.clone succeeds because the class implements Cloneable, and it gives a shallow
            // copy whose String fields refer to the same immutable objects as the original.
            serviceInfo = (ServiceInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            serviceInfo.name = name;
            serviceInfo.description = description;
            serviceInfo.rating = rating;
            serviceInfo.salesCount = salesCount;
            serviceInfo.level = level;
            serviceInfo.status = status;
            serviceInfo.address = address;
            serviceInfo.updateTime = updateTime;
            serviceInfo.phone = phone;
            serviceInfo.type = type;
        }

        return serviceInfo;
    }
}
