/*
 * Models one page of the activity listing: a list of activities, a group-buy entry, a car-buying
 * entry, buy-service fields and the total row count. mergeActiveFrom appends later pages and keeps
 * the other fields of the first one.
 */
package com.raltelix.cheyixing.model.recommend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListPageActive {
	private List<ActiveInfo> actives;
	private GroupBuyInfo groupBuy;
	private BuyCarInfo buyCar;
	private String buyServiceInfo;
	private Integer buyServiceId;
	private int totalRows;

	public List<ActiveInfo> getActives() {
		return actives;
	}

	public GroupBuyInfo getGroupBuy() {
		return groupBuy;
	}

	public BuyCarInfo getBuyCar() {
		return buyCar;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public static AppListPageActive parseJSON(JSONObject jsonObj) {
		AppListPageActive inst = null;
		try {
			inst = new AppListPageActive();
			inst.actives = new ArrayList<ActiveInfo>();
			JSONArray jsonArr = jsonObj.getJSONArray("actives");
			for (int i = 0; i < jsonArr.length(); i++) {
				// Entries are added even when ActiveInfo.parseJSON returns null, so the list can
				// hold nulls and its size still counts every JSON element.
				inst.actives.add(ActiveInfo.parseJSON(jsonArr.getJSONObject(i)));
			}

			// groupBuy, buyCar, buyServiceInfo, buyServiceId and totalRows are all required; any
			// missing one makes the whole page null.
			inst.groupBuy = GroupBuyInfo.parseJSON(jsonObj.getJSONObject("groupBuy"));
			inst.buyCar = BuyCarInfo.parseJSON(jsonObj.getJSONObject("buyCar"));
			inst.buyServiceInfo = jsonObj.getString("buyServiceInfo");
			inst.buyServiceId = jsonObj.getInt("buyServiceId");
			inst.totalRows = jsonObj.getInt("totalRows");
		} catch (Exception ex) {
			ex.printStackTrace();
			inst = null;
		}

		return inst;
	}

	public String getBuyServiceInfo() {
		return buyServiceInfo;
	}

	public void setBuyServiceInfo(String buyServiceInfo) {
		this.buyServiceInfo = buyServiceInfo;
	}

	public Integer getBuyServiceId() {
		return buyServiceId;
	}

	public void setBuyServiceId(Integer buyServiceId) {
		this.buyServiceId = buyServiceId;
	}

	/**
	 * inst must be non-null; totalRows takes the newer page's value, and its activities are
	 * appended after the current ones.
	 */
	public void mergeActiveFrom(AppListPageActive inst) {
		this.totalRows = inst.totalRows;
		this.actives.addAll(inst.actives);
	}
}
