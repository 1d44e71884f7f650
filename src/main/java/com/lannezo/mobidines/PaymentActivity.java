/*
 * Lets the user pick a payment method allowed for the current order's delivery method at the
 * selected store, fill in that method's fields, and then go on to the order summary. onCreate
 * filters the app-wide payment methods through the store's delivery-payment entry and feeds them
 * to a spinner. Each selection redraws one input row per drawable field, and each row's edit box
 * is tagged with its PaymentFieldInfo and kept in screenFields. continueAction checks those boxes,
 * copies their text into the field infos, stores the method on the order and opens the summary.
 * The spinner index and the entered texts survive recreation through the instance-state bundle and
 * are re-applied on the next selection event.
 */
package com.lannezo.mobidines;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.vo.base.DeliveryPaymentMethod;
import com.lannezo.mobidines.components.vo.base.PaymentFieldInfo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;

import java.util.ArrayList;

public class PaymentActivity extends BaseActivity {
	/**
	 * Delivery method id parsed from the order in onCreate. Only the store entry with this id
	 * supplies payment methods.
	 */
	private int selectedDeliveryMethod;
	
	private ArrayAdapter<PaymentMethod> paymentMethodsAdapter = null;
	private Spinner paymentMethodsSpinner = null;
	
	/**
	 * Edit boxes currently on screen, in field order. The saved-values array relies on this order
	 * matching position by position.
	 */
	private ArrayList<TextView> screenFields = new ArrayList<TextView>();
	private PaymentMethod selectedPaymentMethod = null;

	/**
	 * Last spinner position reported, or null before any selection.
	 */
	private Integer savedPaymentMethodIdx = null;
	/**
	 * Texts restored from saved state and waiting to be applied by onItemSelected. Any touch on
	 * the spinner discards them.
	 */
	private String[] savedPaymentValues = null;
	
	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The index is written only after a selection has happened. The values array is always
		// written, even when it is empty.
		if (savedPaymentMethodIdx != null) {
			savedInstanceState.putInt("SAVED_PAYMENT_METHOD_IDX", savedPaymentMethodIdx);
		}
		
		// Copies texts in screenFields order, so two boxes holding "1234" and "" save as {"1234",
		// ""}.
		String[] values = new String[screenFields.size()];
		int idx = 0;
		for (TextView txt : screenFields) {
			values[idx] = txt.getText().toString();
			idx++;
		}
		savedInstanceState.putStringArray("SAVED_PAYMENT_VALUES", values);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Bundle.getInt yields 0 when the key is missing, so position 0 is selected in that
			// case.
			savedPaymentMethodIdx = savedInstanceState.getInt("SAVED_PAYMENT_METHOD_IDX");
			// Selecting here makes the spinner report the item again, which is when
			// savedPaymentValues are applied.
			paymentMethodsSpinner.setSelection(savedPaymentMethodIdx);
			
