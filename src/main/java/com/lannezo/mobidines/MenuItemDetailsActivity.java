/*
 * Shows one menu item, found in the shared app data by the id passed in the launching intent. The
 * user picks a size from a spinner and opens a selection screen for each customization row, then
 * adds a copy of the configured item to the current order. onCreate resets the item's size and
 * price, and populateMods rebuilds the customization rows. Picking a size clears earlier choices
 * and reprices the item, and onActivityResult refreshes the rows and the price when the selection
 * screen returns. The item object is shared with other screens, so onDestroy clears its selections
 * and the order's selected item and size.
 */
package com.lannezo.mobidines;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.ui.TransparentPanel;
import com.lannezo.mobidines.components.vo.CustomizationGroupLineVo;
import com.lannezo.mobidines.components.vo.CustomizationGroupVo;
import com.lannezo.mobidines.components.vo.CustomizationOptionVo;
import com.lannezo.mobidines.components.vo.CustomizationSizeGroupVo;
import com.lannezo.mobidines.components.vo.CustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.SizeChoiceVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * The Menu Details activity.
 */
public class MenuItemDetailsActivity extends BaseActivity {

	/**
	 * Request code for the customization selection screen; onActivityResult only acts on results
	 * that carry it.
	 */
	final private static int MOD_SCREEN = 99;
	private ArrayAdapter<SizeChoiceVo> sizesAdapter;
	private Spinner sizeSpinner;
	private SizeChoiceVo selectedSize;
	
