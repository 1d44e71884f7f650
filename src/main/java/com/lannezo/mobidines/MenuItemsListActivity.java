/*
 * Lists the menu items of the category selected in the current order. A tapped item opens the
 * detail screen, and the checkout button opens the order review screen. onResume refills the list
 * and rewrites the checkout caption with the order total, so quantities and totals changed on the
 * detail screen show on return. The bottom panel is hidden when the selected store is closed or
 * getAllowDvry is zero or below.
 */
package com.lannezo.mobidines;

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
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.ui.ImageListAdapter;
import com.lannezo.mobidines.components.ui.TransparentPanel;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;

import java.util.ArrayList;

/**
 * The menu items list activity.
 */
public class MenuItemsListActivity extends BaseActivity {

	private ListView listView;
	private ImageListAdapter itemsAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);

		setContentView(R.layout.menu_items_list_activity);
		
		// Requires a selected category on the current order; its item list feeds both the click
		// handling and populateList.
		CategoryVo selectedCateogry = this.getAppSharedData().getCurrentOrder().getSelectedCategory();
		this.setTitle(this.getResources().getString(R.string.MenuItemsListActivity_onCreate_title));		
		
        LinearLayout layout = (LinearLayout)findViewById(R.id.menu_items_list_activity_main_layout);
       
		BitmapDrawable bd = new BitmapDrawable(this.getBitmapFromChannel("background.png"));
        layout.setBackgroundDrawable(bd);
		
		listView = (ListView)findViewById(R.id.menu_items_list_activity_list);
		// The adapter starts empty and is filled only by populateList, which onResume calls after
		// onCreate.
		this.itemsAdapter = new ImageListAdapter(this, R.layout.menu_item_list_row);
		listView.setAdapter(itemsAdapter);
		
		ArrayList<MenuItemVo> menuItems = selectedCateogry.getMenuItems();
		
		TextView categoryName = (TextView) findViewById(R.id.menu_items_list_ativity_category_text);

		if (menuItems != null && menuItems.size() >= 0) {
			categoryName.setText(selectedCateogry.getCategoryName());
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					 // Reads back the object that populateList passed as the last addRow argument
					 // for this row.
					 MenuItemVo selectedItem = (MenuItemVo) itemsAdapter.getRefObj(position);
					 	
					 getAppSharedData().getCurrentOrder().setSelectedItem(selectedItem);
					 
					 Intent myIntent = new Intent(MenuItemsListActivity.this, MenuItemDetailsActivity.class);
					 // The detail screen uses this id as the key into the shared menu item map, so
					 // it must be the item's own id.
					 myIntent.putExtra("SELECTED_MENU_ITEM_ID", new Integer(selectedItem.getMenuItemId()));
					 MenuItemsListActivity.this.startActivity(myIntent);					 	
				}
			});
			
			Button checkout = (Button) this.findViewById(R.id.menu_items_list_activity_checkout_buttom);
			checkout.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					Intent myIntent = new Intent(MenuItemsListActivity.this, OrderReviewActivity.class);
					MenuItemsListActivity.this.startActivity(myIntent);
				}
			});
			
			StoreLocationVo storeLocation = this.getAppSharedData().getSelectedStore();
			if ((storeLocation != null && !storeLocation.isOpen()) || storeLocation.getAllowDvry() <= 0) {
				
				TransparentPanel bottomPanel = (TransparentPanel) this.findViewById(R.id.menu_items_list_activity_bottom_panel);
				bottomPanel.setVisibility(View.GONE);
			}
			
			
		} else {
			categoryName.setText(selectedCateogry.getCategoryName());
			this.showAlert(this.getResources().getString(R.string.MenuItemsListActivity_onCreate_alert1));
		}	
	}
	
	/**
	 * Rebuilds every row from the category's items: an arrow icon, a check icon only when quantity
	 * is above zero, and a caption formatted from quantity, name and base price. E.g. quantity 2
	 * shows the check and quantity 0 shows none. When the category has no item list, the adapter
	 * is only cleared.
	 */
	private void populateList() {
		this.itemsAdapter.clear();
			
		Bitmap arrow = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_list);
		Bitmap checked = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_checked);
		
		CategoryVo selectedCateogry = this.getAppSharedData().getCurrentOrder().getSelectedCategory();
		Bitmap tmpChecked;
		if (selectedCateogry.getMenuItems() != null)
		for (MenuItemVo menuItem : selectedCateogry.getMenuItems()) {
			if (menuItem.getQuantity() > 0) {
				tmpChecked = checked;
			} else {
				tmpChecked = null;
			}
			this.itemsAdapter.addRow(
					arrow, 
					tmpChecked, 
					String.format(
							getResources().getString(R.string.MenuItemsListActivity_populateList_itemsAdapter_row), 
							menuItem.getQuantity(), 
							menuItem.getItemName(), 
							menuItem.getBasePriceAsBigDecimal()), 
					menuItem);
		}		
		
		this.itemsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		this.populateList();

		Button checkOut = (Button) this.findViewById(R.id.menu_items_list_activity_checkout_buttom);
		// The caption shows the order total rounded by Utils.round and is refreshed on each
		// return, so items added on the detail screen are counted.
		checkOut.setText(String.format(getResources().getString(R.string.MenuItemsListActivity_onResume_checkOut_text), Utils.round(this.getAppSharedData().getCurrentOrder().getTotalOrder())));
	}
}
