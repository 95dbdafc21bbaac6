/*
 * Plain holder for one purchase: order id, product id, signed data, signature and purchase time,
 * each with a getter and a setter.
 */
package com.quavovo.hsing.model;

/**
 * One in-app purchase kept in MY_TRANSACTION until the server has verified it.
 */
public class TransactionInfo {
	private String orderId;
	private String productId;
	private String singnatureData;
	private String signature;
	private String purchaseTime;
	/**
	 * Both start at -1 until setCompleteStatus and setTradeId are called; neither has a getter, so
	 * this class writes them but never reads them.
	 */
	private int completeStatus = -1;
	private int tradeId = -1;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getSingnatureData() {
		return singnatureData;
	}

	public void setSingnatureData(String singnatureData) {
		this.singnatureData = singnatureData;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPurchaseTime() {
		return purchaseTime;
	}

	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public void setCompleteStatus(int completeStatus) {
		this.completeStatus = completeStatus;
	}

	public void setTradeId(int tradeId) {
		this.tradeId = tradeId;
	}
}
