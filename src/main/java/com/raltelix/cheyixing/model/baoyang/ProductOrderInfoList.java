/*
 * One page of orders: totalRows is copied from the response, and the orders are parsed from its
 * "root" array.
 */
package com.raltelix.cheyixing.model.baoyang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductOrderInfoList {
	
	private int totalRows;
	private List<ProductOrderInfo> list;
	
	public int getTotalRows() {
		return totalRows;
	}
	public List<ProductOrderInfo> getList() {
		return list;
	}
	
	public static ProductOrderInfoList parseJSON(JSONObject jsonObj){
		ProductOrderInfoList inst = null;
		
		try{
			inst = new ProductOrderInfoList();
			// getInt throws when totalRows is missing or not numeric, which turns the whole result
			// into null.
			inst.totalRows = jsonObj.getInt("totalRows");
			inst.list = new ArrayList<ProductOrderInfo>();
			
			// A missing root leaves an empty list. Orders that fail to parse come back null and
			// are skipped, so the list can be shorter than root.
			JSONArray infoList = jsonObj.optJSONArray("root");
			if(infoList!=null){
				for(int i=0;i<infoList.length();i++){
					ProductOrderInfo item = ProductOrderInfo.parseJSON(infoList.getJSONObject(i));
					
					if(item!=null){
						inst.list.add(item);
					}
				}
			}
			
		}catch(Exception e){
			inst = null;
			e.printStackTrace();
		}
		
		return inst;
	}
	
}
