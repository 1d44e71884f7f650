/*
 * A data holder for one line of a customization group: the customization id it points to, its sort
 * order, and mandatory and half-pizza flags. The ints read 0 and the flags read false until their
 * setters run.
 */
package com.lannezo.mobidines.components.vo;

public class CustomizationGroupLineVo {
	
	private int customizationId;
	private int sortOrder;
	private boolean mandatory;
	private boolean brasilHalfPizzaSchema;
	
	public int getCustomizationId() {
		return customizationId;
	}
	public void setCustomizationId(int customizationId) {
		this.customizationId = customizationId;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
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

}
