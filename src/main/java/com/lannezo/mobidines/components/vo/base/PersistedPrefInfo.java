/*
 * Holds one saved user value for a payment method field: an internal id, the field id and type,
 * the stored value, mandatory and outdated flags, a reference to the owning PaymentMethod, and
 * child fields. Most members are plain accessors. The child list has no setter and is created the
 * first time it is read.
 */
package com.lannezo.mobidines.components.vo.base;

import java.util.Vector;

/**
 * Value Object representing a persisted user prefererence stored in the
 * persited value of the store.
 *
 */
public class PersistedPrefInfo {

    private String internalID;
    private String paymentMethodFieldId;
    private String paymentMethodFieldType;
    private String fieldValue;
    /**
     * Both flags start false until set.
     */
    private boolean mandatory = false;
    private boolean fieldOutdated = false;
    /**
     * Holds a reference to a PaymentMethod object, not an id, so changes to that object are
     * visible through this field.
     */
    private PaymentMethod refPayMethod;
    /**
     * A raw Vector with no setter, so callers can change it only through the instance that
     * getChildFields returns.
     */
    private Vector childFields;
    
    
    
    public String getInternalID() {
        return internalID;
    }
    public void setInternalID(String internalID) {
        this.internalID = internalID;
    }
    public String getPaymentMethodFieldId() {
        return paymentMethodFieldId;
    }
    public void setPaymentMethodFieldId(String paymentMethodFieldId) {
        this.paymentMethodFieldId = paymentMethodFieldId;
    }
    public String getPaymentMethodFieldType() {
        return paymentMethodFieldType;
    }
    public void setPaymentMethodFieldType(String paymentMethodFieldType) {
        this.paymentMethodFieldType = paymentMethodFieldType;
    }
    public String getFieldValue() {
        return fieldValue;
    }
    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
    public boolean isMandatory() {
        return mandatory;
    }
    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
    
    public PaymentMethod getRefPayMethod() {
        return refPayMethod;
    }
    public void setRefPayMethod(PaymentMethod refPayMethod) {
        this.refPayMethod = refPayMethod;
    }
    
    public boolean isFieldOutdated() {
        return fieldOutdated;
    }
    
    public void setFieldOutdated(boolean fieldOutdated) {
        this.fieldOutdated = fieldOutdated;
    }

    public Vector getChildFields() {
        // The new Vector is stored, so elements added by a caller stay on this object across
        // calls.
        if ( childFields == null ) {
            childFields = new Vector();
        }
        
        return childFields;
    }
}
