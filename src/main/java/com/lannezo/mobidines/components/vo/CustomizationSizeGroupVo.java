/*
 * A data holder pairing a size group id with its list of size choices. The list is null until it
 * is set, and the getter hands back that same list, not a copy.
 */
package com.lannezo.mobidines.components.vo;

import java.util.ArrayList;

public class CustomizationSizeGroupVo {
	
	private int customizationSizeGroupId;
	private ArrayList<SizeChoiceVo> sizeChoices;
	
	public int getCustomizationSizeGroupId() {
		return customizationSizeGroupId;
	}
	public void setCustomizationSizeGroupId(int customizationSizeGroupId) {
		this.customizationSizeGroupId = customizationSizeGroupId;
	}
	public ArrayList<SizeChoiceVo> getSizeChoices() {
		return sizeChoices;
	}
	public void setSizeChoices(ArrayList<SizeChoiceVo> sizeChoices) {
		this.sizeChoices = sizeChoices;
	}

}
