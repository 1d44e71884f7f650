/*
 * Lets the user pick options for one customization of the order's selected item and keeps a
 * running item price on the Done button. onCreate reads the item and customization from shared app
 * data and draws either a radio group or checkboxes according to the answer type. It re-checks
 * options stored earlier for this customization while isLoadingData tells the check listeners to
 * ignore these programmatic changes. Each user change adjusts initialPriceWithCustomizations and
 * writes it back to the item. doneAction checks the min/max counts, rewrites the item's stored
 * options for this customization, sets the result and finishes, and onDestroy clears the order's
 * selected customization.
 */
package com.lannezo.mobidines;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.vo.CustomizationOptionVo;
import com.lannezo.mobidines.components.vo.CustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Activity for choosing the options of a menu item customization
 */
public class SelectModsActivity  extends BaseActivity {
	
	/**
	 * Result codes for the calling activity; doneAction sets RESULT_CODE_MODS_SELECTED before
	 * finishing.
	 */
	public static final int RESULT_CODE_MODS_SELECTED = 1;
	public static final int RESULT_CODE_CANCELLED = 2;
	
	/**
	 * Answer-type ids compared with getAnswerTypeId() in onCreate: radio and single list draw a
	 * radio group, checkbox and multiple list draw checkboxes, and the two text types draw
	 * nothing.
	 */
	public static final int  QUESTION_RADIO_BUTTOM = 1;
	public static final int  QUESTION_DROPDOWN = 2;
	public static final int  QUESTION_LIST_MULTIPLE = 3;
	public static final int  QUESTION_LIST_SINGLE = 4;
	public static final int  QUESTION_TEXTBOX = 5;
	public static final int  QUESTION_CHECKBOX = 6;	
	public static final int  QUESTION_TAKE_PICTURE = 7;
	public static final int  QUESTION_NUMERIC_TEXTBOX = 8;
	
	/**
	 * Compared with an option's base price to decide whether its label gets a price suffix.
	 */
	private final static BigDecimal ZERO = new BigDecimal(0);
	