			savedPaymentValues = savedInstanceState.getStringArray("SAVED_PAYMENT_VALUES");
		}
	}	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState,true);
       
       setContentView(R.layout.payment_activity);
       
       setTitle(getResources().getString(R.string.PaymentActivity_onCreate_title));
       ViewGroup layout = (ViewGroup)findViewById(R.id.payment_activity_main_layout);
   		Bitmap backgroundImage = getBitmapFromChannel("background.png");
   		BitmapDrawable bd = new BitmapDrawable(backgroundImage);
   		layout.setBackgroundDrawable(bd);
   		
   		selectedDeliveryMethod = Integer.parseInt(getAppSharedData().getCurrentOrder().getDeliveryMethod()); 
       paymentMethodsSpinner = (Spinner)findViewById(R.id.payment_activity_paymentmethods);
       // Any touch drops the restored texts so a method the user chooses starts blank. Returning
       // false lets the spinner still handle the touch.
       paymentMethodsSpinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				savedPaymentValues = null;
				return false;
			}
       });
       
       // Only the first store entry matching the delivery id is used. Its id strings are looked up
       // in order, and each adds the first payment method with that numeric id. For example, ids
       // {"3", "1"} list method 3 and then method 1, and an id with no match adds nothing.
       ArrayList<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
       for (int idx = 0; idx < getAppSharedData().getSelectedStore().getDeliveryPaymentMethods().size(); idx++) {
    	   DeliveryPaymentMethod deliveryPaymentMethod = getAppSharedData().getSelectedStore().getDeliveryPaymentMethods().elementAt(idx);
    	   
    	   if (deliveryPaymentMethod.getDeliveryMethodId() == selectedDeliveryMethod) {
    		   String[] payMethodIds = deliveryPaymentMethod.getDeliveryPaymentMethodIds();
    		   for (int idx2 = 0; idx2<payMethodIds.length ;idx2++) {
    			  String payMtdId = payMethodIds[idx2];
    			  
    			  for (int idx3 = 0; idx3 < getAppSharedData().getPaymentMethods().size(); idx3++) {
    				  PaymentMethod paymentMethod = getAppSharedData().getPaymentMethods().get(idx3);
    				  // A non-numeric payment method id string throws here.
    				  if (paymentMethod.getPaymentMethodId() == Integer.parseInt(payMtdId)) {
    					  paymentMethods.add(paymentMethod);
    					  break;
    				  }
    			  }
    		   }
    		   break;    		   
    	   }
       }
       

       paymentMethodsAdapter = new ArrayAdapter<PaymentMethod>(this, android.R.layout.simple_spinner_item, paymentMethods);
       paymentMethodsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);        
       paymentMethodsSpinner.setAdapter(paymentMethodsAdapter);
       paymentMethodsSpinner.setPrompt(getResources().getString(R.string.PaymentActivity_onCreate_paymentMethodsSpinner_prompt));
       paymentMethodsSpinner.setOnItemSelectedListener(paymentTypeSelectedListener);
       
       // performClick opens the dropdown straight away so the user is prompted to choose.
       paymentMethodsSpinner.performClick();
       
       Button continueButton = (Button)findViewById(R.id.payment_activity_done_button);
       continueButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view)
           {
               continueAction();
           }
       });       
       
       TextView txtTotal = (TextView)findViewById(R.id.payment_activity_total);
       // Tapping the total acts the same as the continue button.
       txtTotal.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v)
           {
               continueAction();
           }
       });
       txtTotal.setText(String.format(getResources().getString(R.string.PaymentActivity_onCreate_txtTotal_text), Utils.round(getAppSharedData().getCurrentOrder().getTotalOrderWithTaxes())));
    }
    
    /**
     * Boxes are checked in order, and the first failure shows an alert, focuses that box and
     * stops. Infos of boxes already passed keep the copied values. With minSize 4, "12" fails
     * whether or not the field is required. An optional empty field passes and is stored as "".
     */
    private void continueAction() {
 	   for (TextView field : screenFields) {
		   PaymentFieldInfo  fieldInfo = (PaymentFieldInfo)field.getTag();
		   String fieldValue = field.getText().toString().trim();
		   if (fieldInfo.isRequired() && (fieldValue == null || fieldValue.equals(""))) {
			   showAlert(String.format(getResources().getString(R.string.PaymentActivity_continueAction_alert1), fieldInfo.getLabel()));
			   field.requestFocus();
			   return;
		   }else if ((fieldInfo.isRequired() || (fieldValue != null && !fieldValue.equals(""))) && fieldInfo.getMinSize() > 0 && fieldValue.length() < fieldInfo.getMinSize()) {
			   showAlert(String.format(getResources().getString(R.string.PaymentActivity_continueAction_alert2), fieldInfo.getLabel(), fieldInfo.getMinSize()));
			   field.requestFocus();
			   return;
		   }else {
			   fieldInfo.setUserValue(fieldValue);
		   }
 	   }    	
    	   
    	// The activity is not finished, so going back from the summary returns here.
    	getAppSharedData().getCurrentOrder().setPaymentMethod(selectedPaymentMethod);
    	Intent myIntent = new Intent(this, OrderSumaryActivity.class);
    	startActivity(myIntent);
    }
    
    private AdapterView.OnItemSelectedListener paymentTypeSelectedListener = new AdapterView.OnItemSelectedListener(){
        public void onItemSelected(AdapterView<?> parent, View arg1, int position,
                long id) {
     	   // Remembered so onSaveInstanceState can save the current position.
     	   savedPaymentMethodIdx = position;
     	   
     	   drawPaymentFields(paymentMethodsAdapter.getItem(position));
     	   
     	   // Saved texts are applied by position. Boxes past the end of the array stay empty, and
     	   // extra saved texts are ignored.
     	   if (savedPaymentValues != null && savedPaymentValues.length > 0) {
     		int idx = 0;
     		for (TextView txt : screenFields) {
     			if (idx < savedPaymentValues.length)
     				txt.setText(savedPaymentValues[idx]);
     			Log.w("MobiCinemas", "Restoring payment field " + idx);
     			idx++;
     		}
     	   }
     	   
     	   // a method without any fields to fill in is accepted right away
     	   if (position > 0) {
     		   // Only positions after the first are auto-accepted, so the spinner's initial report
     		   // of its first item never leaves the screen by itself.
     		   PaymentMethod pMethod = paymentMethodsAdapter.getItem(position);
	     	   // The count includes type 5 fields, which get no row. A method whose only fields
	     	   // are type 5 therefore shows no boxes but is not accepted automatically.
	     	   if (pMethod != null && pMethod.getPaymentInfoFields().size() <= 0) {
	     		  continueAction();
	     	   }
     	   }
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Wipes the user values of the method being left, removes its rows and empties screenFields.
     * This keeps screenFields matching the rows on screen.
     */
    private void clearPaymentFields() {
	   if (selectedPaymentMethod != null && selectedPaymentMethod.getPaymentInfoFields() != null) {
		   for (PaymentFieldInfo fieldInfo : selectedPaymentMethod.getPaymentInfoFields()) {
			   fieldInfo.setUserValue(null);
		   }
	   }
	   selectedPaymentMethod = null;
   	   LinearLayout parentView = (LinearLayout)findViewById(R.id.payment_activity_paymentmethods_list);
   	   parentView.removeAllViews();
   	   screenFields.clear();
    }
    
    private void drawPaymentFields(PaymentMethod paymentMethod) {
    	// Clearing must come before the assignment, because it resets the old
    	// selectedPaymentMethod's values; the other order would wipe the new method's values
    	// instead.
    	clearPaymentFields();
    	selectedPaymentMethod = paymentMethod;
    	LinearLayout parentView = (LinearLayout)findViewById(R.id.payment_activity_paymentmethods_list);
    	
    	LayoutInflater inflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	View vi;

    	if (paymentMethod.getPaymentInfoFields() != null && paymentMethod.getPaymentInfoFields().size() > 0) { 
	    	for (int idx = 0; idx < paymentMethod.getPaymentInfoFields().size(); idx++) {
	    		 PaymentFieldInfo fieldInfo = paymentMethod.getPaymentInfoFields().get(idx);
	    		  
	    		 // Type 5 fields get no row and no entry in screenFields, so continueAction
	    		 // neither checks nor sets them. Type 4 uses the expiration-date row, and all
	    		 // other types use the text box row.
	    		 if (fieldInfo.getType() != 5) {	    		   
				 if (fieldInfo.getType() == 4) {
					 vi = inflater.inflate(R.layout.payment_activity_expirationdate_row, null);
				 }else{
					 vi = inflater.inflate(R.layout.payment_activity_textbox_row, null); 
				 }
				 
				 TextView label = (TextView)vi.findViewById(R.id.payment_activity_row_text);
				 label.setText(fieldInfo.getLabel());
				 
				 int maxSize = 0;
				 // A max size of 0 or less becomes 200, so 0 gives 200 while 16 stays 16.
				 if (fieldInfo.getMaxSize() <= 0){
					maxSize = 200;
				 }else{
					maxSize = fieldInfo.getMaxSize(); 
				 }

				 TextView textBox = (TextView)vi.findViewById(R.id.payment_activity_row_edittext);
				 InputFilter[] FilterArray = new InputFilter[1];
				 FilterArray[0] = new InputFilter.LengthFilter(maxSize);
				 // setFilters replaces any filters set in the row layout with this single length
				 // limit.
				 textBox.setFilters(FilterArray);

				 if (fieldInfo.getType() == 2 || fieldInfo.getType() == 6 ) {
					 // Types 2 and 6 accept digits with an optional sign and a decimal point.
					 DigitsKeyListener MyDigitKeyListener = new DigitsKeyListener(true,true);
					 textBox.setKeyListener(MyDigitKeyListener);
				 }
				 
				 if (fieldInfo.getType() == 3) {
					 // Type 3 is entered as masked password text.
					 textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				 }
				 
				 // continueAction casts this tag back to read the field's rules and store its
				 // value.
				 textBox.setTag(fieldInfo);
				 screenFields.add(textBox);
				 
				 parentView.addView(vi); 
	    		 }
	    	}	    	
    	}    	
    	
    }

    @Override
    protected void onDestroy() {
    	// Clears the entered values on the order's payment method fields whenever this activity is
    	// destroyed, including on recreation. continueAction has to copy them in again before the
    	// summary uses them.
    	if (getAppSharedData().getCurrentOrder().getPaymentMethod() != null && getAppSharedData().getCurrentOrder().getPaymentMethod().getPaymentInfoFields() != null) {
    		for (PaymentFieldInfo info : getAppSharedData().getCurrentOrder().getPaymentMethod().getPaymentInfoFields()) {
    			info.setUserValue(null);
    		}
    	}
		super.onDestroy();   	
    }   
}
