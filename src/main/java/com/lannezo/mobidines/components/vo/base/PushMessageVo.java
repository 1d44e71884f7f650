/*
 * Holds one push message: its type, the user-facing text, a channel code and a mandatory marker,
 * all stored as strings with plain accessors.
 */
package com.lannezo.mobidines.components.vo.base;

/**
 * Represents a push message.
 *
 */
public class PushMessageVo {

	private String messageType = "";
	private String userMessageText = "";
    /**
     * This is the only field without a default, so it stays null until set, while the others start
     * as empty strings.
     */
    private String channelCode;
	/**
	 * Stored as a String rather than a boolean, so this class places no limit on what values it
	 * holds.
	 */
	private String mandatory = "";

	public PushMessageVo() {
		
	}
	
	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getUserMessageText() {
		return userMessageText;
	}

	public void setUserMessageText(String userMessageText) {
		this.userMessageText = userMessageText;
	}

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }
    
    public String getMandatory() {
        return mandatory;
    }
    
    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }
	
}
