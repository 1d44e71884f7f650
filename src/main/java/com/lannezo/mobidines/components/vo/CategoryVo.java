/*
 * A plain data holder for one menu category: its id, sort position, upsell text and priority,
 * image file name, a customization group id with a mandatory flag, a hidden flag and its menu
 * items. Fields keep whatever the setters receive, with no checks or copies.
 */
package com.lannezo.mobidines.components.vo;

import java.util.ArrayList;

public class CategoryVo {

	private int categoryId;
	private int sortOrder;
	/**
	 * The string fields start empty rather than null until a setter runs, but a setter can still
	 * store null.
	 */
	private String upSellMessage = "";
	private int upSellPriority;
	private String imageFileName = "";
	/**
	 * An int, so it reads 0 until it is set.
	 */
	private int customizationGroupId;
	private boolean costomizationMandatory;
	private String categoryName = "";
	/**
	 * Reads false until setHidden is called.
	 */
	private boolean hidden = false;
	
	/**
	 * Stays null until setMenuItems is called, and the getter returns the same list object, so
	 * changes made through it affect this category.
	 */
	private ArrayList<MenuItemVo> menuItems;
	
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public String getUpSellMessage() {
		return upSellMessage;
	}
	public void setUpSellMessage(String upSellMessage) {
		this.upSellMessage = upSellMessage;
	}
	public int getUpSellPriority() {
		return upSellPriority;
	}
	public void setUpSellPriority(int upSellPriority) {
		this.upSellPriority = upSellPriority;
	}
	public String getImageFileName() {
		return imageFileName;
	}
	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}
	public int getCustomizationGroupId() {
		return customizationGroupId;
	}
	public void setCustomizationGroupId(int customizationGroupId) {
		this.customizationGroupId = customizationGroupId;
	}
	public boolean isCostomizationMandatory() {
		return costomizationMandatory;
	}
	public void setCostomizationMandatory(boolean costomizationMandatory) {
		this.costomizationMandatory = costomizationMandatory;
	}
	public ArrayList<MenuItemVo> getMenuItems() {
		return menuItems;
	}
	public void setMenuItems(ArrayList<MenuItemVo> menuItems) {
		this.menuItems = menuItems;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public boolean isHidden() {
		return hidden;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
}
