/*
 * Models the group-buy entry of the listing page. parseJSON reads the fields with defaults and
 * stores the carStyleJson array as the text of a one-key JSON object. toJSON writes every field
 * except that text, and setJoin and setUserCount update the cached entry when the user joins.
 */
package com.raltelix.cheyixing.model.recommend;

import com.raltelix.cheyixing.common.http.HttpCaller;

import org.json.JSONObject;

public class GroupBuyInfo {
	private int userCount;
	private int id;
	private boolean isJoin;
	private String title;
	private String status;
	private String info;
	private String image;
	private String carStyleJson;

	public int getUserCount() {
		return userCount;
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

	public String getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public String getImage() {
		return HttpCaller.root_url + image;
	}
	
	public String getCarStyleJson() {
		return carStyleJson;
	}

	public static GroupBuyInfo parseJSON(JSONObject jsonObject) {
		GroupBuyInfo inst = null;
		try {
			inst = new GroupBuyInfo();
			inst.userCount = jsonObject.optInt("userCount");
			inst.id = jsonObject.optInt("id");
			inst.isJoin = jsonObject.optBoolean("isJoin");
			inst.title = jsonObject.optString("title");
			inst.status = jsonObject.optString("status");
			inst.info = jsonObject.optString("info");
			inst.image = jsonObject.optString("image");
			// 将 carStyleJson 数组包装成 JSON 对象字符串保存
			JSONObject jsonObj = new JSONObject();
			// When the array is absent, optJSONArray gives null and put stores no key, so the
			// saved text is an empty object.
			jsonObj.put("carStyleJson", jsonObject.optJSONArray("carStyleJson"));
			inst.carStyleJson = jsonObj.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			inst = null;
		}
		return inst;
	}

	/**
	 * carStyleJson is not written, so a copy rebuilt from this text with parseJSON has no car
	 * styles; image is written raw so that root_url is not added twice.
	 */
	public String toJSON() {
		JSONObject jobj = new JSONObject();
		try{
			jobj.put("userCount", getUserCount());
			jobj.put("id", getId());
			jobj.put("isJoin", isJoin());
			jobj.put("title", getTitle());
			jobj.put("status", getStatus());
			jobj.put("info", getInfo());
			jobj.put("image", image);
		}catch(Exception e){
			e.printStackTrace();
		}
		return jobj.toString();
	}
}
