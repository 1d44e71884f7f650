/*
 * Links a delivery method id to the payment method ids allowed for it, with the ids stored as one
 * comma-separated string. The getter splits that string into an array, and the class is
 * Serializable.
 */
package com.lannezo.mobidines.components.vo.base;

/**
 * Value Object representing the possible delivery methods for
 * the current channel.
 *
 */
public class DeliveryPaymentMethod implements java.io.Serializable {


    private int deliveryMethodId;
    private String deliveryPaymentMethodIds;


    public int getDeliveryMethodId() {
        return deliveryMethodId;
    }

    public void setDeliveryMethodId(int deliveryMethodId) {
        this.deliveryMethodId = deliveryMethodId;
    }

    public String[] getDeliveryPaymentMethodIds() {

        String[] retVal=null;

        // Returns null, not an empty array, when the text is null or empty. Otherwise "1,3" gives
        // {"1","3"}, with no trimming or number parsing.
        if ( deliveryPaymentMethodIds != null && ! deliveryPaymentMethodIds.equals("") ) {
            retVal = deliveryPaymentMethodIds.split(",");
        }
        return retVal;
    }

    public void setDeliveryPaymentMethodIds(String deliveryPaymentMethodIds) {
        this.deliveryPaymentMethodIds = deliveryPaymentMethodIds;
    }

    

}
