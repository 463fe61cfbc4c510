/*
 * Queue item for Bootstrap: a phone number and an order already serialized as JSON, sent as form
 * fields.
 */
package com.pelvotro.order;

public class OrderTask {
	private String phone, orderJson;

	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getOrderJson() { return orderJson; }
	public void setOrderJson(String orderJson) { this.orderJson = orderJson; }
}
