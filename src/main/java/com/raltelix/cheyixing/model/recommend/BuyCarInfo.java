/*
 * Models the car-buying entry of the listing page, parsed from JSON with defaults for missing keys
 * and written back by toJSON with the same keys. Price is kept as a string, and the image getter
 * adds the root URL to the stored path.
 */
package com.raltelix.cheyixing.model.recommend;

import com.raltelix.cheyixing.common.http.HttpCaller;

import org.json.JSONObject;

public class BuyCarInfo {
	private int count;
	private int id;
	private boolean isJoin;
	private String title;
	private String price;
	private String status;
	private String finishTime;
	private String imageDesc;
	private String image;

	public int getCount() {
		return count;
	}

	public int getId() {
		return id;
	}

	public boolean isJoin() {
		return isJoin;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getStatus() {
		return status;
	}

	public String getImage() {
		return HttpCaller.root_url + image;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public String getImageDesc() {
		return imageDesc;
	}

	/**
	 * Every key is read with an opt method, so missing keys give 0, false or empty strings; null
	 * comes back only when jsonObject itself is null.
	 */
	public static BuyCarInfo parseJSON(JSONObject jsonObject) {
		BuyCarInfo inst = null;
		try {
			inst = new BuyCarInfo();
			inst.count = jsonObject.optInt("count");
			inst.id = jsonObject.optInt("id");
			inst.isJoin = jsonObject.optBoolean("isJoin");
			inst.title = jsonObject.optString("title");
			inst.status = jsonObject.optString("status");
			inst.price = jsonObject.optString("price");
			inst.image = jsonObject.optString("image");
			inst.finishTime = jsonObject.optString("finishTime");
			inst.imageDesc = jsonObject.optString("imageDesc");
		} catch (Exception ex) {
			ex.printStackTrace();
			inst = null;
		}
		return inst;
	}

	public String toJSON() {
		JSONObject jobj = new JSONObject();
		try{
			jobj.put("count", getCount());
			jobj.put("id", getId());
			jobj.put("isJoin", isJoin());
			jobj.put("title", getTitle());
			jobj.put("status", getStatus());
			jobj.put("price", getPrice());
			// The raw path is written instead of getImage, so parsing this output keeps a single
			// root_url prefix.
			jobj.put("image", image);
			jobj.put("finishTime", getFinishTime());
			jobj.put("imageDesc", getImageDesc());
		}catch(Exception e){
			e.printStackTrace();
		}
		return jobj.toString();
	}
}
