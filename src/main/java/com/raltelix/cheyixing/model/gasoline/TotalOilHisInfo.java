/*
 * Parses a fuel-history summary of five whole-number totals and averages; the result is null if
 * any one of them is missing.
 */
package com.raltelix.cheyixing.model.gasoline;

import org.json.JSONObject;

public class TotalOilHisInfo {
	private int avgMoney;
	private int totalKm;
	private int totalMoney;
	private int avgOil;
	private int totalVol;

	public int getAvgMoney() {
		return avgMoney;
	}

	public int getTotalKm() {
		return totalKm;
	}

	public int getTotalMoney() {
		return totalMoney;
	}

	public int getAvgOil() {
		return avgOil;
	}

	public int getTotalVol() {
		return totalVol;
	}



	public static TotalOilHisInfo parseJSON(JSONObject jsonObj) {
		TotalOilHisInfo inst = null;
		try {
			inst = new TotalOilHisInfo();
			// getInt throws on a missing or non-numeric value, which makes the result null; a
			// fractional number such as 12.7 is cut to 12.
			inst.avgMoney = jsonObj.getInt("avgMoney");
			inst.totalKm = jsonObj.getInt("totalKm");
			inst.totalMoney = jsonObj.getInt("totalMoney");
			inst.avgOil = jsonObj.getInt("avgOil");
			inst.totalVol = jsonObj.getInt("totalVol");
		} catch (Exception ex) {
			ex.printStackTrace();
			inst = null;
		}
		return inst;
	}
}
