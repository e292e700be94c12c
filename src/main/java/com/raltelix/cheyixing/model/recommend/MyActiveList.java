/*
 * Models one page of the user's own activities with the total row count; mergeActiveFrom appends
 * later pages.
 */
package com.raltelix.cheyixing.model.recommend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyActiveList {
	private List<ActiveInfo> actives;
	private int totalRows;

	public List<ActiveInfo> getActives() {
		return actives;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public static MyActiveList parseJSON(JSONObject jsonObj) {
		MyActiveList inst = null;
		try {
			inst = new MyActiveList();
			inst.actives = new ArrayList<ActiveInfo>();
			// A missing root array gives an empty list, but a missing totalRows makes the result
			// null; entries that fail to parse are kept as nulls.
			JSONArray jsonArr = jsonObj.optJSONArray("root");
			if (jsonArr != null) {
				for (int i = 0; i < jsonArr.length(); i++) {
					inst.actives.add(ActiveInfo.parseJSON(jsonArr.getJSONObject(i)));
				}
			}
			inst.totalRows = jsonObj.getInt("totalRows");
		} catch (Exception ex) {
			ex.printStackTrace();
			inst = null;
		}

		return inst;
	}

	public void mergeActiveFrom(MyActiveList inst) {
		this.totalRows = inst.totalRows;
		this.actives.addAll(inst.actives);
	}
}
