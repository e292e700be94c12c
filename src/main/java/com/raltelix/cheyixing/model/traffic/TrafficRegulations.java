/*
 * Pairs a penalty point count with its description, read from a JSON object by parseJSON.
 */
package com.raltelix.cheyixing.model.traffic;

import org.json.JSONObject;

/**
 * 道路交通安全违法行为记分说明
 */
public class TrafficRegulations {
    private int point;
    private String description;

    public String getDescription() {
        return description;
    }

    /**
     * 扣分数
     * @return
     */
    public int getPoint() {
        return point;
    }

    /**
     * 解析违法行为记分说明
     * @param jsonObj
     * @return
     */
    public static TrafficRegulations parseJSON(JSONObject jsonObj) {
        TrafficRegulations inst = null;
        try{
            inst = new TrafficRegulations();
            // optInt gives 0 and optString gives "" for absent keys, so an empty object parses to
            // 0 points and empty text. Only a null jsonObj reaches the catch and yields null.
            inst.point = jsonObj.optInt("point");
            inst.description = jsonObj.optString("description");
        }catch(Exception e){
            e.printStackTrace();
            inst = null;
        }
        return inst;
    }
}