	/**
	 * Entry from the shared menu item map, edited in place, so its size, price and selections stay
	 * visible to other screens until cleared.
	 */
	private MenuItemVo selectedItem;
	/**
	 * 0 means no customizations, 1 optional and 2 mandatory, as computed by
	 * defineCustomizationsFlags; it stays -1 until populateMods first runs.
	 */
	private int customizationFlag = -1;
	/**
	 * Customization objects whose rows are currently shown; they come from the shared
	 * customization map, so flags set on them persist outside this screen until
	 * cleanCustomizations resets them.
	 */
	private ArrayList<CustomizationVo> customizationsOnScreen;
	/**
	 * Price read from the item at creation, before onCreate overwrites it with the base price;
	 * cleanCustomizations restores this value.
	 */
	private BigDecimal initialOrderValue;
	/**
	 * Price for the current size without customizations; onActivityResult puts it back when the
	 * selection screen returns without a selection.
	 */
	private BigDecimal initialPriceWithCustomization;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);

		setContentView(R.layout.menu_item_detail_activity);
		this.setTitle(getResources().getString(R.string.MenuItemDetailsActivity_onCreate_title));
		ViewGroup layout = (ViewGroup) findViewById(R.id.menu_item_detail_activity_main_layout);
		
		BitmapDrawable bd = new BitmapDrawable(this.getBitmapFromChannel("background.png"));
		layout.setBackgroundDrawable(bd);
		
		customizationsOnScreen = new ArrayList<CustomizationVo>();
		// Requires the SELECTED_MENU_ITEM_ID extra and an item stored under that id in the shared
		// map.
		Integer menuItemid = (Integer)this.getIntent().getExtras().get("SELECTED_MENU_ITEM_ID");
		selectedItem = this.getAppSharedData().getMenuItems().get(menuItemid);
		initialOrderValue = selectedItem.getPriceWithCustomizations();
		
		TextView menuItemName = (TextView) this.findViewById(R.id.menu_item_detail_ativity_item_name);
		menuItemName.setText(selectedItem.getItemName());
		
		TextView menuItemDescription = (TextView) this.findViewById(R.id.menu_item_detail_ativity_item_description);
		menuItemDescription.setText(selectedItem.getItemDescription());
		
		Button addItem = (Button) this.findViewById(R.id.menu_item_detail_ativity_additem_buttom);
		addItem.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				addToOrderAction();
			}
		});
		
		sizeSpinner = (Spinner) this.findViewById(R.id.menu_item_detail_ativity_price_spinner);
		
		// Starts from no size and the plain base price so a size or price left from an earlier
		// visit doesn't carry over.
		selectedItem.setSelectedSize(null);
		selectedItem.setPriceWithCustomizations(selectedItem.getBasePriceAsBigDecimal());
		// Sizes are offered only when the item points at a size group and the customization data
		// holds size groups; otherwise the size panel is hidden.
		if (selectedItem.getCustomizationSizeGroupId() > 0 && 
			this.getAppSharedData().getMenuCustomization() != null &&
			this.getAppSharedData().getMenuCustomization().getCustomizationSizeGroup() != null) {

			Object custSizeGroupObj = this.getAppSharedData().getMenuCustomization().getCustomizationSizeGroup().get(new Integer(selectedItem.getCustomizationSizeGroupId()));
			
			if (custSizeGroupObj != null) {
				
				CustomizationSizeGroupVo custSizeGroup = (CustomizationSizeGroupVo) custSizeGroupObj;
				
				// Preselects the first choice so selectedSize is set before the spinner reports
				// any selection.
				if (custSizeGroup.getSizeChoices().size() > 0) {
					this.selectedSize = custSizeGroup.getSizeChoices().get(0);
				}
				
				this.sizeSpinner.setPrompt(this.getResources().getString(R.string.MenuItemDetailsActivity_onCreate_sizeSpinner_prompt));
				this.sizesAdapter = new ArrayAdapter<SizeChoiceVo>(this, android.R.layout.simple_spinner_item, custSizeGroup.getSizeChoices());
				this.sizesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				this.sizeSpinner.setAdapter(this.sizesAdapter);
	
				this.sizesAdapter.notifyDataSetChanged();
				// Opens the spinner's choice list straight away so the user picks a size first.
				this.sizeSpinner.performClick();
			}
			
		} else {
			
			LinearLayout sizesPanel = (LinearLayout) this.findViewById(R.id.menu_item_detail_ativity_price_size_panel);
			sizesPanel.setVisibility(View.GONE);
		}
		
		this.sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {				
				
				// Clearing first drops the choices made under the previous size, whose option
				// prices may depend on size; populateMods then rebuilds the rows from the reset
				// objects.
				cleanCustomizations();				
				populateMods();

				selectedSize = sizesAdapter.getItem(position);
				selectedItem.setSelectedSize(selectedSize);
				// The size price replaces the running price, e.g. a size costing 12.50 shows 12.50
				// whatever customizations were chosen before.
				selectedItem.setPriceWithCustomizations(selectedSize.getSizePriceAsReal());
				initialPriceWithCustomization = selectedItem.getPriceWithCustomizations();
				
				TextView txtPrice = (TextView) findViewById(R.id.menu_item_detail_ativity_item_price);
				txtPrice.setText(String.format(getResources().getString(R.string.MenuItemDetailsActivity_onCreate_txtPrice_text), Utils.round(selectedItem.getPriceWithCustomizations())));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Builds the customization rows even when the item has no sizes and the spinner listener
		// has nothing to select.
		this.populateMods();
		
		TextView menuItemPrice = (TextView) this.findViewById(R.id.menu_item_detail_ativity_item_price);
		menuItemPrice.setText(String.format(getResources().getString(R.string.MenuItemDetailsActivity_onCreate_menuItemPrice_text), Utils.round(selectedItem.getPriceWithCustomizations())));
		
		StoreLocationVo storeLocation = this.getAppSharedData().getSelectedStore();
		// Hides the add-to-order panel when the selected store is closed or getAllowDvry is zero
		// or below.
		if ((storeLocation != null && !storeLocation.isOpen()) || storeLocation.getAllowDvry() <= 0) {
			TransparentPanel bottonPanel  = (TransparentPanel) this.findViewById(R.id.menu_item_detail_activity_bottom_panel);
			bottonPanel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Returns 0, 1 or 2. The item's own customization group takes precedence, and only when it has
	 * none does the selected category's group apply, with the category's mandatory flag. E.g. item
	 * group 0 and category group 7 marked mandatory give 2. When any part of the customization
	 * data is missing, the result is 0.
	 */
	private int defineCustomizationsFlags() {
		
		int status = 0;
 		boolean custMandatory = false;
		boolean hasCustomization = false;
		
		if (this.getAppSharedData().getMenuCustomization() != null &&
			this.getAppSharedData().getMenuCustomization().getCustomizationGroups() != null &&
			this.getAppSharedData().getMenuCustomization().getCustomization() != null) {
			
			if (this.selectedItem.getCustomizationGroupId() > 0) {
				
				hasCustomization = true;
				if (this.selectedItem.isCustomizationMandatory()) {
					custMandatory = true;
				}
			} else if (this.getAppSharedData().getCurrentOrder().getSelectedCategory() != null &&
					this.getAppSharedData().getCurrentOrder().getSelectedCategory().getCustomizationGroupId() > 0){
				
				// Se não achou a modificação para o item, Vê se o Grupo de modificação está preenchido
				hasCustomization = true;
				if (this.getAppSharedData().getCurrentOrder().getSelectedCategory().isCostomizationMandatory()) {
					custMandatory = true;
				}
			}

			if (hasCustomization) {
				status = (hasCustomization && custMandatory) ? 2 : 1;
			} else {
				status = 0;
			}
		}
		
		return status;
	}
	
	
	/**
	 * Rebuilds the customization panel from scratch with one inflated row per line of the chosen
	 * group. Each row is labelled with the options already picked, and a click on it opens the
	 * selection screen. Stops early and hides the panel for a closed store or flag 0. Also stops,
	 * with an alert, when the group or one of its customizations is absent from the shared data;
	 * rows added before that point remain.
	 */
	public void populateMods() {

		LinearLayout modsPanel = (LinearLayout) this.findViewById(R.id.menu_item_detail_ativity_price_mods_panel);
		customizationFlag = defineCustomizationsFlags();
		// Resetting both the list and the views keeps repeated calls, after a size change or a
		// returned selection, from duplicating rows.
		customizationsOnScreen.clear();
		modsPanel.removeAllViews();
		
		if (this.getAppSharedData().getSelectedStore().isOpen() == false || 
			this.getAppSharedData().getSelectedStore().getAllowDvry() <= 0) {
			
			modsPanel.setVisibility(View.GONE);
			
			return;
		}
				
		if (customizationFlag == 0) {
			modsPanel.setVisibility(View.GONE);
			return;
		}

		int customizationGroupId = 0;
		
		// Same precedence as defineCustomizationsFlags, so the group chosen here matches the
		// computed flag.
		if (this.selectedItem.getCustomizationGroupId() > 0) {
			customizationGroupId = this.selectedItem.getCustomizationGroupId();
		} else if (this.getAppSharedData().getCurrentOrder().getSelectedCategory().getCustomizationGroupId() > 0) {
			customizationGroupId = this.getAppSharedData().getCurrentOrder().getSelectedCategory().getCustomizationGroupId();
		}
		
		Object custGroupObj = this.getAppSharedData().getMenuCustomization().getCustomizationGroups().get(new Integer(customizationGroupId));
		
		if (custGroupObj == null) {
			this.showAlert(getResources().getString(R.string.MenuItemDetailsActivity_populateMods_alert1));
			return;
		}
		
		ArrayList<CustomizationGroupLineVo> custGrpLines = ((CustomizationGroupVo)custGroupObj).getCustomizationLines();
		if (custGrpLines == null) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		for(int idx = 0; idx < custGrpLines.size(); idx++) {
			CustomizationGroupLineVo custGrpLine = custGrpLines.get(idx);
			int customizationId = custGrpLine.getCustomizationId();
			Object customizationObj = this.getAppSharedData().getMenuCustomization().getCustomization().get(new Integer(customizationId));

			if (customizationObj == null) {
				this.showAlert(getResources().getString(R.string.MenuItemDetailsActivity_populateMods_alert2));
				return ;
			}
			
			CustomizationVo customization = (CustomizationVo) customizationObj;
			// Mandatory and half-pizza flags come from the group line, not the customization
			// itself, and are written onto the shared object.
			customization.setMandatory(custGrpLine.isMandatory());
			customization.setBrasilHalfPizzaSchema(custGrpLine.isBrasilHalfPizzaSchema());
			customizationsOnScreen.add(customization);
			
			View vi = inflater.inflate(R.layout.mods_list_row, null);
			TextView txt = (TextView) vi.findViewById(R.id.mods_list_row_mod_name);
			TextView txtSelections = (TextView) vi.findViewById(R.id.mods_list_row_selected_mods);
			txt.setText(customization.getCustomizationName());
			
			ImageView modChecked = (ImageView) vi.findViewById(R.id.modchecked);
			
			txtSelections.setText(getResources().getString(R.string.MenuItemDetailsActivity_populateMods_txtSelections_text));
			
			if (customization.isSelected() == false) {
				modChecked.setVisibility(View.GONE);
			} else {
				
				String selections = "";
				
				// Chosen options are kept on the item, keyed by customization id; each text is
				// followed by a comma and a space, so two options give "Cheese, Olives, ".
				for (CustomizationOptionVo cust : this.selectedItem.getSelectedCustomizations().get(new Integer(customization.getCustomizationId())) ) {
					
					selections += cust.getOptionText() + ", ";
				}
				
				// Keeps the default caption when no options were joined.
				if (selections.length() > 0) {
					txtSelections.setText(selections);
				}
			}
			
			// The tag carries the customization to the shared listener, so each row opens its own
			// customization.
			vi.setTag(customization);
			vi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vi) {
					onModsClicked((CustomizationVo)vi.getTag());
				}
			});
			
			modsPanel.addView(vi);
		}
	
	}

	private void onModsClicked(CustomizationVo customization) {
		
		// The selection screen reads which customization to edit from the current order, not from
		// the intent.
		this.getAppSharedData().getCurrentOrder().setSelectedCustomization(customization);
		
		Intent intent= new Intent(this, SelectModsActivity.class); 
		startActivityForResult(intent, MOD_SCREEN);
	}

	/**
	 * Empties every selection list on the item while keeping the lists, and restores the price
	 * read at creation. Also clears the selected and mandatory flags and the size-based option
	 * prices on the shown customizations, then forgets them.
	 */
	private void cleanCustomizations() {
		ArrayList<CustomizationOptionVo> selectedCustomizations;

		if (this.selectedItem.getSelectedCustomizations() != null) {	
			Enumeration<ArrayList<CustomizationOptionVo>> customizations = this.selectedItem.getSelectedCustomizations().elements();
			while(customizations.hasMoreElements()) {
				
				selectedCustomizations = customizations.nextElement();
				selectedCustomizations.clear();
			}
		}
		
		selectedItem.setPriceWithCustomizations(initialOrderValue);
		for(int idx = 0; idx < customizationsOnScreen.size(); idx++) {
			CustomizationVo cust = customizationsOnScreen.get(idx);
			cust.setSelected(false);
			cust.setMandatory(false);

			for (int idx2=0; idx2 < cust.getCustomizationOptions().size(); idx2++) {
				cust.getCustomizationOptions().get(idx2).setPriceWithCustomizationSize(null);
			}
		}
		
		customizationsOnScreen.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	  super.onActivityResult(requestCode, resultCode, data);

	  if (requestCode == MOD_SCREEN) {
		  
	     // A returned selection rebuilds the rows to show it and stores the new price, minus
	     // calculateHalfPizzaPrice, as the fallback baseline; any other result restores the last
	     // baseline.
	     if (resultCode == SelectModsActivity.RESULT_CODE_MODS_SELECTED) {

	    	this.populateMods();
	    	
	    	initialPriceWithCustomization = this.selectedItem.getPriceWithCustomizations();
	    	initialPriceWithCustomization = initialPriceWithCustomization.subtract(this.selectedItem.calculateHalfPizzaPrice());
	    	
	     } else {
	    	 
	         // Reseta o preço com customizações
	    	this.selectedItem.setPriceWithCustomizations(initialPriceWithCustomization);
	     }
	     
	     // The price label is refreshed for both outcomes.
	     TextView txtPrice = (TextView) this.findViewById(R.id.menu_item_detail_ativity_item_price);
	     txtPrice.setText(String.format(getResources().getString(R.string.MenuItemDetailsActivity_onActivityResult_txtPrice_text), Utils.round(this.selectedItem.getPriceWithCustomizations())));
	  }
	}	
	
	/**
	 * Refuses while any shown mandatory customization is unselected, naming it in an alert.
	 * Otherwise raises the shared item's quantity, marks it selected, and adds a copy from
	 * cloneForOrder to the order. Then adds that copy's price to the order total and closes the
	 * screen.
	 */
	private void addToOrderAction() {
		
		for(int idx = 0; idx < customizationsOnScreen.size(); idx++) {
			CustomizationVo cust = customizationsOnScreen.get(idx);
			if (cust.isSelected() == false && cust.isMandatory()) {
				
				this.showAlert(String.format(getResources().getString(R.string.MenuItemDetailsActivity_addToOrderAction_alert1), cust.getCustomizationName()));
				return;
			}
		}
		
		this.selectedItem.setQuantity(this.selectedItem.getQuantity() + 1);
		this.selectedItem.setSelected(true);
		
		// Clona o Item
		MenuItemVo orderedItem = this.selectedItem.cloneForOrder();
	
		this.getAppSharedData().getCurrentOrder().getItems().add(orderedItem);
		
		// The total grows by the copy's price, e.g. a total of 20.00 plus an item at 7.50 gives
		// 27.50.
		this.getAppSharedData().getCurrentOrder().setTotalOrder(this.getAppSharedData().getCurrentOrder().getTotalOrder().add(orderedItem.getPriceWithCustomizations()));
		
		this.finish();
		
	}
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Resets the shared item's selections and price, since the same object is used on the next
		// visit to this item.
		cleanCustomizations();
		this.getAppSharedData().getCurrentOrder().setSelectedItem(null);
		this.getAppSharedData().getCurrentOrder().setSelectedSize(null);		
	}
}
