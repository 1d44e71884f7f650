/*
 * Carries the details of one menu order request: who ordered (phone and name), which store and
 * menu, the total price, an upsell category, comments, the ordered items, and how and where to
 * deliver. Each field has a plain getter and setter with no checks, defaults or conversion, so any
 * field may be null until it is set.
 */
package com.lannezo.mobidines.components.vo;

import java.math.BigDecimal;
import java.util.Vector;

public class MenuOrderRequestVo {


    private String userPhone;
    private String userName;
    /**
     * Several fields start with a capital letter, while their setter parameters start lower case,
     * so those setters can assign without writing this.
     */
    private String StoreId;
    private String MenuId;
    /**
     * Kept as BigDecimal rather than a floating-point type, so the total holds the exact decimal
     * value it was given.
     */
    private BigDecimal TotalPrice;
    private String UpSellCategoryId;
    private String Comments;
    /**
     * A raw Vector, so its element type is not fixed by this class, and the getter hands back the
     * same live instance the setter stored.
     */
    private Vector orderedItems;
    private String DeliveryMethod;
    private String DeliveryAddress;

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStoreId() {
        return StoreId;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }

    public String getMenuId() {
        return MenuId;
    }

    public void setMenuId(String menuId) {
        MenuId = menuId;
    }

    public BigDecimal getTotalPrice() {
        return TotalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        TotalPrice = totalPrice;
    }

    public String getUpSellCategoryId() {
        return UpSellCategoryId;
    }

    public void setUpSellCategoryId(String upSellCategoryId) {
        UpSellCategoryId = upSellCategoryId;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public Vector getOrderedItems() {
        return orderedItems;
    }

    public void setOrderedItems(Vector orderedItems) {
        this.orderedItems = orderedItems;
    }

    public String getDeliveryMethod() {
        return DeliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        DeliveryMethod = deliveryMethod;
    }

    public String getDeliveryAddress() {
        return DeliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        DeliveryAddress = deliveryAddress;
    }


}
