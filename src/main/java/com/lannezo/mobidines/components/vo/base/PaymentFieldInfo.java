/*
 * Describes one input a payment method asks for, with its label, type, length limits and whether
 * it is required, together with the value the user typed.
 */
package com.lannezo.mobidines.components.vo.base;

/**
 * Value Object representing a field the user fills in for
 * a payment method, and the value he entered.
 *
 */
public class PaymentFieldInfo {


    private int id;
    private int type;
    /**
     * label and userValue start as empty strings, so reading them before they are set gives ""
     * rather than null.
     */
    private String label = "";
    private boolean required = false;
    /**
     * Both length limits start at 0 until set.
     */
    private int maxSize;
    private int minSize;
    private String userValue = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public String getUserValue() {
        return userValue;
    }

    public void setUserValue(String userValue) {
        this.userValue = userValue;
    }

}
