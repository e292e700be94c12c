/*
 * Holds one refuel entry parsed from JSON, with its time cut to the date part; the fields have no
 * setters, so parseJSON is the only way to fill them.
 */
package com.raltelix.cheyixing.model.gasoline;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class RefuelRecord {
	private int id;
	private String time;
	private float price;
	private String address;
	private int userId;
	private float money;
	private String oilType;
	private float avgOil;
	private float km;
	private float volume;

	public int getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public float getPrice() {
		return price;
	}

	public String getAddress() {
		return address;
	}

	public int getUserId() {
		return userId;
	}

	public float getMoney() {
		return money;
	}

	public String getOilType() {
		return oilType;
	}

	public float getAvgOil() {
		return avgOil;
	}

	public float getKm() {
		return km;
	}

	public float getVolume() {
		return volume;
	}

	/**
	 * Returns null instead of throwing when jsonObj is null or the time is missing or not in
	 * yyyy-MM-dd HH:mm:ss form.
	 */
	public static RefuelRecord parseJSON(JSONObject jsonObj) {
		RefuelRecord inst = null;
		try {
			inst = new RefuelRecord();
			inst.id = jsonObj.optInt("id");
			inst.time = jsonObj.optString("time");
			// A value of the form yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd; the empty string from a
			// missing key fails to parse.
			inst.time = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").parse(inst.time));
			// optDouble gives NaN for a missing key, so absent numeric fields hold NaN, not zero.
			inst.price = (float) jsonObj.optDouble("price");
			inst.address = jsonObj.optString("address");
			inst.userId = jsonObj.optInt("userId");
			inst.money = (float) jsonObj.optDouble("money");
			inst.oilType = jsonObj.optString("oilType");
			inst.avgOil = (float) jsonObj.optDouble("avgOil");
			inst.km = (float) jsonObj.optDouble("km");
			inst.volume = (float) jsonObj.optDouble("volume");
		} catch (Exception ex) {
			ex.printStackTrace();
			inst = null;
		}
		return inst;
	}
}
