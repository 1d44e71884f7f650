/*
 * Holds one restaurant location as set from server data: identity, address and coordinates, hours,
 * contact details, delivery options and tax settings. Money values are kept as strings and turned
 * into BigDecimal only when first asked for, then cached until their setter replaces the string.
 * Delivery methods are collected one pair at a time into a list created on first use. The class is
 * Serializable, cached values included.
 */
package com.lannezo.mobidines.components.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

import com.lannezo.mobidines.components.vo.base.DeliveryPaymentMethod;

public class StoreLocationVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String name;
	private String fullAddress;
	private String latitude;
	private String longitude;
	private String mapX;
	private String mapY;
	private String openHours;
	private String phoneNumber;
	private String message;
	private String directions;
	private String showTimes;
	/**
	 * A store counts as open until told otherwise.
	 */
	private boolean open = true;
	/**
	 * The string form as received; _taxRate caches its parsed value.
	 */
	private String taxRate = null;
	private BigDecimal _taxRate = null;
	/**
	 * Delivery permission as an integer code, 0 until set.
	 */
	private int AllowDvry = 0;
	private String deliveryExtraCharge = null;
	private BigDecimal _deliveryExtraCharge = null;
	private String dvryMethod = "";
	private String dvryPayMtdIds = "";
	/**
	 * Created on first use by getDeliveryPaymentMethods, so callers of that getter never get null.
	 */
	private Vector<DeliveryPaymentMethod> _deliveryPaymentMethods = null;
	private String menuId = null;
	private String distance = "";
	private boolean myStore = false;
	private boolean allowReservations = false;
	private String customRestaurantMarker = null;
	private String[] _showTimes;
	private String allowsScheduledDelivery = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMapX(String mapX) {
		this.mapX = mapX;
	}

	public void setMapY(String mapY) {
		this.mapY = mapY;
	}

	public String getOpenHours() {
		return openHours;
	}

	public void setOpenHours(String openHours) {
		this.openHours = openHours;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDirections(String directions) {
		this.directions = directions;
	}

	public void setShowTimes(String showTimes) {
		this.showTimes = showTimes;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public void setTaxRate(String taxRate) {
		// The cache is cleared first so the next getTaxRateAsReal parses the new string instead of
		// returning the old value.
		_taxRate = null;
		this.taxRate = taxRate;
	}

	public BigDecimal getTaxRateAsReal() {
		// null or empty means a rate of 0, returned as a new object each time and not cached; a
		// string that is not a number makes the BigDecimal constructor throw
		// NumberFormatException. Example: "8.25" parses to 8.25 and later calls return the same
		// cached object.
		if (taxRate == null || taxRate.equals(""))
			return new BigDecimal(0);
		if (_taxRate == null)
			_taxRate = new BigDecimal(taxRate);
		return _taxRate;
	}

	public int getAllowDvry() {
		return AllowDvry;
	}

	public void setAllowDvry(int allowDvry) {
		AllowDvry = allowDvry;
	}

	public void setDeliveryExtraCharge(String deliveryExtraCharge) {
		// Same rule as the tax rate: clear the cache, then store the new string.
		_deliveryExtraCharge = null;
		this.deliveryExtraCharge = deliveryExtraCharge;
	}

	public BigDecimal getDeliveryExtraChargeAsReal() {
		if (deliveryExtraCharge == null || deliveryExtraCharge.equals(""))
			return new BigDecimal(0);
		if (_deliveryExtraCharge == null)
			_deliveryExtraCharge = new BigDecimal(deliveryExtraCharge);
		return _deliveryExtraCharge;
	}

	/**
	 * Only the last pair's strings stay in dvryMethod and dvryPayMtdIds, while each call appends
	 * one more DeliveryPaymentMethod, so the same pair given twice adds two entries. The method id
	 * is trimmed and parsed, so " 2" gives 2; a non-number throws NumberFormatException after the
	 * two strings are stored but before anything is appended.
	 */
	public void addDeliveryPaymentMethods(String dvryMethod, String dvryPayMtdIds) {
		this.dvryMethod = dvryMethod;
		this.dvryPayMtdIds = dvryPayMtdIds;
		DeliveryPaymentMethod method = new DeliveryPaymentMethod();
		method.setDeliveryMethodId(Integer.parseInt(dvryMethod.trim()));
		method.setDeliveryPaymentMethodIds(dvryPayMtdIds);
		getDeliveryPaymentMethods().add(method);
	}

	public Vector<DeliveryPaymentMethod> getDeliveryPaymentMethods() {
		if (_deliveryPaymentMethods == null)
			_deliveryPaymentMethods = new Vector<DeliveryPaymentMethod>();
		return _deliveryPaymentMethods;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public boolean isMyStore() {
		return myStore;
	}

	public void setMyStore(boolean myStore) {
		this.myStore = myStore;
	}

	public void setAllowReservations(boolean allowReservations) {
		this.allowReservations = allowReservations;
	}

	public String getCustomRestaurantMarker() {
		return customRestaurantMarker;
	}

	public void setCustomRestaurantMarker(String customRestaurantMarker) {
		this.customRestaurantMarker = customRestaurantMarker;
	}

	public String getAllowsScheduledDelivery() {
		return allowsScheduledDelivery;
	}

	public void setAllowsScheduledDelivery(String allowsScheduledDelivery) {
		this.allowsScheduledDelivery = allowsScheduledDelivery;
	}

}