	private Button doneButton = null;
	/**
	 * Every drawn RadioButton or CheckBox in display order, each tagged with its
	 * CustomizationOptionVo; doneAction reads checked state and options from here.
	 */
	private ArrayList<View> avaliableOptions;
	private CustomizationVo selectedCustomization = null;
	private MenuItemVo selectedItem = null;
	/**
	 * Price of the radio option currently chosen, which is subtracted when a different option is
	 * chosen.
	 */
	private BigDecimal previousSelectedValue = new BigDecimal(0);
	/**
	 * True only while stored selections are being re-checked, so the check listeners skip price
	 * changes.
	 */
	private boolean isLoadingData = false;
	/**
	 * Running item total that the listeners change and write back with setPriceWithCustomizations.
	 */
	private BigDecimal initialPriceWithCustomizations = new BigDecimal(0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        
        setContentView(R.layout.select_mods_activity);
	    setTitle(getResources().getString(R.string.SelectModsActivity_onCreate_title));
	    
	    
	    
	    /** Handle background image **/
	    ViewGroup layout = (ViewGroup) findViewById(R.id.select_mods_activity_main_layout);
	    final BitmapDrawable bd = new BitmapDrawable(this.getBitmapFromChannel("background.png"));
	    layout.setBackgroundDrawable(bd); 
	    
	    // Both come from the current order in shared app data, so the caller sets them before
	    // starting this activity.
	    selectedCustomization = getAppSharedData().getCurrentOrder().getSelectedCustomization();
	    selectedItem = getAppSharedData().getCurrentOrder().getSelectedItem();
	    // The running total starts at the item's price with customizations minus its half-pizza
	    // price; for example, 15.00 with a 3.00 half-pizza part gives 12.00.
	    this.initialPriceWithCustomizations = this.selectedItem.getPriceWithCustomizations();	    
	    this.initialPriceWithCustomizations = this.initialPriceWithCustomizations.subtract(this.selectedItem.calculateHalfPizzaPrice());
	    
	    TextView txtItemMod = (TextView) findViewById(R.id.select_mods_activity_modname);      
	    txtItemMod.setText(selectedItem.getItemName()+"\n"+selectedCustomization.getCustomizationName());
	    
	    doneButton = (Button) findViewById(R.id.select_mods_activity_done_buttom);
	    doneButton.setText(String.format(getResources().getString(R.string.SelectModsActivity_onCreate_doneButton_text), Utils.round(selectedItem.getPriceWithCustomizations())));
	    doneButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				doneAction();
			}
		});
	    
	    avaliableOptions = new ArrayList<View>();
	    
	    // Answer types other than the radio, checkbox and text types show an alert and draw no
	    // options.
	    if (this.selectedCustomization.getAnswerTypeId()== QUESTION_RADIO_BUTTOM ||
	    	this.selectedCustomization.getAnswerTypeId() == QUESTION_LIST_SINGLE) {
	    	drawRadioButtomQuestion(this.selectedCustomization.getCustomizationOptions());
	    }else if (this.selectedCustomization.getAnswerTypeId() == QUESTION_CHECKBOX ||
	    		  this.selectedCustomization.getAnswerTypeId() == QUESTION_LIST_MULTIPLE){
	    	drawCheckBoxQuestion(this.selectedCustomization.getCustomizationOptions());
	    }else if (this.selectedCustomization.getAnswerTypeId() == QUESTION_TEXTBOX ||
	    		  this.selectedCustomization.getAnswerTypeId() == QUESTION_NUMERIC_TEXTBOX){
	    	// Text answers draw no options
	    }else{
	    	showAlert(getResources().getString(R.string.SelectModsActivity_onCreate_alert1));
	    }	
    }


	private void drawRadioButtomQuestion(final ArrayList<CustomizationOptionVo> answers) {
		// Options stored earlier for this customization, keyed by its id as an Integer; null if
		// nothing was stored yet.
		ArrayList<CustomizationOptionVo> selectedOptions = this.selectedItem.getSelectedCustomizations().get(new Integer(this.selectedCustomization.getCustomizationId()));
		ArrayList<CustomizationOptionVo> previousSelected = null;
		if (selectedOptions!=null){ previousSelected = selectedOptions; }
		
		LinearLayout modsPanel = (LinearLayout) findViewById(R.id.select_mods_activity_modsoptions_panel);			
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The buttons are added to a RadioGroup so only one can be checked; the separators are
		// inflated into the same group.
		RadioGroup radioGroup = new RadioGroup(this);
        modsPanel.addView(radioGroup);
		
        for (int idx=0; idx<answers.size(); idx++) {
			RadioButton radioButtom = null;
			CustomizationOptionVo option = answers.get(idx);	
			// The size-adjusted price is computed before it is read. The label shows that price,
			// but the suffix is added only when the option's base price is above zero.
			option.calculatePriceWithCustomizationSize(this.selectedCustomization, this.selectedItem);
			BigDecimal price = option.getPriceWithCustomizationSize();
			String strOpt = option.getOptionText();
			if (option.getPriceAsBigDecimal().compareTo(ZERO) > 0) {
				strOpt = strOpt + String.format(getResources().getString(R.string.SelectModsActivity_drawRadioButtomQuestion_strOpt),Utils.round(price));
			}	
			
			radioButtom = (RadioButton)inflater.inflate(R.layout.select_mods_activity_radiobuttom, null);
			radioButtom.setText(strOpt);
			radioButtom.setTag(option);
            radioGroup.addView(radioButtom);
            // Passing a root attaches each separator directly, so it sits after its button.
            inflater.inflate(R.layout.select_mods_activity_line_separator, radioGroup);
            
            radioButtom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					// Only checks are handled, because unchecking the old button fires false; the
					// swap uses previousSelectedValue instead. Example: total 12.00 with 2.00
					// chosen, picking 3.00 gives 12.00 - 2.00 + 3.00 = 13.00 and stores 3.00.
					// Half-pizza schemas leave the price unchanged.
					if (isChecked && !isLoadingData && !selectedCustomization.isBrasilHalfPizzaSchema()){
						CustomizationOptionVo opt = (CustomizationOptionVo)buttonView.getTag();						
						initialPriceWithCustomizations = initialPriceWithCustomizations.subtract(previousSelectedValue);
						initialPriceWithCustomizations = initialPriceWithCustomizations.add(opt.getPriceWithCustomizationSize());
						selectedItem.setPriceWithCustomizations(initialPriceWithCustomizations);
						previousSelectedValue = opt.getPriceWithCustomizationSize();
						doneButton.setText(String.format(getResources().getString(R.string.SelectModsActivity_drawRadioButtomQuestion_doneButton_text), Utils.round(selectedItem.getPriceWithCustomizations())));
						
					}				
				}
			});
            avaliableOptions.add(radioButtom);
            
            
            // Check if the option was selected previously
            if (previousSelected != null){
            	isLoadingData = true;
            	for (int idx2=0; idx2<previousSelected.size(); idx2++) {
            		CustomizationOptionVo option2 = previousSelected.get(idx2);
					if (option.getOptionId() == option2.getOptionId()) {	
						previousSelectedValue = option2.getPriceWithCustomizationSize();
						radioButtom.setChecked(true);
						break;
					}
            	}
            	isLoadingData = false;
            }		
		}
	}
	
	/**
	 * Draws independent checkboxes straight into the panel, each followed by a separator; prices
	 * are shown and restored the same way as in the radio version.
	 */
	private void drawCheckBoxQuestion(final ArrayList<CustomizationOptionVo> answers) {
		ArrayList<CustomizationOptionVo> selectedOptions = this.selectedItem.getSelectedCustomizations().get(new Integer(this.selectedCustomization.getCustomizationId()));
		ArrayList<CustomizationOptionVo> previousSelected = null;
		if (selectedOptions!=null){ previousSelected = selectedOptions; }
		
		LinearLayout modsPanel = (LinearLayout) findViewById(R.id.select_mods_activity_modsoptions_panel);			
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int idx=0; idx<answers.size(); idx++) {
			
			CheckBox checkBox = null;		
			CustomizationOptionVo option = answers.get(idx);	
			option.calculatePriceWithCustomizationSize(this.selectedCustomization, this.selectedItem);
			BigDecimal price = option.getPriceWithCustomizationSize();
			String strOpt = option.getOptionText();
			if (option.getPriceAsBigDecimal().compareTo(ZERO) > 0) {
				strOpt = strOpt + String.format(getResources().getString(R.string.SelectModsActivity_drawCheckBoxQuestion_strOpt),Utils.round(price));
			}	
			
			checkBox = (CheckBox)inflater.inflate(R.layout.select_mods_activity_checkbox, null);
			checkBox.setText(strOpt);
			checkBox.setTag(option);
            modsPanel.addView(checkBox);
            inflater.inflate(R.layout.select_mods_activity_line_separator, modsPanel);	
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A check adds the option's size-adjusted price and an uncheck subtracts it,
					// e.g. 10.00 plus 1.50 gives 11.50 and back to 10.00. This is skipped during
					// restore and for half-pizza schemas.
					if (!isLoadingData && !selectedCustomization.isBrasilHalfPizzaSchema()){
						CustomizationOptionVo opt = (CustomizationOptionVo)buttonView.getTag();
						if (isChecked){
							initialPriceWithCustomizations = initialPriceWithCustomizations.add(opt.getPriceWithCustomizationSize());
							selectedItem.setPriceWithCustomizations(initialPriceWithCustomizations);														
						} else{
							initialPriceWithCustomizations = initialPriceWithCustomizations.subtract(opt.getPriceWithCustomizationSize());
							selectedItem.setPriceWithCustomizations(initialPriceWithCustomizations);							
						}
						doneButton.setText(String.format(getResources().getString(R.string.SelectModsActivity_drawCheckBoxQuestion_doneButton_text), Utils.round(selectedItem.getPriceWithCustomizations())));	
					}
				}
            });
            
            avaliableOptions.add(checkBox);
            
            // Check if the option was selected previously
            if (previousSelected != null){
            	isLoadingData = true;
            	for (int idx2=0; idx2<previousSelected.size(); idx2++) {
            		CustomizationOptionVo option2 = previousSelected.get(idx2);
					if (option.getOptionId() == option2.getOptionId()) {	
						previousSelectedValue = option2.getPriceWithCustomizationSize();
						checkBox.setChecked(true);
						break;
					}
            	}
            	isLoadingData = false;
            }		
		}

	}
	
	/**
	 * Makes two passes over avaliableOptions: the first counts checked views for validation, and
	 * the second stores the checked options on the item.
	 */
	public void doneAction(){
		Integer minAnswers = this.selectedCustomization.getCustomizationOptionRangeMin();
    	Integer maxAnswers = this.selectedCustomization.getCustomizationOptionRangeMax();
    	
    	//Validate min/max options
    	CustomizationOptionVo custOpt = null;
    	int totalAnswers = 0;
    	
    	int idx = 0;
		for (idx=0; idx<avaliableOptions.size(); idx++){
			Object elementObj = avaliableOptions.get(idx);	
			if (elementObj instanceof RadioButton){
				RadioButton radioButtom = ( RadioButton) avaliableOptions.get(idx);
				custOpt = (CustomizationOptionVo)radioButtom.getTag();
				if (radioButtom.isChecked()){
					totalAnswers++;				
				}				
			} else if (elementObj instanceof CheckBox) {
				CheckBox checkBox = (CheckBox) avaliableOptions.get(idx);
				custOpt = (CustomizationOptionVo)checkBox.getTag();
				if (checkBox.isChecked()){
					totalAnswers++;
				}
			} else if (elementObj instanceof TextView) {
				
			}
		}
		
		// Limits apply only when they are set and above zero. Example: minimum 2 with one option
		// checked shows the alert with %MIN_OPTIONS% replaced by 2, and the screen stays open with
		// nothing stored.
		if (minAnswers != null && minAnswers.intValue()>0 && totalAnswers < minAnswers.intValue()){
			String msg = getResources().getString(R.string.SelectModsActivity_min_answers_message);
			msg = msg.replaceAll("%MIN_OPTIONS%", minAnswers.toString());
			showAlert(msg);
		}else if (maxAnswers != null && maxAnswers.intValue()>0 && totalAnswers > maxAnswers.intValue()){
			String msg = getResources().getString(R.string.SelectModsActivity_max_answers_message);
			msg = msg.replaceAll("%MAX_OPTIONS%", maxAnswers.toString());
			showAlert(msg);
		}else{
			//Select Items
			ArrayList<CustomizationOptionVo> tmpObj = this.selectedItem.getSelectedCustomizations().get(new Integer(this.selectedCustomization.getCustomizationId()));
			if (tmpObj != null){
				tmpObj.clear();
			}
			
			boolean hasSelectedItems = false;
			// Unchecked views hit continue, so only checked options reach the code that stores
			// them.
			for (idx=0; idx<avaliableOptions.size(); idx++){
				Object elementObj = avaliableOptions.get(idx);	
				if (elementObj instanceof RadioButton){
					RadioButton radioButtom = ( RadioButton) avaliableOptions.get(idx);
					custOpt = (CustomizationOptionVo)radioButtom.getTag();
					if (radioButtom.isChecked()){
						hasSelectedItems = true;
					}else{
						continue;
					}				
				} else if (elementObj instanceof CheckBox) {
					CheckBox checkBox = (CheckBox) avaliableOptions.get(idx);
					custOpt = (CustomizationOptionVo)checkBox.getTag();
					if (checkBox.isChecked()){
						hasSelectedItems = true;
					}else{
						continue;
					}
				} else if (elementObj instanceof TextView) {
					
				}
				
				// The list is looked up again on each pass; the first checked option creates and
				// stores it when none exists.
				ArrayList<CustomizationOptionVo> selectedOptions = this.selectedItem.getSelectedCustomizations().get(new Integer(this.selectedCustomization.getCustomizationId()));
				if (selectedOptions != null){
					selectedOptions.add(custOpt);
				}else{
					selectedOptions = new ArrayList<CustomizationOptionVo>();
					selectedOptions.add(custOpt);
					this.selectedItem.getSelectedCustomizations().put(new Integer(this.selectedCustomization.getCustomizationId()), selectedOptions);
				}
			}
		
			// Marked selected only if at least one option is checked; an empty answer within the
			// limits clears the flag.
			this.selectedCustomization.setSelected(hasSelectedItems);

			setResult(RESULT_CODE_MODS_SELECTED);
			finish();
		}		
	}
		
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy(), so the order no longer points at the customization this
		// screen edited.
		this.getAppSharedData().getCurrentOrder().setSelectedCustomization(null);
	}
}
