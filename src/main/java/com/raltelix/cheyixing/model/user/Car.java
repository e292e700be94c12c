/*
 * Vehicle record that round-trips through JSON. parseJSON reads each field with opt calls, and
 * toJSON writes the same eight keys back; this is how cars are stored inside User.toJSON's output.
 */
package com.raltelix.cheyixing.model.user;

import org.json.JSONObject;

/**
 * 车辆记录
 */
public class Car {
    private int id; //车辆的主键
    private String icon; //车图标
    private String modelName; //车型名称
    private String brandsName; //品牌名称
    private String carNum; //车牌号码
    private int userId; //用户ID
    private String engineNum; //发动机号
    private double km;   //公里数


    public int getId() {
        return id;
    }

    /**
     * 车图标
     * @return
     */
    public String getIcon() {
        return icon;
    }

    /**
     * 车型名称
     * @return
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * 品牌名称
     * @return
     */
    public String getBrandsName() {
        return brandsName;
    }

    /**
     * 车牌号码
     * @return
     */
    public String getCarNum() {
        return carNum;
    }

    /**
     * 用户ID
     * @return
     */
    public int getUserId() {
        return userId;
    }

    /**
     * 发动机号
     * @return
     */
    public String getEngineNum() {
        return engineNum;
    }

    /**
     * 公里数
     * @return
     */
    public double getKm() {
        return km;
    }


    /**
     * JSON 解析车辆信息
     * @param jsonObj
     * @return
     */
    public static Car parseJSON(JSONObject jsonObj) {
        Car car = null;
        try{
            car = new Car();
            car.id = jsonObj.optInt("id");
            car.icon = jsonObj.optString("icon");
            car.modelName= jsonObj.optString("modelName");
            car.brandsName= jsonObj.optString("brandsName");
            car.carNum= jsonObj.optString("carNum");
            car.userId= jsonObj.optInt("userId");
            car.engineNum = jsonObj.optString("engineNum");
            // optDouble returns NaN, not 0, when km is absent or not numeric.
            car.km = jsonObj.optDouble("km");
        }catch (Exception e){
            e.printStackTrace();
            car = null;
        }
        return car;

    }


    /**
     * Builds a fresh JSONObject from the getters. An exception is only logged, and the object is
     * returned with whatever keys were set before it.
     */
    public JSONObject toJSON(){
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id",getId());
            jobj.put("icon",getIcon());
            jobj.put("modelName",getModelName());
            jobj.put("brandsName",getBrandsName());
            jobj.put("carNum",getCarNum());
            jobj.put("userId",getUserId());
            jobj.put("engineNum",getEngineNum());
            // put rejects a NaN double by throwing, so a km of NaN is left out while the seven
            // keys already put remain; parsing that object again gives NaN back.
            jobj.put("km",getKm());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj;
    }
}
