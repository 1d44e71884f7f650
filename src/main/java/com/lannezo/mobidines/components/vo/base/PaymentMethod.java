/*
 * Describes one payment method: an integer id, a description, and a list of payment field entries.
 * The list is created on first read if none was set, and toString returns the description.
 */
package com.lannezo.mobidines.components.vo.base;

import java.util.ArrayList;

/**
 * Value Object representing a payment method for the current
 * channel.
 *
 */
public class PaymentMethod {


    private int paymentMethodId=0;
    private String description="";
    private ArrayList<PaymentFieldInfo> paymentInfoFields = null;

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<PaymentFieldInfo> getPaymentInfoFields() {

        // The empty list is stored, so fields added through the returned reference stay with this
        // method. Setting null makes the next call create a new list.
        if ( paymentInfoFields == null ) {
            paymentInfoFields = new ArrayList<PaymentFieldInfo>();
        }
        return paymentInfoFields;
    }

    public void setPaymentInfoFields(ArrayList<PaymentFieldInfo> paymentInfoFields) {
        this.paymentInfoFields = paymentInfoFields;
    }

    public String toString() {

        // Returns the description unchanged, including null if null was set.
        return this.description;
    }

}
