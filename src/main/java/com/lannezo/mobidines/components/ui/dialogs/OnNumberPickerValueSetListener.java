package com.lannezo.mobidines.components.ui.dialogs;

/**
 * Callback used to notify that a new value was selected
 */
public interface OnNumberPickerValueSetListener {

	/**
	 * Called when a number is selected
	 * @param number Value selected
	 */
	public void onNumberPickerValueSet(int number);
}
