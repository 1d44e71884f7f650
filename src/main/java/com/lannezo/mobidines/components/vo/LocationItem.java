package com.lannezo.mobidines.components.vo;

import java.math.BigDecimal;
import java.util.Vector;

public class LocationItem {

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
	private boolean open = true;
	private String taxRate = null;
	private BigDecimal _taxRate = null;
	private int AllowDvry = 0;
	private String deliveryExtraCharge = null;
	private BigDecimal _deliveryExtraCharge = null;
	private String dvryMethod = "";
	private String dvryPayMtdIds = "";
	private Vector _deliveryPaymentMethods = null;
	private String menuId = null;
	private String distance = "";
	private boolean myStore = false;
	private boolean allowReservations = false;
	private String customRestaurantMarker = null;
	private String[] _showTimes;
	private String allowsScheduledDelivery = null;

}
