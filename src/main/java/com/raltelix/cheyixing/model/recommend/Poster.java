/*
 * Holds a poster's id, image and url parsed from JSON, with missing keys set to 0 or empty
 * strings.
 */
package com.raltelix.cheyixing.model.recommend;

import org.json.JSONObject;

public class Poster {
	private String img;
	private int id;
	private String url;

	public String getImg() {
		return img;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns null only when jsonObj is null, since the opt calls do not throw.
	 */
	public static Poster parseJSON(JSONObject jsonObj) {
		Poster inst = null;
		try {
			inst = new Poster();
			inst.id = jsonObj.optInt("id");
			inst.img = jsonObj.optString("img");
			inst.url = jsonObj.optString("url");
		} catch (Exception ex) {
			ex.printStackTrace();
			inst = null;
		}
		return inst;
	}
}
