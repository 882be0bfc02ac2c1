/*
 * Holds an order-creation response and builds it from JSON with "body" and "res_info" objects.
 * parseJson sets only the keys that are present and not JSON null, so each field stays at its
 * default otherwise. vivoOrder and signature go into the sepInfo map instead of fields, and the
 * map is created only when one of them appears.
 */
package com.vellalin.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {

	private String response_code;

	private String response_msg;

	private String order_id;

	private String rate;
	
	private String productName;
	
	private String productId;
	
	private String notifyUri;
	
	private String eif;
	
	/**
	 * Stays 0 when the response carries no amount.
	 */
	private int amount;
	
	/**
	 * Holds the extra body keys vivoOrder and signature as boxed Integers; null when neither key
	 * is present.
	 */
	private Map<String, Object> sepInfo;
	
	public Map<String, Object> getSepInfo() {
		return sepInfo;
	}

	public void setSepInfo(Map<String, Object> sepInfo) {
		this.sepInfo = sepInfo;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getResponse_code() {
		return response_code;
	}

	public void setResponse_code(String response_code) {
		this.response_code = response_code;
	}

	public String getResponse_msg() {
		return response_msg;
	}

	public void setResponse_msg(String response_msg) {
		this.response_msg = response_msg;
	}

	/**
	 * Returns null for null or empty input; otherwise an Order, which may be only partly filled if
	 * parsing throws.
	 */
	public static Order parseJson(String json) {
		Order order = null;
		Map<String, Object> sepInfoAll = null;
		if (!TextUtils.isEmpty(json)) {
			order = new Order();
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(json);
				// Both objects are required: if either is missing, this throws before any field is
				// set and an empty Order is returned.
				JSONObject bodyJsonObj = jsonObj.getJSONObject("body");
				JSONObject resInfoJsonObj = jsonObj.getJSONObject("res_info");
				if (!resInfoJsonObj.isNull("response_code")) {
					String response_code = resInfoJsonObj.getString("response_code");
					order.setResponse_code(response_code);
				}
				if (!resInfoJsonObj.isNull("response_msg")) {
					String response_msg = resInfoJsonObj.getString("response_msg");
					order.setResponse_msg(response_msg);
				}
				
				if (!bodyJsonObj.isNull("order_id")) {
					String order_id = bodyJsonObj.getString("order_id");
					order.setOrder_id(order_id);
				}
				if (!bodyJsonObj.isNull("rate")) {
					String rate = bodyJsonObj.getString("rate");
					order.setRate(rate);
				}
				if (!bodyJsonObj.isNull("notifyUri")) {
					String notifyUri = bodyJsonObj.getString("notifyUri");
					order.setNotifyUri(notifyUri);
				}
				if (!bodyJsonObj.isNull("productName")) {
					String productName = bodyJsonObj.getString("productName");
					order.setProductName(productName);
				}
				if (!bodyJsonObj.isNull("productId")) {
					String productId = bodyJsonObj.getString("productId");
					order.setProductId(productId);
				}
				if (!bodyJsonObj.isNull("eif")) {
					String eif = bodyJsonObj.getString("eif");
					order.setEif(eif);
				}
				// getInt also accepts a numeric string such as "12"; a non-numeric value throws,
				// leaving this and all later keys unset.
				if (!bodyJsonObj.isNull("amount")) {
					int amount = bodyJsonObj.getInt("amount");
					order.setAmount(amount);
				}
				if (!bodyJsonObj.isNull("vivoOrder")) {
					// The map is created once and attached before the first put, so both keys end
					// up in the same map seen through getSepInfo.
					if (sepInfoAll == null) {
						sepInfoAll = new HashMap<String, Object>();
						order.setSepInfo(sepInfoAll);
					}
					int vivoOrder = bodyJsonObj.getInt("vivoOrder");
					sepInfoAll.put("vivoOrder", vivoOrder);
				}
				if (!bodyJsonObj.isNull("signature")) {
					if (sepInfoAll == null) {
						sepInfoAll = new HashMap<String, Object>();
						order.setSepInfo(sepInfoAll);
					}
					// If this value is not numeric, getInt throws after the map was attached, so
					// sepInfo can be empty or hold only vivoOrder.
					int signature = bodyJsonObj.getInt("signature");
					sepInfoAll.put("signature", signature);
				}
				
			} catch (JSONException e) {
				// Errors are only printed; the partly filled Order is still returned.
				e.printStackTrace();
			}
		}
		return order;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getNotifyUri() {
		return notifyUri;
	}

	public void setNotifyUri(String notifyUri) {
		this.notifyUri = notifyUri;
	}

	public String getEif() {
		return eif;
	}

	public void setEif(String eif) {
		this.eif = eif;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

}
