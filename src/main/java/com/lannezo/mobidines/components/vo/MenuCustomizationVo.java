/*
 * Holds the menu's customization lookup tables, each keyed by an Integer id: customization groups,
 * customizations and size groups. MenuItemVo.calculateHalfPizzaPrice looks up the middle table
 * using the customization ids of an item's selected options.
 */
package com.lannezo.mobidines.components.vo;

import java.util.Hashtable;

public class MenuCustomizationVo {

	/**
	 * Each table is null until its setter runs, and a Hashtable rejects null keys and values.
	 */
	private Hashtable<Integer, CustomizationGroupVo> customizationGroups;
	private Hashtable<Integer, CustomizationVo> customization;
	private Hashtable<Integer, CustomizationSizeGroupVo> customizationSizeGroup;
	
	public Hashtable<Integer, CustomizationGroupVo> getCustomizationGroups() {
		return customizationGroups;
	}
	
	public void setCustomizationGroups(
			Hashtable<Integer, CustomizationGroupVo> customizationGroups) {
		this.customizationGroups = customizationGroups;
	}
	
	public Hashtable<Integer, CustomizationVo> getCustomization() {
		return customization;
	}
	
	public void setCustomization(Hashtable<Integer, CustomizationVo> customization) {
		this.customization = customization;
	}

	public Hashtable<Integer, CustomizationSizeGroupVo> getCustomizationSizeGroup() {
		return customizationSizeGroup;
	}

	public void setCustomizationSizeGroup(
			Hashtable<Integer, CustomizationSizeGroupVo> customizationSizeGroup) {
		this.customizationSizeGroup = customizationSizeGroup;
	}
	
}
