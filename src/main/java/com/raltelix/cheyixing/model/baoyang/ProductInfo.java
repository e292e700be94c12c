/*
 * Serializable record of a maintenance product and its shop. jsonToBean builds one from a JSON
 * object, and jsonToBeans applies it to each element of an array in order.
 */
package com.raltelix.cheyixing.model.baoyang;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfo implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as it
	 * stays 1L.
	 */
	private static final long serialVersionUID = 1L;
	public String carStyle;
	public double distance;
	public int id;
	public String label;
	public String name;
	public double oldPrice;
	public String otherInfo;
	public double price;
	public String productInfo;
	public String serviceInfo;
	public String serviceTime;
	public String shopAddress;
	public int shopId;
	public String shopName;
	public int soldCount;
	public float star;
	public String summary;
	public boolean isRecommend;
	public String phoneNum;
	
	public static ProductInfo jsonToBean(JSONObject obj){
		ProductInfo p = new ProductInfo();
		p.carStyle = obj.optString("carStyle");
		// Missing numbers don't throw: optDouble gives NaN and optInt gives 0, while missing
		// strings become empty.
		p.distance = obj.optDouble("distance");
		p.id = obj.optInt("id");
		p.label = obj.optString("label");
		p.name = obj.optString("name");
		p.oldPrice = obj.optDouble("oldPrice");
		p.otherInfo = obj.optString("otherInfo");
		p.price = obj.optDouble("price");
		p.productInfo = obj.optString("productInfo");
		p.serviceInfo = obj.optString("serviceInfo");
		// serviceTime is read from the key "serverTime", and phoneNum below from "shopTel";
		// neither key matches its field name.
		p.serviceTime = obj.optString("serverTime");
		p.shopAddress = obj.optString("shopAddress");
		p.shopId = obj.optInt("shopId");
		p.shopName = obj.optString("shopName");
		p.soldCount = obj.optInt("soldCount");
		// star is a rating in half steps, such as 4.5.
		p.star = (float) obj.optDouble("star", 0);
		p.summary = obj.optString("summary");
		p.isRecommend = obj.optBoolean("isRecommend");
		p.phoneNum = obj.optString("shopTel");
		return p;
	}

	public static ArrayList<ProductInfo> jsonToBeans(JSONArray array){
		// A null array and an empty array both return null rather than an empty list, so callers
		// must check for null.
		if(array!=null && array.length()>0){
			ArrayList<ProductInfo> list = new ArrayList<ProductInfo>();
			for(int i=0;i<array.length();i++){
				JSONObject object = array.optJSONObject(i);
				list.add(jsonToBean(object));
			}
			return list;
		}else{
			return null;
		}
	}
}
