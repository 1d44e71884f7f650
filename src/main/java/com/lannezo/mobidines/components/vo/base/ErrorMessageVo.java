package com.lannezo.mobidines.components.vo.base;

/**
 * Value Object representing an error message returned by
 * the pogo server.
 *
 */
public class ErrorMessageVo {


    private String messageType = "";
    private String errorMessage = "";

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
