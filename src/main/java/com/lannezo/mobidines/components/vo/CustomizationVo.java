/*
 * A data holder for one customization: its id, name, answer type, the options that can be picked,
 * and flags for size-based pricing, selection, mandatory status and the half-pizza schema. Fields
 * keep whatever the setters receive, with no checks.
 */
package com.lannezo.mobidines.components.vo;

import java.util.ArrayList;

public class CustomizationVo {

	private int customizationId;
	private String customizationName;
	private int answerTypeId;
	/**
	 * When true, CustomizationOptionVo.calculatePriceWithCustomizationSize multiplies an option's
	 * price by the menu item's selected size multiplier.
	 */
	private boolean mulipliedBySize;
	/**
	 * Null until it is set; the getter returns the stored list itself.
	 */
	private ArrayList<CustomizationOptionVo> customizationOptions;
	private boolean selected;
	private boolean mandatory;
	/**
	 * MenuItemVo.calculateHalfPizzaPrice considers only customizations with this flag set, and
	 * takes the first chosen option of each.
	 */
	private boolean brasilHalfPizzaSchema;
	/**
	 * Boxed Integers, so null can mean no bound was given, unlike the int fields, which default to
	 * 0.
	 */
	private Integer customizationOptionRangeMin = null;
	private Integer customizationOptionRangeMax = null;
	
	public int getCustomizationId() {
		return customizationId;
	}
	
	public void setCustomizationId(int customizationId) {
		this.customizationId = customizationId;
	}
	
	public String getCustomizationName() {
		return customizationName;
	}
	
	public void setCustomizationName(String customizationName) {
		this.customizationName = customizationName;
	}
	
	public int getAnswerTypeId() {
		return answerTypeId;
	}
	
	public void setAnswerTypeId(int answerTypeId) {
		this.answerTypeId = answerTypeId;
	}
	
	public boolean isMulipliedBySize() {
		return mulipliedBySize;
	}
	
	public void setMulipliedBySize(boolean mulipliedBySize) {
		this.mulipliedBySize = mulipliedBySize;
	}
	
	public ArrayList<CustomizationOptionVo> getCustomizationOptions() {
		return customizationOptions;
	}
	
	public void setCustomizationOptions(
			ArrayList<CustomizationOptionVo> customizationOptions) {
		this.customizationOptions = customizationOptions;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isBrasilHalfPizzaSchema() {
		return brasilHalfPizzaSchema;
	}

	public void setBrasilHalfPizzaSchema(boolean brasilHalfPizzaSchema) {
		this.brasilHalfPizzaSchema = brasilHalfPizzaSchema;
	}

	public Integer getCustomizationOptionRangeMin() {
		return customizationOptionRangeMin;
	}

	public void setCustomizationOptionRangeMin(Integer customizationOptionRangeMin) {
		this.customizationOptionRangeMin = customizationOptionRangeMin;
	}

	public Integer getCustomizationOptionRangeMax() {
		return customizationOptionRangeMax;
	}

	public void setCustomizationOptionRangeMax(Integer customizationOptionRangeMax) {
		this.customizationOptionRangeMax = customizationOptionRangeMax;
	}

}
