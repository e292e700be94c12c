/*
 * Holds one city's weather and driving-restriction strings, filled by parseJSON from the JSON keys
 * of the same names.
 */
package com.raltelix.cheyixing.model.recommend;

import org.json.JSONObject;

/**
 * 天气信息
 */
public class Weather {
    private String fnum;
    private String gm;
    private String tgd;
    private String gm_l;
    private String status;
    private String city;


    public String getFnum() {
        return fnum;
    }

    /**
     * 限行尾号
     */
    public String getGm() {
        return gm;
    }

    /**
     * 建议
     */
    public String getTgd() {
        return tgd;
    }

    public String getGm_l() {
        return gm_l;
    }

    public String getStatus() {
        return status;
    }

    public String getCity() {
        return city;
    }

    /**
     * 由JSON解析Weather
     * @param jsonObj
     * @return
     */
    public static Weather parseJSON(JSONObject jsonObj) {
        Weather inst = null;
        try{
            inst = new Weather();
            // optString yields "" for an absent key, so every field is non-null after parsing;
            // only a null jsonObj reaches the catch, which returns null.
            inst.fnum = jsonObj.optString("fnum");
            inst.gm = jsonObj.optString("gm");
            inst.tgd = jsonObj.optString("tgd");
            inst.gm_l = jsonObj.optString("gm_l");
            inst.status = jsonObj.optString("status");
            inst.city = jsonObj.optString("city");
        }catch(Exception e){
            e.printStackTrace();
            inst = null;
        }
        return inst;
    }
}
