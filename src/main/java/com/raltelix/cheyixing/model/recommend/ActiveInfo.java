/*
 * Models one activity parsed from JSON, with shop details, image paths, phone numbers and extra
 * info lines. parseJSON builds it, and toJSON writes the same keys back so that its text can be
 * parsed again. The two image getters turn stored relative paths into full URLs. After parsing,
 * only the joined flag and the user count can change, through their setters.
 */
package com.raltelix.cheyixing.model.recommend;

import android.content.Context;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.http.HttpCaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveInfo {
	private int userCount;
	private String startDate;
	private String timeDesc;
	private String status;
	private String ruleDesc;
	private String introduce;
	private String image;
	private String bigImage;
	private String endDate;
	private String intro;
	private int id;
	private double distance;
	private String title;
	private int order;
	/**
	 * Coordinates are read with optInt, so any fractional part in the JSON is dropped.
	 */
	private int longitude;
	private int latitude;
	private boolean isJoin;
	private int shopId;
	private String theme;
	private String shopAddress;
	private String shopName;
	private String subtitle;
	private List<String> shopTel;
	private List<String> otherInfo;

	public int getUserCount() {
		return userCount;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getTimeDesc() {
		return timeDesc;
	}

	public String getStatus() {
		return status;
	}

	public String getRuleDesc() {
		return ruleDesc;
	}

	public String getIntroduce() {
		return introduce;
	}

	/**
	 * Adds HttpCaller.root_url on every call while the field keeps the raw path; an empty path
	 * yields just the root URL.
	 */
	public String getImage() {
		return HttpCaller.root_url + image;
	}

	public String getBigImage() {
		return HttpCaller.root_url + bigImage;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getIntro() {
		return intro;
	}

	public int getId() {
		return id;
	}

	public double getDistance() {
		return distance;
	}

	public String getTitle() {
		return title;
	}

	public int getOrder() {
		return order;
	}

	public int getLongitude() {
		return longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public boolean isJoin() {
		return isJoin;
	}

	public int getShopId() {
		return shopId;
	}

	public String getTheme() {
		return theme;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public String getShopName() {
		return shopName;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public List<String> getShopTel() {
		return shopTel;
	}

	public List<String> getOtherInfo() {
		return otherInfo;
	}

	/**
	 * AppListPageActiveEntityManager.markActiveToJoined calls this together with setUserCount to
	 * update the cached activity locally.
	 */
	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	/**
	 * Builds an HTML font fragment colored by status: CREATED gives #ff8500 with the
	 * recommend_active_unopen string, and STARTED gives red with the recommend_active_doing
	 * string, for example <font color='red'>label</font>.
	 */
	public String getStatusStartText(Context ctx) {
		StringBuilder sub = new StringBuilder();
		sub.append("<font color='");
		if ("CREATED".equals(status)) {
			sub.append("#ff8500'>").append(
					ctx.getString(R.string.recommend_active_unopen));
		} else if ("STARTED".equals(status)) {
			sub.append("red'>").append(
					ctx.getString(R.string.recommend_active_doing));
		}
		sub.append("</font>");
		return sub.toString();
	}

	/**
	 * Missing scalar keys fall back to 0, NaN, false or empty strings, but shopTel and otherInfo
	 * must both be present as arrays; otherwise the caught exception makes the result null.
	 */
	public static ActiveInfo parseJSON(JSONObject jsonObject) {
		ActiveInfo inst = null;
		try {
			inst = new ActiveInfo();
			inst.id = jsonObject.optInt("id");
			inst.userCount = jsonObject.optInt("userCount");
			inst.order = jsonObject.optInt("order");
			inst.longitude = jsonObject.optInt("longitude");
			inst.latitude = jsonObject.optInt("latitude");
			inst.distance = jsonObject.optDouble("distance");
			inst.isJoin = jsonObject.optBoolean("isJoin");
			inst.startDate = jsonObject.optString("startDate");
			inst.timeDesc = jsonObject.optString("timeDesc");
			inst.status = jsonObject.optString("status");
			inst.ruleDesc = jsonObject.optString("ruleDesc");
			inst.introduce = jsonObject.optString("introduce");
			inst.image = jsonObject.optString("image");
			inst.bigImage = jsonObject.optString("bigImage");
			inst.endDate = jsonObject.optString("endDate");
			inst.intro = jsonObject.optString("intro");
			inst.title = jsonObject.optString("title");
			inst.shopId = jsonObject.optInt("shopId");
			inst.theme = jsonObject.optString("theme");
			inst.shopAddress = jsonObject.optString("shopAddress");
			inst.shopName = jsonObject.optString("shopName");
			inst.subtitle = jsonObject.optString("subtitle");
			inst.shopTel = new ArrayList<String>();
			// getJSONArray throws if the key is missing or not an array; getString turns numeric
			// elements into their string form.
			JSONArray shopTelArr = jsonObject.getJSONArray("shopTel");
			for (int i = 0; i < shopTelArr.length(); i++) {
				inst.shopTel.add(shopTelArr.getString(i));
			}
			inst.otherInfo = new ArrayList<String>();
			JSONArray otherInfoArr = jsonObject.getJSONArray("otherInfo");
			for (int i = 0; i < otherInfoArr.length(); i++) {
				inst.otherInfo.add(otherInfoArr.getString(i));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			inst = null;
		}
		return inst;
	}

	/**
	 * Writes the keys parseJSON reads, so parsing this text rebuilds the same field values; a put
	 * failure is only logged, and the partly filled object is still returned.
	 */
	public String toJSON() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("id", getId());
			jobj.put("userCount", getUserCount());
			jobj.put("order", getOrder());
			jobj.put("longitude", getLongitude());
			jobj.put("latitude", getLatitude());
			// JSONObject.put rejects NaN, so a distance that was missing at parse time is left
			// out; parseJSON reads it back as NaN.
			if (!Double.isNaN(getDistance())) jobj.put("distance", getDistance());
			jobj.put("isJoin", isJoin());
			jobj.put("startDate", getStartDate());
			jobj.put("timeDesc", getTimeDesc());
			jobj.put("status", getStatus());
			jobj.put("ruleDesc", getRuleDesc());
			// The raw field is written instead of getBigImage so that a re-parsed copy does not
			// get root_url twice.
			jobj.put("bigImage", bigImage);
			jobj.put("introduce", getIntroduce());
			jobj.put("image", image);
			jobj.put("endDate", getEndDate());
			jobj.put("intro", getIntro());
			jobj.put("title", getTitle());
			jobj.put("shopId", getShopId());
			jobj.put("theme", getTheme());
			jobj.put("shopAddress", getShopAddress());
			jobj.put("shopName", getShopName());
			jobj.put("subtitle", getSubtitle());
			// Assumes shopTel and otherInfo are non-null, which holds for any instance made by a
			// successful parseJSON.
			JSONArray shopTelArr = new JSONArray();
			for (int i = 0; i < getShopTel().size(); i++) {
				shopTelArr.put(getShopTel().get(i));
			}
			jobj.put("shopTel", shopTelArr);

			JSONArray otherInfoArr = new JSONArray();
			for (int i = 0; i < getOtherInfo().size(); i++) {
				otherInfoArr.put(getOtherInfo().get(i));
			}
			jobj.put("otherInfo", otherInfoArr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}
}
