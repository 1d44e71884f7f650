/*
 * A data holder pairing a customization group id with its list of group lines. The list stays null
 * until it is set, and the getter returns that same list object.
 */
package com.lannezo.mobidines.components.vo;

import java.util.ArrayList;

public class CustomizationGroupVo {
	
	private int customizationGroupId;
	private ArrayList<CustomizationGroupLineVo> customizationLines;
	
	public int getCustomizationGroupId() {
		return customizationGroupId;
	}
	public void setCustomizationGroupId(int customizationGroupId) {
		this.customizationGroupId = customizationGroupId;
	}
	public ArrayList<CustomizationGroupLineVo> getCustomizationLines() {
		return customizationLines;
	}
	public void setCustomizationLines(
			ArrayList<CustomizationGroupLineVo> customizationLines) {
		this.customizationLines = customizationLines;
	}

}
