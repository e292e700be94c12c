/*
 * Parses one page of refuel records: the total row count plus the entries under "root", each
 * parsed by RefuelRecord.parseJSON.
 */
package com.raltelix.cheyixing.model.gasoline;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefuelRecordList {
	private List<RefuelRecord> records;
	private int totalRows;

	public int getTotalRows() {
		return totalRows;
	}

	public List<RefuelRecord> getRecords() {
		return records;
	}

	public static RefuelRecordList parseJSON(JSONObject jsonObj) {
		RefuelRecordList inst = null;
		try {
			inst = new RefuelRecordList();
			// Both totalRows and root are required; a missing one throws, and the whole list comes
			// back null.
			inst.totalRows = jsonObj.getInt("totalRows");
			inst.records = new ArrayList<RefuelRecord>();
			JSONArray jsonArr = jsonObj.getJSONArray("root");
			for (int i = 0; i < jsonArr.length(); i++) {
				RefuelRecord item = RefuelRecord.parseJSON(jsonArr
						.getJSONObject(i));
				// Records that failed to parse are dropped, so the list can be shorter than root.
				if (item != null) {
					inst.records.add(item);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			inst = null;
		}
		return inst;
	}
}
