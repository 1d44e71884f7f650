package com.lannezo.mobidines.components.ui.dialogs;

/**
 * Callback used to notify that a expiration date was selected
 */
public interface OnExpirationDateSetListener {

	/**
	 * Called when a new expiration date has been selected
	 * @param month Month part of the selected expiration date
	 * @param year Year part of the selected expiration date
	 */
	public void onExpirationDateSet(int month, int year);
}
