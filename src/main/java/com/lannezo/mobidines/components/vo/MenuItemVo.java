/*
 * Holds one menu item's details, its order state (quantity, selection, chosen size and chosen
 * customization options) and its price. The base price is kept as text and parsed once into a
 * two-decimal BigDecimal. getPriceWithCustomizations adds a half-pizza amount, which
 * calculateHalfPizzaPrice finds by checking each selected customization against the shared menu
 * customization tables from BaseActivity. cloneForOrder copies the order fields into a new item.
 */
package com.lannezo.mobidines.components.vo;

import com.lannezo.mobidines.BaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MenuItemVo
{

    private int menuItemId;

    private String itemName = "";

    private String itemDescription = "";

    private int sortOrder;

    /**
     * Price text; setBasePrice clears the parsed cache in _basePrice so the next read parses it
     * again.
     */
    private String basePrice;

    private BigDecimal _basePrice = null;

    private boolean customizationMandatory;
    
    /**
     * Copied by cloneForOrder but not used in any price worked out here.
     */
    private boolean exemptDeliveryRate;

    private int customizationGroupId;

    private int customizationSizeGroupId;

    /**
     * Starts at 0, and reset() sets it back to 0.
     */
    private int quantity = 0;

    private boolean selected = false;

    /**
     * Null means no price has been set; getPriceWithCustomizations then fills it from the base
     * price.
     */
    private BigDecimal priceWithCustomizations;

    /**
     * Keyed by customization id, with each value holding the options chosen for that
     * customization; the getter creates it when it is first needed.
     */
    private Hashtable<Integer, ArrayList<CustomizationOptionVo>> selectedCustomizations;

    private SizeChoiceVo selectedSize;

    public int getMenuItemId()
    {
        return menuItemId;
    }

    public void setMenuItemId(int menuItemId)
    {
        this.menuItemId = menuItemId;
    }

    public String getItemName()
    {
        return itemName;
    }

    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }

    public String getItemDescription()
    {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription)
    {
        this.itemDescription = itemDescription;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public String getBasePrice()
    {
        return basePrice;
    }

    public void setBasePrice(String basePrice)
    {
        this._basePrice = null;
        this.basePrice = basePrice;
    }

    public boolean isCustomizationMandatory()
    {
        return customizationMandatory;
    }

    public void setCustomizationMandatory(boolean customizationMandatory)
    {
        this.customizationMandatory = customizationMandatory;
    }

    public int getCustomizationGroupId()
    {
        return customizationGroupId;
    }

    public void setCustomizationGroupId(int customizationGroupId)
    {
        this.customizationGroupId = customizationGroupId;
    }

    public int getCustomizationSizeGroupId()
    {
        return customizationSizeGroupId;
    }

    public void setCustomizationSizeGroupId(int customizationSizeGroupId)
    {
        this.customizationSizeGroupId = customizationSizeGroupId;
    }

    public BigDecimal getBasePriceAsBigDecimal()
    {
    	// Null or empty text gives a new 0.00 and leaves the cache untouched.
    	if (basePrice != null && !basePrice.equals("")) {
    		if (this._basePrice == null) {
    			// setScale(2) with no rounding mode turns 4.5 into 4.50 but throws
    			// ArithmeticException for text such as 4.999 that would need rounding.
    			this._basePrice = new BigDecimal(this.basePrice).setScale(2);
    		}
    		return this._basePrice;
    	}
    	else return new BigDecimal(0).setScale(2);
    }

    public void setQuantity(int qty)
    {
    	this.quantity = qty;
    }
    
    public int getQuantity()
    {
    	return this.quantity;
    }
    
    public void setSelected(boolean selected)
    {
    	this.selected = selected;
    }
    
    public boolean isSelected()
    {
    	return this.selected;
    }
    
    /**
     * Clears only quantity and selection; size, customizations and price keep their values.
     */
    public void reset(){
    	this.quantity = 0;
    	this.selected = false;
    }

	public Hashtable<Integer, ArrayList<CustomizationOptionVo>> getSelectedCustomizations() {
		// Created when first needed so callers always get a map; after
		// setSelectedCustomizations(null), the next call creates a new empty one.
		if(this.selectedCustomizations == null){
			this.selectedCustomizations = new Hashtable<Integer, ArrayList<CustomizationOptionVo>>();
		}
		return selectedCustomizations;
	}

	public void setSelectedCustomizations(
			Hashtable<Integer, ArrayList<CustomizationOptionVo>> selectedCustomizations) {
		this.selectedCustomizations = selectedCustomizations;
	}
	
	/**
	 * Builds a new item with the id, name, base price text, quantity, price with customizations,
	 * size and delivery exemption; the description, sort order, group ids and selection flag stay
	 * at their defaults.
	 */
	public MenuItemVo cloneForOrder(){
		MenuItemVo menuItem = new MenuItemVo();
		
		menuItem.setMenuItemId(this.menuItemId);
		menuItem.setItemName(this.itemName);
		menuItem.setBasePrice(this.basePrice);
		menuItem.setQuantity(this.quantity);
		menuItem.setPriceWithCustomizations(this.priceWithCustomizations);
		// The size object is shared, not copied, so later changes to it show in both items.
		menuItem.setSelectedSize(this.selectedSize);
		menuItem.setExemptDeliveryRate(this.exemptDeliveryRate);
		 
		// When the source map is null, the clone keeps its own null, and its getter will later
		// create an empty map.
		if(this.selectedCustomizations != null){
			// The map and each option list are new, but the option objects inside are the same
			// instances, so changing an option's stored price affects both items.
			Hashtable<Integer, ArrayList<CustomizationOptionVo>> clonedCust = new Hashtable<Integer, ArrayList<CustomizationOptionVo>>();
			Enumeration<Integer> keys = this.selectedCustomizations.keys();
			while (keys.hasMoreElements()) {
				ArrayList<CustomizationOptionVo> clonedCustOptions = new ArrayList<CustomizationOptionVo>();
				Integer v_key = keys.nextElement();

				ArrayList<CustomizationOptionVo> custOptions = this.selectedCustomizations.get(v_key);
				for(int idx=0; idx<custOptions.size(); idx++){
					clonedCustOptions.add(custOptions.get(idx));
				}
				
				clonedCust.put(v_key, clonedCustOptions);
			}
			
			menuItem.setSelectedCustomizations(clonedCust);
		}
		
		return menuItem;
	}

	public BigDecimal getPriceWithCustomizations() {
		// Once this is filled from the base price it is kept, so a later setBasePrice does not
		// change it. The half-pizza amount is added on every call and never stored; for example, a
		// base of 10.00 and a top half-pizza option of 3.00 return 13.00.
		if (priceWithCustomizations == null) {
			priceWithCustomizations = this.getBasePriceAsBigDecimal();
		}
		return priceWithCustomizations.add(calculateHalfPizzaPrice());
	}

	public void setPriceWithCustomizations(BigDecimal priceWithCustomizations) {
		this.priceWithCustomizations = priceWithCustomizations;
	}

	public SizeChoiceVo getSelectedSize() {
		return selectedSize;
	}

	public void setSelectedSize(SizeChoiceVo selectedSize) {
		this.selectedSize = selectedSize;
	}
	
	// Highest price among the first selected options of half-pizza customizations
	public BigDecimal calculateHalfPizzaPrice() {
		// The shared customization data must be loaded before prices are read; it is used only
		// when the item has selected customizations.
		MenuCustomizationVo menuCustomizations = BaseActivity.getAppSharedData().getMenuCustomization();
		// The getter never returns null, so an item with no selections falls to the zero branch.
		Hashtable<Integer, ArrayList<CustomizationOptionVo>> customizations = getSelectedCustomizations();
		BigDecimal currentPrice;
		if (customizations != null && customizations.size() > 0) {
			Enumeration<Integer> custIds = customizations.keys();
			Hashtable<Integer, CustomizationVo> allCustomizations = menuCustomizations.getCustomization();
			currentPrice = new BigDecimal(0);
			while (custIds.hasMoreElements()) {
				Integer custId = custIds.nextElement();
				// Ids that are missing from the shared table are skipped.
				if (allCustomizations.containsKey(custId)) {
					CustomizationVo customization = allCustomizations.get(custId);
					if (customization.isBrasilHalfPizzaSchema()) {
						ArrayList<CustomizationOptionVo> custOptions = customizations.get(custId);
						if (custOptions != null && custOptions.size() > 0) {
							// Only the first option chosen for a half-pizza customization counts,
							// at its size-adjusted price.
							CustomizationOptionVo custOpt = custOptions.get(0);
							BigDecimal custOptPrice = custOpt.getPriceWithCustomizationSize();
							// Keeps the highest price seen: first options priced 4.00 and 6.50
							// give 6.50, and with no half-pizza customization the result is 0. The
							// Hashtable key order is unspecified, but ties do not change the
							// value.
							if (custOptPrice.compareTo(currentPrice) >= 0) {
								currentPrice = custOptPrice;
							}
						}
					}
				}
			}
		}
		else {
			currentPrice = new BigDecimal(0);
		}
		return currentPrice;
	}

	public boolean isExemptDeliveryRate() {
		return exemptDeliveryRate;
	}

	public void setExemptDeliveryRate(boolean exemptDeliveryRate) {
		this.exemptDeliveryRate = exemptDeliveryRate;
	}
}
