/*
 * Holds the four fields of an order from the game server; only the order id and the extra string
 * are read back.
 */
package com.ixmevia.sdk.verify;

/**
 * An order issued by the game server.
 */
public class SOrder {
	private String orderId;
	private String extra;
	private String goodsCode;
	private String price;

	public SOrder(String orderId, String extra, String goodsCode, String price) {
		this.orderId = orderId;
		this.extra = extra;
		this.goodsCode = goodsCode;
		this.price = price;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getExtra() {
		return extra;
	}
}
