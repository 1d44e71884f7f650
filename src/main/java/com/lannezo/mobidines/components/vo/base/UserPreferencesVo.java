/*
 * Holds the current user's preferences: name, phone, email, delivery address, saved zip code,
 * selected channel and its storage folder, serial number, last record id, and flags for accepted
 * terms, activation and GPS search. Every field has a default, so a new instance returns empty
 * strings, zero or a fixed boolean rather than null. The setters store their arguments as given,
 * so null can still be stored explicitly.
 */
package com.lannezo.mobidines.components.vo.base;

/**
 * Value Object representing the user preferences for the current user.
 *
 */
public class UserPreferencesVo {

	/**
	 * String fields default to empty strings, so callers reading an untouched instance get ""
	 * instead of null.
	 */
	private String name="";
	private String phoneNumber="";
	private String selectedChannel="";
	private String channelStorageFolder="";
	private String deliveryAddress="";
	/**
	 * acceptedTerms and activated both start false until they are set.
	 */
	private boolean acceptedTerms=false;
	private boolean activated=false;
	private String emailAddress="";
	/**
	 * Starts at 0 until setLastRecordID stores another value.
	 */
	private int lastRecordID=0;
	private String serialNum="";
	private String savedZipCode="";
	/**
	 * This is the only flag that defaults to true, so GPS search is enabled until it is turned off
	 * explicitly.
	 */
	private boolean useGpsForSearch=true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSelectedChannel() {
		return selectedChannel;
	}

	public void setSelectedChannel(String selectedChannel) {
		this.selectedChannel = selectedChannel;
	}

	public String getChannelStorageFolder() {
		return channelStorageFolder;
	}

	public void setChannelStorageFolder(String channelStorageFolder) {
		this.channelStorageFolder = channelStorageFolder;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public boolean isAcceptedTerms() {
		return acceptedTerms;
	}

	public void setAcceptedTerms(boolean acceptedTerms) {
		this.acceptedTerms = acceptedTerms;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public int getLastRecordID() {
		return lastRecordID;
	}

	public void setLastRecordID(int lastRecordID) {
		this.lastRecordID = lastRecordID;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public String getSavedZipCode() {
		return savedZipCode;
	}

	public void setSavedZipCode(String savedZipCode) {
		this.savedZipCode = savedZipCode;
	}

	public boolean isUseGpsForSearch() {
		return useGpsForSearch;
	}

	public void setUseGpsForSearch(boolean useGpsForSearch) {
		this.useGpsForSearch = useGpsForSearch;
	}

	
	
	
}
