/*
 * Plain record of a rescue point. getRescues turns a JSON array of objects into a list of these
 * records, in array order.
 */
package com.raltelix.cheyixing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rescue {
	public int id;
	public String address;
	public String distance;
	public String name;
	public String tel;
	public double latitude;
	public double longitude;
	
	public static ArrayList<Rescue> getRescues(JSONArray array){
		ArrayList<Rescue> list = new ArrayList<Rescue>();
		// Missing keys don't throw: optString gives an empty string, optInt gives 0 and optDouble
		// gives NaN, so absent coordinates come out as NaN.
		for(int i=0;i<array.length();i++){
			JSONObject obj = array.optJSONObject(i);
			Rescue r = new Rescue();
			r.address = obj.optString("address");
			r.distance = obj.optString("distance");
			r.name = obj.optString("name");
			r.tel = obj.optString("tel");
			r.id = obj.optInt("id");
			r.latitude = obj.optDouble("latitude");
			r.longitude = obj.optDouble("longitude");
			list.add(r);
		}
		
		return list;
	}
}
