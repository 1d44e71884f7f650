/*
 * Holds the state the activities share while the app runs: user preferences, the selected channel
 * and store, the channel's categories, menu items, customization and payment methods, and the
 * order being built. Each getter returns the stored object itself, so changes one activity makes,
 * such as the order review removing items or lowering menu quantities, are seen by all the others.
 * The fields start null or false; the message credentials are taken from the selected channel.
 */
package com.lannezo.mobidines;

import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.OrderVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.vo.base.UserPreferencesVo;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Data shared by all the activities of the application:
 * user preferences, selected channel and store, its menu and the current order.
 *
 */
public class AppObject {

	/**
	 * Read and changed in place by the activation screen, which then saves it to the database.
	 */
	private UserPreferencesVo userPreferences = null;
	private MediaChannelVo selectedChannel = null;
	private StoreLocationVo selectedStore = null;
	/**
	 * Keyed by integer id and kept in ascending key order by the TreeMap.
	 */
	private TreeMap<Integer, CategoryVo> channelCategories = null;
	/**
	 * Looked up by menu item id when an ordered item is removed, to lower that entry's quantity.
	 */
	private TreeMap<Integer, MenuItemVo> menuItems = null;
	private MenuCustomizationVo menuCustomization = null;
	private ArrayList<PaymentMethod> paymentMethods = null;
	private boolean defaultChannelMenuOverrided = false;
	/**
	 * Items, comments and totals of the order under way; the review screen writes the service
	 * charge and total with taxes into it each time it redraws.
	 */
	private OrderVo currentOrder = null;
	private String appOrderingLink = null;

	public UserPreferencesVo getUserPreferences() {
		return userPreferences;
	}

	public void setUserPreferences(UserPreferencesVo userPreferences) {
		this.userPreferences = userPreferences;
	}

	/**
	 * The user name sent in the message header: the selected channel's one.
	 */
	public String getUserName() {
		// Empty string rather than null when no channel is selected, so message headers can still
		// be built.
		return (selectedChannel == null) ? "" : selectedChannel.getChannelUserName();
	}

	/**
	 * The password sent in the message header: the selected channel's one.
	 */
	public String getPassword() {
		return (selectedChannel == null) ? "" : selectedChannel.getChannelPassword();
	}

	public MediaChannelVo getSelectedChannel() {
		return selectedChannel;
	}

	public void setSelectedChannel(MediaChannelVo selectedChannel) {
		this.selectedChannel = selectedChannel;
	}

	public StoreLocationVo getSelectedStore() {
		return selectedStore;
	}

	public void setSelectedStore(StoreLocationVo selectedStore) {
		this.selectedStore = selectedStore;
	}

	public TreeMap<Integer, CategoryVo> getChannelCategories() {
		return channelCategories;
	}

	public void setChannelCategories(TreeMap<Integer, CategoryVo> channelCategories) {
		this.channelCategories = channelCategories;
	}

	public TreeMap<Integer, MenuItemVo> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(TreeMap<Integer, MenuItemVo> menuItems) {
		this.menuItems = menuItems;
	}

	public MenuCustomizationVo getMenuCustomization() {
		return menuCustomization;
	}

	public void setMenuCustomization(MenuCustomizationVo menuCustomization) {
		this.menuCustomization = menuCustomization;
	}

	public ArrayList<PaymentMethod> getPaymentMethods() {
		return paymentMethods;
	}

	public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}

	public boolean isDefaultChannelMenuOverrided() {
		return defaultChannelMenuOverrided;
	}

	public void setDefaultChannelMenuOverrided(boolean defaultChannelMenuOverrided) {
		this.defaultChannelMenuOverrided = defaultChannelMenuOverrided;
	}

	public OrderVo getCurrentOrder() {
		return currentOrder;
	}

	public void setCurrentOrder(OrderVo currentOrder) {
		this.currentOrder = currentOrder;
	}

	/**
	 * Link of the restaurant's own ordering page, when it has one.
	 */
	public String getAppOrderingLink() {
		return appOrderingLink;
	}
}
