/*
 * One traffic violation record. parseJSON fills every field except showState from JSON keys of the
 * same names. showState is never read from JSON and stays false until setShowState changes it,
 * which makes it the only field a caller can alter after parsing.
 */
package com.raltelix.cheyixing.model.traffic;

import org.json.JSONObject;

/**
 * 交通违章信息
 */
public class Violation {
    private int id;  //数据主键
    private String time;  //车辆违章时间
    private String address;  //车辆违章地址
    private String reason;  //车辆违章描述
    private String department; //车辆违章发现单位
    private String carNum;  //车牌号
    private int carId;  //当前车辆主键
    private int point;  //扣分
    private int money;  //罚款金额
    private String tel;  //咨询电话
    private String outerId; //外部Id
    private boolean isProcess; //是否已处理
    private boolean showState; //是否显示未处理状态

    public int getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }

    public int getCarId() {
        return carId;
    }

    public int getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    /**
     *  违章发生的地点
     * @return
     */
    public String getAddress() {
        return address;
    }

    /**
     * 违章描述
     * @return
     */
    public String getReason() {
        return reason;
    }

    /**
     * 车辆违章发现单位
     * @return
     */
    public String getDepartment() {
        return department;
    }

    /**
     * 车牌号
     * @return
     */
    public String getCarNum() {
        return carNum;
    }

    /**
     * 获取发现单位联系方式
     * @return
     */
    public String getTel() {
        return tel;
    }

    /**
     * 外部Id
     * @return
     */
    public String getOuterId() {
        return outerId;
    }

    /**
     * 是否已处理
     * @return
     */
    public boolean isProcess() {
        return isProcess;
    }

    public boolean isShowState() {
        return showState;
    }

    public void setShowState(boolean showState) {
        this.showState = showState;
    }

    /**
     * 由JSON解析交通违章信息
     * @param jsonObj
     * @return
     */
    public static Violation parseJSON(JSONObject jsonObj) {
        Violation inst = null;
        try{
            inst = new Violation();
            // Each value uses an opt call, so an absent or unconvertible key gives 0 for the ints,
            // "" for the strings and false for isProcess instead of throwing.
            inst.id = jsonObj.optInt("id");
            inst.point = jsonObj.optInt("point");
            inst.carId =  jsonObj.optInt("carId");
            inst.money = jsonObj.optInt("money");
            inst.time = jsonObj.optString("time");
            inst.address = jsonObj.optString("address");
            inst.reason = jsonObj.optString("reason");
            inst.department = jsonObj.optString("department");
            inst.carNum = jsonObj.optString("carNum");
            inst.tel = jsonObj.optString("tel");
            inst.outerId = jsonObj.optString("outerId");
            inst.isProcess = jsonObj.optBoolean("isProcess");
        }catch (Exception e){
            e.printStackTrace();
            inst = null;
        }
        return inst;
    }

}
