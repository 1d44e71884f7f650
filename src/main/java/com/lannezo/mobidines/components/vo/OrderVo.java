/*
 * Holds the shopping cart state: the chosen menu items, order totals, upsell and comment data, the
 * payment method, the delivery method and address, and a scheduled delivery date. It also keeps
 * the current browsing selection (category, item, size and customization). The item list and the
 * plain total are created on first read, so their getters return non-null values even before any
 * setter is called. The taxed total and the service-charge total have no such default and stay
 * null until set. isOrderExemptFromDeliveryRate reads the item list through getItems and reports
 * whether any item waives the delivery rate.
 */
package com.lannezo.mobidines.components.vo;

import com.lannezo.mobidines.components.vo.base.PaymentMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * Value Object reprsenting the shopping cart information used to download the associated 
 * store menu and to place the order at a later stage.
 *
 */
public class OrderVo {

    private ArrayList<MenuItemVo> items;
    /**
     * Pre-tax total. It is read through getTotalOrder, which replaces null with zero.
     */
    private BigDecimal totalOrder;
    /**
     * Unlike totalOrder, this field is not defaulted, so getTotalOrderWithTaxes returns null until
     * it is set.
     */
    private BigDecimal totalOrderWithTaxes;
    private BigDecimal serviceChargeTotal;
    private boolean upSellMessageShowed;
    private String comments;
    private String upSellCategoryId;

    private PaymentMethod paymentMethod;

    private String DeliveryMethod;
    private String DeliveryAddress;

    /**
     * The four selected fields start as null and track the current browsing choice separately from
     * the items already in the cart.
     */
    private CustomizationVo selectedCustomization = null;
    private SizeChoiceVo selectedSize = null;
    private MenuItemVo selectedItem = null;
    private CategoryVo selectedCategory = null;;
    private Date scheduledDeliveryDate = null;


    public OrderVo() {

    }

    public ArrayList<MenuItemVo> getItems() {
        if ( items == null ) {
            // The new list is stored as well as returned, so items added through the returned
            // reference persist in this order.
            items = new ArrayList<MenuItemVo>();
        }
        return items;
    }

    /**
     * Passing null clears the list, and the next getItems call then creates a fresh empty one.
     */
    public void setItems(ArrayList<MenuItemVo> items) {
        this.items = items;
    }

    public BigDecimal getTotalOrder() {
        if ( totalOrder == null ) {
            // The zero is stored, so later calls return the same BigDecimal instance until
            // setTotalOrder replaces it.
            totalOrder = new BigDecimal(0);
        }
        return totalOrder;
    }

    public void setTotalOrder(BigDecimal totalOrder) {
        this.totalOrder = totalOrder;
    }

    public boolean isUpSellMessageShowed() {
        return upSellMessageShowed;
    }

    public void setUpSellMessageShowed(boolean upSellMessageShowed) {
        this.upSellMessageShowed = upSellMessageShowed;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getUpSellCategoryId() {
        return upSellCategoryId;
    }

    public void setUpSellCategoryId(String upSellCategoryId) {
        this.upSellCategoryId = upSellCategoryId;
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

    public BigDecimal getTotalOrderWithTaxes() {
        return totalOrderWithTaxes;
    }

    public void setTotalOrderWithTaxes(BigDecimal totalOrderWithTaxes) {
        this.totalOrderWithTaxes = totalOrderWithTaxes;
    }


    public CategoryVo getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(CategoryVo selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public MenuItemVo getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(MenuItemVo selectedItem) {
        this.selectedItem = selectedItem;
    }

    public SizeChoiceVo getSelectedSize() {
        return selectedSize;
    }

    public void setSelectedSize(SizeChoiceVo selectedSize) {
        this.selectedSize = selectedSize;
    }

    public CustomizationVo getSelectedCustomization() {
        return selectedCustomization;
    }

    public void setSelectedCustomization(CustomizationVo selectedCustomization) {
        this.selectedCustomization = selectedCustomization;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Scheduled delivery date for the order.
     */
    public Date getScheduledDeliveryDate() {
        return scheduledDeliveryDate;
    }

    /**
     * Scheduled delivery date for the order.
     */
    public void setScheduledDeliveryDate(Date scheduledDeliveryDate) {
        this.scheduledDeliveryDate = scheduledDeliveryDate;
    }

    /**
     * Determines if the order if expempt from delivery rate do to at least one
     * of its items marked as exempt from deliver rate.
     * @return True if the order has at least one item marked as exempt of delivery rate.
     */
    public boolean isOrderExemptFromDeliveryRate() {
        boolean exemptFromDeliveryRate = false;
        // Going through getItems means a null list is turned into an empty one, and the method
        // returns false rather than failing.
        ArrayList<MenuItemVo> _items = this.getItems();

        // Stops at the first exempt item. For example, with items [not exempt, exempt, not exempt]
        // it checks two items and returns true. Every element must be non-null, because each one
        // is asked isExemptDeliveryRate.
        for (int idx = 0; idx < _items.size(); idx++) {
            MenuItemVo item = _items.get(idx);
            if (item.isExemptDeliveryRate()) {
                exemptFromDeliveryRate = true;
                break;
            }
        }

        return exemptFromDeliveryRate;
    }

    public BigDecimal getServiceChargeTotal() {
        return serviceChargeTotal;
    }

    public void setServiceChargeTotal(BigDecimal serviceChargeTotal) {
        this.serviceChargeTotal = serviceChargeTotal;
    }
}
