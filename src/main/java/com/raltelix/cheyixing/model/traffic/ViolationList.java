/*
 * Summary of one car's violations together with the parsed Violation list. parseJSON reads the
 * totals and car fields with opt calls, then requires "totalRows", then walks the optional "infos"
 * array. Totals such as unProcessCount are copied from the JSON, not counted from infos.
 */
package com.raltelix.cheyixing.model.traffic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交通违章信息
 */
public class ViolationList {
    private int totalCount;  //违章条数
    private int totalPoint;   //罚分合计
    private int totalMoney;   //罚款合计
    private String carModel;  //车型名称
    private String carNum;  //车牌号
    private String carBrands;  //车品牌
    private int totalRows; //数据总条数
    private List<Violation> infos; //交通违章信息集合
    private int unProcessCount;

    public int getTotalPoint() {
        return totalPoint;
    }

    public String getCarModel() {
        return carModel;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getCarNum() {
        return carNum;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public int getUnProcessCount() {
        return unProcessCount;
    }

    public String getCarBrands() {
        return carBrands;
    }


    /**
     * 获取罚款合计
     * @return
     */
    public int getTotalMoney() {
        return totalMoney;
    }

    /**
     * 获取违章信息
     * @return
     */
    public List<Violation> getInfos() {
        return infos;
    }

    /**
     * 由JSON解析交通违章信息
     * @param jsonObj
     * @return
     */
    public static ViolationList parseJSON(JSONObject jsonObj) {
        ViolationList inst = null;
        try{
            inst = new ViolationList();
            inst.totalPoint = jsonObj.optInt("totalPoint");
            inst.totalCount = jsonObj.optInt("totalCount");
            inst.unProcessCount = jsonObj.optInt("unProcessCount");
            inst.totalMoney = jsonObj.optInt("totalMoney");
            inst.carModel = jsonObj.optString("carModel");
            inst.carNum = jsonObj.optString("carNum");
            inst.carBrands = jsonObj.optString("carBrands");
            // infos is created before any early return, so a returned object always has a non-null
            // list, which is empty when "infos" is absent.
            inst.infos = new ArrayList<Violation>();
            // getInt throws when totalRows is absent or not numeric, and the catch then discards
            // the whole object even though the other fields parsed.
            inst.totalRows =  jsonObj.getInt("totalRows");
            JSONArray jsonArr = jsonObj.optJSONArray("infos");
            if(jsonArr == null){
                return inst;
            }
            for(int i =0 ;i < jsonArr.length();i++){
                // getJSONObject throws on a non-object element and fails the whole parse, while a
                // null item is only skipped, so infos can be shorter than the array.
                Violation item = Violation.parseJSON(jsonArr.getJSONObject(i));
                if(item!=null){
                    inst.infos.add(item);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            inst = null;
        }
        return inst;
    }
}
