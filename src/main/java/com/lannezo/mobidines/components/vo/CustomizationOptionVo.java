/*
 * One selectable option of a customization, with its price held as text plus two cached decimal
 * forms. getPriceAsBigDecimal parses the text once and reuses the result until setPrice clears it.
 * calculatePriceWithCustomizationSize stores a price scaled by the menu item's selected size, and
 * getPriceWithCustomizationSize returns that value.
 */
package com.lannezo.mobidines.components.vo;

import com.lannezo.mobidines.Utils;

import java.math.BigDecimal;

public class CustomizationOptionVo {

	private int optionId;
	private String optionText;
	private String price;
	/**
	 * Parsed cache of price; null means it has not been parsed yet.
	 */
	private BigDecimal _price = null;
	/**
	 * Null until it is computed or set, and setPrice does not clear it.
	 */
	private BigDecimal priceWithCustomization = null; 
	private int sortOrder;
	private String answerText;
	
	public int getOptionId() {
		return optionId;
	}
	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}
	public String getOptionText() {
		return optionText;
	}
	public void setOptionText(String optionText) {
		this.optionText = optionText;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this._price = null;
		this.price = price;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public BigDecimal getPriceAsBigDecimal() {
		// A null or empty price gives a new zero and leaves the cache untouched; text that is not
		// a number makes the BigDecimal constructor throw.
		if (price != null && !price.equals("")) {
			if (this._price == null) {
				this._price = new BigDecimal(price);
			}
			return this._price;
		}
		else return new BigDecimal(0);
	}
	public BigDecimal getPriceWithCustomizationSize() {
		// With no stored size price, it falls back to the plain parsed price and keeps that value
		// from then on.
		if (priceWithCustomization == null) {
			priceWithCustomization = getPriceAsBigDecimal();
		}
		return priceWithCustomization;
	}
	public void calculatePriceWithCustomizationSize(CustomizationVo customization, MenuItemVo menuItem) {
		BigDecimal newPrice = this.getPriceAsBigDecimal();
		// Scales only when the customization is flagged for size and a size is chosen; for
		// example, 2.00 times a multiplier of 1.5 gives 3.000, which is passed to Utils.round.
		if (customization.isMulipliedBySize() && menuItem.getSelectedSize() != null) {
			newPrice = Utils.round(newPrice.multiply(menuItem.getSelectedSize().getSizeMultiplierAsReal()));
		}
		this.priceWithCustomization = newPrice;
	}
	public void setPriceWithCustomizationSize(BigDecimal priceWithCustomization) {
		this.priceWithCustomization = priceWithCustomization;
	}
	public String getAnswerText() {
		return answerText;
	}
	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}
	
}
