/*
 * Holds one spinner entry: a numeric delivery method id and its display text, which toString
 * returns so the adapter shows it.
 */
package com.lannezo.mobidines;

public class DeliveryMethodOption {

	public int deliveryMethodId = 0;
	public String deliveryMethodName = null;
	
	public DeliveryMethodOption(int deliveryMethodId, String deliveryMethodName) {
		this.deliveryMethodId = deliveryMethodId;
		this.deliveryMethodName = deliveryMethodName;
	}
	
	//Used by the delivery method spinner
	//-----------------------------------
	public String toString() {
		return deliveryMethodName;
	}
}
