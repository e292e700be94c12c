/*
 * Service-provider record for a user, read from a JSON object by parseJSON and written back by
 * toJSON with the same keys, so it can travel inside User's stored JSON. Absent strings parse as
 * "", ints as 0, isFavorite as false and the four doubles as NaN. toJSON leaves NaN doubles out,
 * and parseJSON turns them back into NaN, so an absent value stays absent across a round trip.
 */
package com.raltelix.cheyixing.model.user;

import org.json.JSONObject;

/**
 * 4S店和维修店用户的服务商
 */
public class Sinfo {
    private String icon;  //图标
    private String tel;   //电话号码
    /**
     * NaN when the JSON had no usable star value.
     */
    private double star; //星级
    private String introduce; //简介
    private String serviceEnd; //服务结束时间
    private String serviceStart; //服务开始时间
    private String intro; //营业时间
    private int id;
    private int parentId;
    private double distance;
    private String time;
    private String serviceStatus;
    private String address;
    private boolean isFavorite;
    private String name;
    /**
     * longitude and latitude are NaN when the JSON lacked them, so check them with Double.isNaN
     * before using them as coordinates.
     */
    private double longitude;
    private double latitude;
    private String parentName;


    public String getIcon() {
        return icon;
    }

    public String getTel() {
        return tel;
    }

    public double getStar() {
        return star;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getServiceEnd() {
        return serviceEnd;
    }

    public String getServiceStart() {
        return serviceStart;
    }

    public String getIntro() {
        return intro;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public double getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public String getAddress() {
        return address;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public String getName() {
        return name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * 由JSON解析Sinfo
     * @param jsonObj
     * @return
     */
    public static Sinfo parseJSON(JSONObject jsonObj) {
        // A null jsonObj throws inside the try and comes back as a null result; none of the opt
        // calls throw.
        Sinfo sinfo = null;
        try{
            sinfo = new Sinfo();
            sinfo.icon = jsonObj.optString("icon");
            sinfo.tel = jsonObj.optString("tel");
            // optDouble also gives NaN for a string that can't be read as a number, e.g. "high".
            sinfo.star = jsonObj.optDouble("star");
            sinfo.introduce = jsonObj.optString("introduce");
            sinfo.serviceEnd = jsonObj.optString("serviceEnd");
            sinfo.serviceStart = jsonObj.optString("serviceStart");
            sinfo.intro = jsonObj.optString("intro");
            sinfo.id = jsonObj.optInt("id");
            sinfo.parentId = jsonObj.optInt("parentId");
            sinfo.distance = jsonObj.optDouble("distance");
            sinfo.time = jsonObj.optString("time");
            sinfo.serviceStatus = jsonObj.optString("serviceStatus");
            sinfo.address = jsonObj.optString("address");
            sinfo.isFavorite = jsonObj.optBoolean("isFavorite");
            sinfo.name = jsonObj.optString("name");
            sinfo.longitude = jsonObj.optDouble("longitude");
            sinfo.latitude = jsonObj.optDouble("latitude");
            sinfo.parentName = jsonObj.optString("parentName");
        }catch(Exception e){
            e.printStackTrace();
            sinfo = null;
        }
        return sinfo;
    }

    /**
     * Declared as Object but always returns a JSONObject, which User.toJSON puts into its "sinfo"
     * array.
     */
    public Object toJSON(){
        JSONObject jobj =  new JSONObject();
        // An exception is only logged, and the object is returned with the keys put so far.
        try{
            jobj.put("icon",getIcon());
            jobj.put("tel",getTel());
            // put throws on NaN, so a NaN double is left out; parseJSON reads it back as NaN.
            if (!Double.isNaN(getStar())) jobj.put("star",getStar());
            jobj.put("introduce",getIntroduce());
            jobj.put("serviceEnd", getServiceEnd());
            jobj.put("serviceStart",getServiceStart());
            jobj.put("intro", getIntro());
            // Absent ids parse as 0, so a written 0 here can't be told apart from an id that was
            // never sent.
            jobj.put("id",getId());
            jobj.put("parentId",getParentId());
            if (!Double.isNaN(getDistance())) jobj.put("distance",getDistance());
            jobj.put("time",getTime());
            jobj.put("serviceStatus",getServiceStatus());
            jobj.put("address",getAddress());
            jobj.put("isFavorite",isFavorite());
            jobj.put("name",getName());
            if (!Double.isNaN(getLongitude())) jobj.put("longitude",getLongitude());
            if (!Double.isNaN(getLatitude())) jobj.put("latitude",getLatitude());
            jobj.put("parentName", getParentName());
        }catch (Exception e){
            e.printStackTrace();
        }
        return jobj;
    }
}
