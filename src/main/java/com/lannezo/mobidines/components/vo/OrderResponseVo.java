/*
 * Holds the reply to a placed order: the order id, an expected wait in minutes and an optional
 * custom confirmation message, exposed through plain accessors.
 */
package com.lannezo.mobidines.components.vo;

public class OrderResponseVo {

	private String orderId;
	/**
	 * Starts at -1 rather than 0, so an unset wait can be told apart from a real wait of zero
	 * minutes.
	 */
	private int expectedWaitInMinutes = -1;
	private String customConfirmationMessage;
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public int getExpectedWaitInMinutes() {
		return expectedWaitInMinutes;
	}
	public void setExpectedWaitInMinutes(int expectedWaitInMinutes) {
		this.expectedWaitInMinutes = expectedWaitInMinutes;
	}
	public String getCustomConfirmationMessage() {
		return customConfirmationMessage;
	}
	public void setCustomConfirmationMessage(String customConfirmationMessage) {
		this.customConfirmationMessage = customConfirmationMessage;
	}
	
	
}
