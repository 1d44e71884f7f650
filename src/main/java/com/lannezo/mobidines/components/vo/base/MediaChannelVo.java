/*
 * Holds the settings of the active media channel: code, name, text, version, login name and
 * password, an about-us URL, a location count, a list of media files, a service-charge type and
 * amount, and a flag that blocks channel updates. The service charge is kept as text and parsed
 * into BigDecimal on demand, with a cache that setServiceCharge clears. Both constructors create
 * the media file list, so addMediaFile and removeAllMediaFiles can be called at once. String
 * fields start as empty strings rather than null unless a setter or the four-argument constructor
 * stores null.
 */
package com.lannezo.mobidines.components.vo.base;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * Value Object representing the media channel for the current active channel.
 * 
 *
 */
public class MediaChannelVo {

	/**
	 * These are the two defined service-charge kinds. serviceChargeType starts at 0, which matches
	 * neither of them until it is set.
	 */
	public static final int SERVICE_CHARGE_TYPE_FIXED = 1;
	public static final int SERVICE_CHARGE_TYPE_PERCENTAGE = 2;

	private String channelCode = "";
	private String channelName = "";
	private String channelText = "";
	private String channelVersion = "";
	private String channelUserName = "";
	private String channelPassword = "";
	private String aboutUsURL = "";

	private int locationCount;
	private Vector mediaFiles;

	
	private int serviceChargeType = 0;
	/**
	 * Defaults to "0", so getServiceChargeAsReal yields zero before any charge is set.
	 */
	private String serviceCharge = "0";
	/**
	 * Cache of the parsed serviceCharge. Only getServiceChargeAsReal fills it, and
	 * setServiceCharge resets it.
	 */
	private BigDecimal _serviceCharge=null;

	/**
	 * Used to determine to allow or not the channel to be updatable.
	 */
	private boolean ignoreChannelUpdates = false;
	
	public MediaChannelVo() {
		mediaFiles = new Vector();
	}

	/**
	 * Sets only the four given fields. The user name, password and about-us URL keep their
	 * empty-string defaults.
	 */
	public MediaChannelVo(String channelCode, String channelName,
			String channelText, String channelVersion) {
		this.channelCode = channelCode;
		this.channelName = channelName;
		this.channelText = channelText;
		this.channelVersion = channelVersion;
		mediaFiles = new Vector();
	}

	public void addMediaFile(MediaFileVo mediaFile) {
		// Appends to the end, so files keep the order in which they were added.
		mediaFiles.addElement(mediaFile);
	}

	public void removeAllMediaFiles() {
		mediaFiles.removeAllElements();
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelText() {
		return channelText;
	}

	public void setChannelText(String channelText) {
		this.channelText = channelText;
	}

	/**
	 * Returns the live Vector, so changes made by the caller alter this channel's list directly.
	 */
	public Vector getMediaFiles() {
		return mediaFiles;
	}

	public String getChannelVersion() {
		return channelVersion;
	}

	public void setChannelVersion(String channelVersion) {
		this.channelVersion = channelVersion;
	}

	public boolean isIgnoreChannelUpdates() {
		return ignoreChannelUpdates;
	}

	public void setIgnoreChannelUpdates(boolean ignoreChannelUpdates) {
		this.ignoreChannelUpdates = ignoreChannelUpdates;
	}

	public String getChannelUserName() {
		return channelUserName;
	}

	public void setChannelUserName(String channelUserName) {
		this.channelUserName = channelUserName;
	}

	public String getChannelPassword() {
		return channelPassword;
	}

	public void setChannelPassword(String channelPassword) {
		this.channelPassword = channelPassword;
	}

	public int getLocationCount() {
		return locationCount;
	}

	public void setLocationCount(int locationCount) {
		this.locationCount = locationCount;
	}

	public String getAboutUsURL() {
		return aboutUsURL;
	}

	public void setAboutUsURL(String aboutUsURL) {
		this.aboutUsURL = aboutUsURL;
	}

	public int getServiceChargeType() {
		return serviceChargeType;
	}

	public void setServiceChargeType(int serviceChargeType) {
		this.serviceChargeType = serviceChargeType;
	}

	public String getServiceCharge() {
		return serviceCharge;
	}

	public BigDecimal getServiceChargeAsReal() {
		BigDecimal retVal;
		
		// A null or empty charge gives a new zero each call and is not cached. For example, after
		// setServiceCharge("12.5"), the first call parses 12.5 and caches it for later calls. Text
		// that is not numeric throws NumberFormatException.
		if ( serviceCharge == null || serviceCharge.equals("")) {
			retVal = new BigDecimal(0);
		}else {
			if ( _serviceCharge == null ) {
				_serviceCharge = new BigDecimal(serviceCharge);
			}
			retVal = _serviceCharge;
		}
		
		return retVal;
	}
	
	public void setServiceCharge(String serviceCharge) {
		// The cache is cleared first, so the next getServiceChargeAsReal call parses the new text
		// instead of returning the old value.
		_serviceCharge = null;
		this.serviceCharge = serviceCharge;
	}

	
	

}
