package com.lannezo.mobidines;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.ui.ImageListAdapter;
import com.lannezo.mobidines.components.ui.TransparentPanel;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.CustomizationOptionVo;
import com.lannezo.mobidines.components.vo.CustomizationVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.OrderVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;

import org.kxml2.io.KXmlParser;

/**
 * Shows the menu categories of the selected channel, or of the selected store when the store has
 * its own menu. The store menu maps are held here until a server reply is parsed, then installed
 * into the shared data by switchToStoreMenu.
 */
public class CategoriesActivity extends BaseActivity {
	private ListView listView = null;
	private ImageListAdapter categoriesAdapter = null;
	private TreeMap<Integer, CategoryVo> storeMenuCategories = null;
	private TreeMap<Integer, MenuItemVo> storeMenuItems = null;
	private MenuCustomizationVo storeMenuCustomization = null;

	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured.
	 * 
	 * Always followed by {@link onStart()}.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.categories_activity);

		setTitle(getResources().getString(R.string.CategoriesActivity_onCreate_title));
		LinearLayout layout = (LinearLayout) findViewById(R.id.categories_activity_main_layout);
		BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
		layout.setBackgroundDrawable(bd);
		if (getAppSharedData().getCurrentOrder() == null) {
			// create a new order
			getAppSharedData().setCurrentOrder(new OrderVo());
		}

		listView = (ListView) findViewById(R.id.categories_activity_list);

		// Set dynamic List of categories
		categoriesAdapter = new ImageListAdapter(this, R.layout.row_image_with_single_text_line);
		listView.setAdapter(categoriesAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The position is resolved through the adapter because sortList reorders the rows,
				// so it no longer matches the iteration order of the category map.
				CategoryVo seletedCategory = (CategoryVo) categoriesAdapter.getRefObj(position);
				// store the selected category in the AppSharedData Singleton
				getAppSharedData().getCurrentOrder().setSelectedCategory(seletedCategory);
				// Start the next screen
				Intent myIntent = new Intent(CategoriesActivity.this, MenuItemsListActivity.class);
				startActivity(myIntent);
			}
		});

		Button checkOut = (Button) findViewById(R.id.categories_activity_checkout_buttom);
		checkOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start the Order Review screen
				Intent myIntent = new Intent(CategoriesActivity.this, OrderReviewActivity.class);
				startActivity(myIntent);
			}
		});

		// Check if the selected store location is closed or doesn't allow
		// delivery
		StoreLocationVo storeLocation = getAppSharedData().getSelectedStore();
		// A closed store, or one whose allowDvry is zero or less, still lists its menu, but the
		// panel holding the checkout button is hidden so no order can be sent from here.
		if (storeLocation != null && (!storeLocation.isOpen() || storeLocation.getAllowDvry() <= 0)) {
			// hide the checkOut Button
			((TransparentPanel) findViewById(R.id.categories_activity_bottom_panel)).setVisibility(View.GONE);
			// Display the Alert Message
			showAlert(getResources().getString(R.string.CategoriesActivity_Store_Closed));

		}

		// A store menu is requested only when the store's menu id is a non-empty number above
		// zero; a non-numeric id makes parseInt throw NumberFormatException. The reply is handled
		// in urlPostRequestCompleted, which also closes the wait screen.
		if (storeLocation != null && storeLocation.getMenuId() != null && !storeLocation.getMenuId().equals("") && Integer.parseInt(storeLocation.getMenuId()) > 0) {
			// Get the online Store Menu

			// Create the categories request for this store location Id form the
			// location Menu id
			PogoMessageParser messageParser = getMessageParser();
			// The header credentials and version come from the selected channel; the body asks for
			// the store by its location id.
			String sendMessage = "<tns:PogoMessage xmlns:tns=\"http://www.lannezo.com/PogoComMessageSchema\" >"
					+ messageParser.buildHeaderMessage("formSearch", getAppSharedData().getSelectedChannel().getChannelUserName(), getAppSharedData().getSelectedChannel().getChannelPassword(), getAppSharedData().getSelectedChannel().getChannelCode(),
							getAppSharedData().getSelectedChannel().getChannelVersion())
					+ "<MessageBody>"
					+ messageParser.buildLocationSearchFormMessage("", "", "", storeLocation.getId(), true)
					+ "</MessageBody></tns:PogoMessage>";
			// start wait screen
			showWaitScreen();

			// Send the message to the server
			ComManager.getInstance().doAsyncPostURL(sendMessage, this, 0, null, true, true);

		} else if (storeMenuCategories != null && storeMenuItems != null && storeMenuCategories.size() > 0 && storeMenuItems.size() > 0) {

			// Switch to Store Menu setting then and refresh
			switchToStoreMenu();
			populateList();

		} else if (getAppSharedData().isDefaultChannelMenuOverrided()) {

			// The Default menu was override by the STORE Menu, so we need to
			// switch back to Default Menu
			switchToChannelDefaultMenu();

		} else {

			// Select the categories from AppSharedData - Default Menu
			populateList();

		}

	}

	/**
	 * Always posts to the UI thread, because this is also called from the loader thread in
	 * switchToChannelDefaultMenu and from the network reply. Hidden categories are skipped, and
	 * rows are sorted by their sort order before the view is refreshed.
	 */
	private void populateList() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Select the categories from the categories
				CategoryVo category = null;
				Bitmap categoryImg;
				Iterator<CategoryVo> categories = getAppSharedData().getChannelCategories().values().iterator();
				// Get the arrow bitmap
				Bitmap arrow = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_list);
				while (categories.hasNext()) {
					category = categories.next();

					// Don't add the hidden categories
					if (!category.isHidden()) {
						// Category Image
						categoryImg = getBitmapFromChannel(category.getImageFileName());
						// Category sort order
						categoriesAdapter.addRow(arrow, categoryImg, category.getCategoryName(), category, category.getSortOrder());
					}
				}
				// Sort the List before refresh the view
				categoriesAdapter.sortList();
				// Refresh the view
				categoriesAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Replaces the shared categories, customization and items with the store menu and sets the
	 * overridden flag, so that a later visit for a store without its own menu restores the default
	 * menu from the database.
	 */
	private void switchToStoreMenu() {
		// Switch to the Store Menu categories, Menu Items and Menu
		// customization

		// Clean the data from the default menu categories
		if (getAppSharedData().getChannelCategories() != null) {
			getAppSharedData().getChannelCategories().clear();
			getAppSharedData().setChannelCategories(null);
		}

		// Clean the data from the default menu customizations
		if (getAppSharedData().getMenuCustomization() != null) {
			getAppSharedData().setMenuCustomization(null);
		}

		// Clean the data from the default menu items
		if (getAppSharedData().getMenuItems() != null) {
			getAppSharedData().getMenuItems().clear();
			getAppSharedData().setMenuItems(null);
		}

		// Set Store Menu categories, Menu customization and Menu Item
		getAppSharedData().setChannelCategories(storeMenuCategories);
		getAppSharedData().setMenuCustomization(storeMenuCustomization);
		getAppSharedData().setMenuItems(storeMenuItems);

		// Flag with the Default Channel Menu was Override by the Store
		// default Menu
		getAppSharedData().setDefaultChannelMenuOverrided(true);
	}

	/**
	 * Drops the store menu, then reloads the channel default menu from the database on a separate
	 * thread behind the wait screen. The overridden flag is cleared as soon as the thread starts,
	 * not when loading ends.
	 */
	private void switchToChannelDefaultMenu() {
		// Clean Store Menu Categories
		if (getAppSharedData().getChannelCategories() != null) {
			getAppSharedData().getChannelCategories().clear();
			getAppSharedData().setChannelCategories(null);
			storeMenuCategories = null;
		}

		// Clean Store Menu customization
		if (getAppSharedData().getMenuCustomization() != null) {
			getAppSharedData().setMenuCustomization(null);
			storeMenuCustomization = null;
		}

		// Clean Store Menu Items
		if (getAppSharedData().getMenuItems() != null) {
			getAppSharedData().getMenuItems().clear();
			getAppSharedData().setMenuItems(null);
			storeMenuItems = null;
		}
		// Set the Default Menu Categoies, items and custimizations
		try {

			// start wait screen
			showWaitScreen();

			// Populate list using a Thread
			Runnable loadData = new Runnable() {
				public void run() {
					TreeMap<Integer, MenuItemVo> channelMenuItems = new TreeMap<Integer, MenuItemVo>();
					// The items map starts empty and is stored as the shared menu items once
					// getCategories returns.
					TreeMap<Integer, CategoryVo> channelMenuCategories = DBManager.getInstance().getCategories(getAppSharedData().getSelectedChannel().getChannelCode(), channelMenuItems);
					MenuCustomizationVo channelMenuCustomizations = DBManager.getInstance().getMenuCustomization(getAppSharedData().getSelectedChannel().getChannelCode());
					// Set data on the Application
					getAppSharedData().setChannelCategories(channelMenuCategories);
					getAppSharedData().setMenuCustomization(channelMenuCustomizations);
					getAppSharedData().setMenuItems(channelMenuItems);

					// repopulate categories
					populateList();

					// close wait screen
					closeWaitScreen();
				}
			};

			Thread tr = new Thread(loadData);
			tr.start();

		} catch (Exception e) {

			// close wait screen
			closeWaitScreen();
		}

		// Flag with the Default Channel Menu was restored back to the Default
		// Menu
		getAppSharedData().setDefaultChannelMenuOverrided(false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Button checkOut = (Button) findViewById(R.id.categories_activity_checkout_buttom);
		// Assumes a current order exists; onCreate creates one when none is set.
		checkOut.setText(String.format(getResources().getString(R.string.CategoriesActivity_onResume_checkout_text), Utils.round(getAppSharedData().getCurrentOrder().getTotalOrder())));

	}

	/**
	 * Returns true only when the status, the categories and the customizations were all parsed and
	 * the store menu was installed. Every failure path closes the wait screen, shows the exception
	 * message and returns false.
	 */
	@Override
	public boolean urlPostRequestCompleted(String data, int callId, Object context) {
		boolean result = false;

		// Check if parent method complete the reques successfully
		if (!super.urlPostRequestCompleted(data, callId, context)) {
			// close wait screen
			closeWaitScreen();
		} else {

			KXmlParser parser;

			PogoMessageParser messageParser = getMessageParser();
			try {
				parser = messageParser.createParser(data);
				// The same pull parser is read forward through status, categories and
				// customizations, so these calls must stay in the order the reply carries those
				// sections.
				messageParser.parseReturnMessageStatus(parser);
				// Got Status message here is OK
			} catch (Exception e) {
				// close wait screen
				closeWaitScreen();
				// Display the Alert Message
				showAlert(e.getMessage());
				return result;
			}
			

			// categories
			storeMenuCategories = new TreeMap<Integer, CategoryVo>();
			// Fresh maps for each reply; the shared menu is left unchanged until switchToStoreMenu
			// runs below, so a failed parse never replaces it.
			storeMenuItems = new TreeMap<Integer, MenuItemVo>();
			
			try {
				messageParser.parseChannelCategories(parser, storeMenuCategories, storeMenuItems);
			} catch (Exception ex) {
				// close wait screen
				closeWaitScreen();
				// Display the Alert Message
				showAlert(ex.getMessage());
				return result;
			}

			// menu customizations
			storeMenuCustomization = new MenuCustomizationVo();
			try {
				messageParser.parseMenuCustomizations(parser, storeMenuCustomization);
			} catch (Exception ex) {
				// close wait screen
				closeWaitScreen();
				// Display the Alert Message
				showAlert(ex.getMessage());
				return result;
			}

			// Switch to Store Menu setting then and refresh
			switchToStoreMenu();

			// close wait screen
			closeWaitScreen();
			// Populate the items with received categories and items
			populateList();

			result = true;
		}

		return result;
	}

	/**
	 * Resets the selection state kept on the shared menu objects, since the same item,
	 * customization and option instances are reused by the next order. Each category is expected
	 * to have a non-null item list, and each customization a non-null option list.
	 */
	public static void cleanOrder() {
		// destroy the current order
		getAppSharedData().setCurrentOrder(null);

		if (getAppSharedData().getChannelCategories() != null) {
			CategoryVo category = null;
			MenuItemVo menuItem = null;
			ArrayList<MenuItemVo> menuItems = null;
			Iterator<CategoryVo> categories = getAppSharedData().getChannelCategories().values().iterator();
			while (categories.hasNext()) {
				category = categories.next();
				menuItems = category.getMenuItems();
				for (int idx2 = 0; idx2 < menuItems.size(); idx2++) {
					menuItem = menuItems.get(idx2);
					// clean the items customizations
					menuItem.setPriceWithCustomizations(null);
					// make sure the item is unchecked
					menuItem.setSelected(false);
					// make sure the item qty is zero
					menuItem.setQuantity(0);
					// set the customization to null
					menuItem.setSelectedCustomizations(null);
				}
			}
		}

		// aux vars
		CustomizationVo customization = null;
		CustomizationOptionVo custOption = null;

		if (getAppSharedData().getMenuCustomization() != null && getAppSharedData().getMenuCustomization().getCustomization() != null) {
			Enumeration<CustomizationVo> customizations = getAppSharedData().getMenuCustomization().getCustomization().elements();
			while (customizations.hasMoreElements()) {
				customization = customizations.nextElement();
				customization.setSelected(false);
				ArrayList<CustomizationOptionVo> custOpt = customization.getCustomizationOptions();
				for (int idx = 0; idx < custOpt.size(); idx++) {
					custOption = custOpt.get(idx);
					// clean up the check boxes selected
					custOption.setPriceWithCustomizationSize(null);
					// clean up the TextBox selected
					custOption.setAnswerText("");
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// if there is an open order ask:

		if (getAppSharedData().getCurrentOrder() != null && getAppSharedData().getCurrentOrder().getItems() != null && getAppSharedData().getCurrentOrder().getItems().size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Asks for confirmation only while the order holds items. Choosing the positive button
			// cleans the order and calls finish again; with the current order now null, that
			// second call goes straight to super.finish.
			builder.setMessage(getResources().getString(R.string.CategoriesActivity_finish_AlertDialog_message))
					.setPositiveButton(getResources().getString(R.string.CategoriesActivity_finish_AlertDialog_PositiveButton), dialogClickListener)
					.setNegativeButton(getResources().getString(R.string.CategoriesActivity_finish_AlertDialog_NegativeButton), dialogClickListener).show();
		} else {
			super.finish();
		}
	}

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.DialogInterface.OnClickListener#onClick(android.content
		 * .DialogInterface, int)
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// clean order
				cleanOrder();
				// close this activity
				CategoriesActivity.this.finish();
				break;

			// Any other button leaves both the activity and the order as they are.
			default:
				break;
			}
		}
	};

	/**
	 * Perform any final cleanup before an activity is destroyed. This can
	 * happen either because the activity is finishing (someone called finish()
	 * on it), or because the system is temporarily destroying this instance of
	 * the activity to save space. You can distinguish between these two
	 * scenarios with the isFinishing() method.
	 * 
	 * <p>
	 * <strong>Note:</strong> do not count on this method being called as a
	 * place for saving data! For example, if an activity is editing data in a
	 * content provider, those edits should be committed in either
	 * {@link onPause() onPause} or {@link #onSaveInstanceState
	 * onSaveInstanceState}, not here.
	 * </p>
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clean the order content, unless the activity is only being recreated
		if (isFinishing())
			cleanOrder();
	}

}
