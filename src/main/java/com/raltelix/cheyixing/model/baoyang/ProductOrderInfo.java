/*
 * Read-only order record whose fields are set only by parseJSON, which also embeds the ordered
 * product as a ProductInfo. Any exception during parsing makes parseJSON return null rather than a
 * partly filled object.
 */
package com.raltelix.cheyixing.model.baoyang;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class ProductOrderInfo {
	private int id;
	private String orderNum;
	private String createTime;
	private String payTime;
	private String status;
	
	private int userId;
	private int productId;
	private String productName;
	private double price;
	private String outerId;
	
	private ProductInfo product;
	
	
	public int getId() {
		return id;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getPayTime() {
		return payTime;
	}
	public String getStatus() {
		return status;
	}
	public int getUserId() {
		return userId;
	}
	public int getProductId() {
		return productId;
	}
	public String getProductName() {
		return productName;
	}
	public double getPrice() {
		return price;
	}
	public String getOuterId() {
		return outerId;
	}
	public ProductInfo getProduct() {
		return product;
	}
	
	public static ProductOrderInfo parseJSON(JSONObject jsonObj){
		ProductOrderInfo inst = null;
		
		try{
			inst = new ProductOrderInfo();
			
			inst.id = jsonObj.optInt("id");
			inst.orderNum = jsonObj.optString("orderNum");
			inst.createTime = jsonObj.optString("createTime");
			inst.payTime = jsonObj.optString("payTime");
			
			// optString gives an empty string for a missing key, so the trim check skips orders
			// with no payment time. A value in "yyyy-MM-dd HH:mm:ss" form is cut to its
			// "yyyy-MM-dd" date part. Text in any other form makes parse throw, which nulls the
			// whole order.
			if(!inst.payTime.trim().equals("")){
				inst.payTime = new SimpleDateFormat(
						"yyyy-MM-dd").format(
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inst.payTime));
			}
			
			inst.status = jsonObj.optString("status");
			inst.userId = jsonObj.optInt("userId");
			inst.productId = jsonObj.optInt("productId");
			inst.productName = jsonObj.optString("productName");
			
			inst.outerId = jsonObj.optString("outerId");
			inst.price = jsonObj.optDouble("price");
			// Unlike the opt calls, getJSONObject throws when "product" is missing or is not an
			// object, so an order without a product yields null.
			JSONObject proObj = jsonObj.getJSONObject("product");
			inst.product = ProductInfo.jsonToBean(proObj);
		}catch(Exception e){
			inst = null;
			e.printStackTrace();
		}
		
		return inst;
	}
	
}
