/*
 * Lets the user choose pickup or delivery for the current order. It keeps the order total and the
 * next-button label in step with that choice, and it collects and saves a delivery address.
 * onCreate builds the spinner options from the selected store's getAllowDvry value. The spinner
 * listener changes the shared order's total, fills the address fields from saved preferences and,
 * for pickup, moves on at once. nextButtonClicked checks the address and saves it in the user
 * preferences, then either opens the date-time slider dialog or calls showNextScreen, which writes
 * the method and address into the order and may start PaymentActivity. The total from before any
 * fee is captured once and restored on pickup and on finish, so the fee is never added twice.
 */
package com.lannezo.mobidines;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.DateTimeSlider;
import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class DeliveryMethodActivity extends BaseActivity  {

	/**
	 * Joins street, city, state and zip code into the stored address string; the spinner listener
	 * splits it back apart in that same order.
	 */
	public final static String ADDRESS_SEPARATOR = "__SEP__";

	/**
	 * The order total as it was on entry, before any delivery fee; every recomputation starts from
	 * this value, so switching back and forth between options never stacks the fee.
	 */
	private BigDecimal originalTotalOrderWithTaxes = null;

	private ArrayAdapter<DeliveryMethodOption> deliveryMethodAdapter = null;
	private Spinner deliveryMethodSpinner = null;
	private DeliveryMethodOption selectedDeliveryOption = null;
	private ArrayList<DeliveryMethodOption> delvMethods = null;
	private String deliveryAddress = "";
	/**
	 * Read once in onCreate; when true, no fee text is shown in the delivery label and no fee is
	 * added to the total.
	 */
	private boolean isOrderExemptFromDeliveryRate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState,true);
        setContentView(R.layout.delivery_method_activity);
        
		setTitle(getResources().getString(R.string.DeliveryMethodActivity_onCreate_title));

		//Set background (channel specific)
		ViewGroup layout = (ViewGroup) findViewById(R.id.delivery_method_activity_main_layout);
		BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
		layout.setBackgroundDrawable(bd);
		
		originalTotalOrderWithTaxes = getAppSharedData().getCurrentOrder().
				getTotalOrderWithTaxes();

		isOrderExemptFromDeliveryRate = 
			getAppSharedData().getCurrentOrder().isOrderExemptFromDeliveryRate();

		// Stays empty unless the store's charge is above zero and the order is not exempt; when it
		// is empty, the delivery label carries no fee text.
		String deliveryFee = "";
		if (
			getAppSharedData().getSelectedStore().getDeliveryExtraChargeAsReal().
				compareTo(new BigDecimal(0)) > 0 && 
			!isOrderExemptFromDeliveryRate
		) {
			deliveryFee = String.format(
				getResources().getString(R.string.DeliveryMethodActivity_onCreate_deliveryFee),
				Utils.round(getAppSharedData().getSelectedStore().getDeliveryExtraChargeAsReal())
			);
		}

		delvMethods = new ArrayList<DeliveryMethodOption>();

		// getAllowDvry 1 offers pickup only, 2 offers delivery only, and 3 offers both with pickup
		// first; any other value adds nothing. Throughout this class, option id 1 is pickup and id
		// 2 is delivery.
		if (getAppSharedData().getSelectedStore().getAllowDvry() == 1) {
			delvMethods.add(new DeliveryMethodOption(
				1, getResources().getString(R.string.DeliveryMethodActivity_onCreate_Pickup))
			);
		} else if (getAppSharedData().getSelectedStore().getAllowDvry() == 2) {
			delvMethods.add(new DeliveryMethodOption(
				2, 
				getResources().getString(R.string.DeliveryMethodActivity_onCreate_Delivery) + 
					deliveryFee
			));
		} else if (getAppSharedData().getSelectedStore().getAllowDvry() == 3) {
			delvMethods.add(new DeliveryMethodOption(
				1, getResources().getString(R.string.DeliveryMethodActivity_onCreate_Pickup))
			);
			delvMethods.add(new DeliveryMethodOption(
				2,
				getResources().getString(R.string.DeliveryMethodActivity_onCreate_Delivery) +
					deliveryFee
			));
		}

		deliveryMethodAdapter = new ArrayAdapter<DeliveryMethodOption>(
			this, 
			android.R.layout.simple_spinner_item, 
			delvMethods
		);
		deliveryMethodAdapter.setDropDownViewResource(
			android.R.layout.simple_spinner_dropdown_item
		);

		deliveryMethodSpinner = (Spinner)findViewById(
			R.id.delivery_method_activity_deliverymethod_spn
		);
	
		deliveryMethodSpinner.setPrompt(getResources().getString(
			R.string.DeliveryMethodActivity_onCreate_deliveryMethodSpinner_prompt)
		);
		deliveryMethodSpinner.setAdapter(deliveryMethodAdapter);
		deliveryMethodAdapter.notifyDataSetChanged();
		// Selects the last option, so when both are offered, delivery is preselected.
		deliveryMethodSpinner.setSelection(delvMethods.size()-1);
		deliveryMethodSpinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(
				AdapterView<?> parent,
			    View view, 
			    int position, 
			    long id
			) {
				
				// Kept in a field so that nextButtonClicked and showNextScreen read the current
				// choice.
				selectedDeliveryOption = deliveryMethodAdapter.getItem(position);

				if (selectedDeliveryOption.deliveryMethodId == 1) {
					//Hide delivery address info
					//--------------------------
					ViewGroup deliveryAddressPanel = (ViewGroup)findViewById(
						R.id.delivery_method_activity_delivery_address_panel
					);
					// For pickup, the address panel is hidden, the total drops back to the
					// original, the address is cleared and nextButtonClicked runs straight away,
					// so choosing pickup moves on without a button press.
					deliveryAddressPanel.setVisibility(View.INVISIBLE);
					//Set the original price
					getAppSharedData().getCurrentOrder().
						setTotalOrderWithTaxes(originalTotalOrderWithTaxes);
					updateNextButtonLabel();
					//A pickup has no delivery address
					deliveryAddress = "";
					//--------------------------
					//Automatically fire next button!
					nextButtonClicked();
				} else {
					//Show delivery address info
					//--------------------------
					ViewGroup deliveryAddressPanel = (ViewGroup)findViewById(
						R.id.delivery_method_activity_delivery_address_panel
					);
					deliveryAddressPanel.setVisibility(View.VISIBLE);
					
					// The address saved from an earlier delivery order; it is used only when it
					// contains the separator, so an empty or single-part value leaves the fields
					// as they are.
					String dAddress = getAppSharedData().getUserPreferences().getDeliveryAddress();
					
					if (
						(dAddress != null) &&
						(dAddress.length() > 0) &&
						(dAddress.indexOf(ADDRESS_SEPARATOR) >= 0)
					) {
						// The parts fill street, city, state and zip in that order, and missing
						// trailing parts become empty strings. For example, "1 Main
						// St__SEP__Springfield" gives street "1 Main St" and city "Springfield",
						// with state and zip cleared. split also drops trailing empty parts, and
						// the size checks absorb this.
						String[] vAddress = dAddress.split(ADDRESS_SEPARATOR);
						int vSize = vAddress.length;
						String strStreet = "";
						String strCity = "";
						String strState = "";
						String strZipCode = "";
						if (vSize >= 1) {
							strStreet = vAddress[0];
						}
						if (vSize >= 2) {
							strCity = vAddress[1];
						}
						if (vSize >= 3) {
							strState = vAddress[2];
						}
						if (vSize >= 4) {
							strZipCode = vAddress[3];
						} 
						EditText streetField = (EditText)findViewById(
							R.id.delivery_method_activity_street_text
						);
						streetField.setText(strStreet);
						EditText cityField = (EditText)findViewById(
							R.id.delivery_method_activity_city_text
						);
						cityField.setText(strCity);
						EditText zipcodeField = (EditText)findViewById(
							R.id.delivery_method_activity_zipcode_text
						);
						zipcodeField.setText(strZipCode);
						EditText stateField = (EditText)findViewById(
							R.id.delivery_method_activity_state_text
						);
						stateField.setText(strState);
					} 

					//Update total price
					//------------------
					BigDecimal tmpTotalOrderWithTaxes = originalTotalOrderWithTaxes;
					
					//Add store delivery fee!
					if (!isOrderExemptFromDeliveryRate) {
						// The fee is always added to the untouched original. For example, an
						// original of 20.00 with a 3.50 charge gives 23.50, however many times
						// delivery is reselected.
						tmpTotalOrderWithTaxes = tmpTotalOrderWithTaxes.add(
							getAppSharedData().getSelectedStore().getDeliveryExtraChargeAsReal()
						);
					}
					
					getAppSharedData().getCurrentOrder().
						setTotalOrderWithTaxes(tmpTotalOrderWithTaxes);
					updateNextButtonLabel();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Button nextButton = (Button)findViewById(R.id.delivery_method_activity_next_buttom);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View v) {
				nextButtonClicked();
			}
		});

		// Shows the total as it stands before the listener has changed anything.
		updateNextButtonLabel();

    }

	/**
	 * Copies the chosen method id, as a string, and the address (empty for pickup) into the shared
	 * order. PaymentActivity starts only when the store's delivery payment methods and the app's
	 * payment methods are both non-null and non-empty; otherwise the call returns after storing
	 * the values.
	 */
	private void showNextScreen() {
		getAppSharedData().getCurrentOrder().setDeliveryMethod(
			"" + selectedDeliveryOption.deliveryMethodId
		);
		getAppSharedData().getCurrentOrder().setDeliveryAddress(
			deliveryAddress
		);

		if (	
			(getAppSharedData().getSelectedStore().getDeliveryPaymentMethods() != null) &&
			(getAppSharedData().getSelectedStore().getDeliveryPaymentMethods().size() > 0) &&
			(getAppSharedData().getPaymentMethods() != null) &&
			(getAppSharedData().getPaymentMethods().size() > 0)
		) {
  			//Show PaymentActivity
  			//--------------------
  			Intent myIntent = new Intent(this, PaymentActivity.class);
  			startActivity(myIntent);
		}
	}

    /**
     * Reached from the button and, for pickup, from the spinner listener. With no selection, it
     * shows an alert and stops.
     */
    private void nextButtonClicked() {
		if (selectedDeliveryOption == null) {
			//Show error
			//----------
			showAlert(getResources().getString(
				R.string.DeliveryMethodActivity_onCreate_nextButton_onClick_alert1)
			);
		} else {
			//Validate and save delivery address
			//----------------------------------
			if (selectedDeliveryOption.deliveryMethodId == 2) {
			  // Delivery only: the fields are checked in turn (street, city, zip, state), and the
			  // first one that is blank after trimming raises its own alert and returns before
			  // anything is saved.
			  EditText streetField = (EditText)findViewById(
					R.id.delivery_method_activity_street_text
			  );
			  if (streetField.getText().toString().trim().length() <= 0) {
				//Show Error
				//----------
				showAlert(getResources().getString(
					R.string.DeliveryMethodActivity_onCreate_nextButton_onClick_alert2)
				);
  				return;
			  } else {
				// The untrimmed text goes into the address; trimming is used only for the blank
				// check.
				String street = streetField.getText().toString();

				EditText cityField = (EditText)findViewById(
					R.id.delivery_method_activity_city_text
				);
			    if (cityField.getText().toString().trim().length() <= 0) {
			      //Show Error
			      //----------
			      showAlert(getResources().getString(
					R.string.DeliveryMethodActivity_onCreate_nextButton_onClick_alert3)
				  );
  			      return;
			    } else {
			      String city = cityField.getText().toString();

				  EditText zipcodeField = (EditText)findViewById(
						R.id.delivery_method_activity_zipcode_text
				  );
				  if (zipcodeField.getText().toString().trim().length() <= 0) {
					//Show Error
					//----------
					showAlert(getResources().getString(
						R.string.DeliveryMethodActivity_onCreate_nextButton_onClick_alert4)
					);
  					return;
				  } else {
					String zipcode = zipcodeField.getText().toString();

					EditText stateField = (EditText)findViewById(
						R.id.delivery_method_activity_state_text
					);
				    if (stateField.getText().toString().trim().length() <= 0) {
				      //Show Error
				      //----------
				      showAlert(getResources().getString(
						R.string.DeliveryMethodActivity_onCreate_nextButton_onClick_alert5)
					  );
					  return;
					} else {
				      String state = stateField.getText().toString();

				      //Set delivery address
				      deliveryAddress = street + ADDRESS_SEPARATOR + city + 
						ADDRESS_SEPARATOR + state + ADDRESS_SEPARATOR + zipcode;
                      //Save user preferences
                      //---------------------
                      getAppSharedData().getUserPreferences().setDeliveryAddress(deliveryAddress);
                      // The joined address is put into the user preferences and persisted, and the
                      // spinner listener reads it back next time.
                      DBManager.getInstance().saveUserPreferences(getAppSharedData().getUserPreferences());
				    }
			      }
			    }
			  }
			}

			// Ids 1 and 2 both take the else branch, which asks for a scheduled date only when the
			// store's flag string parses to 1.
			if (selectedDeliveryOption.deliveryMethodId <= 0) {
  				getAppSharedData().getCurrentOrder().
  					setTotalOrderWithTaxes(originalTotalOrderWithTaxes);
			} else {
  				if (
  					(getAppSharedData().getSelectedStore().getAllowsScheduledDelivery() != null) &&
  					(Integer.parseInt(getAppSharedData().getSelectedStore().
  						getAllowsScheduledDelivery()) == 1)
  				) {
  					//Show Schedule Delivery date selector
  					//------------------------------------
  					showDialog(0);	
  				} else {
  					//Set selected delivery method & address
  					//--------------------------------------
		  			showNextScreen();
  				}
			}
		}
    }

	private void updateNextButtonLabel() {
		Button nextButton = (Button)findViewById(R.id.delivery_method_activity_next_buttom);
		nextButton.setText(String.format(
			getResources().getString(R.string.DeliveryMethodActivity_updateNextButtonLabel_nextButton_label),
			Utils.round(getAppSharedData().getCurrentOrder().getTotalOrderWithTaxes()))
		);
	}

    @Override
    public void finish() {
    	// Restores the pre-fee total on leaving, so a fee added while delivery was selected does
    	// not stay on the order when the user backs out.
    	getAppSharedData().getCurrentOrder().setTotalOrderWithTaxes(originalTotalOrderWithTaxes);
    	super.finish();
	};

	/**
	 * Called when the user confirms a date in the slider; it stores the date as the scheduled
	 * delivery date, then continues as a non-scheduled order would.
	 */
	private DateSlider.OnDateSetListener mDateTimeSetListener =
	new DateSlider.OnDateSetListener() {
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			getAppSharedData().getCurrentOrder().
				setScheduledDeliveryDate(selectedDate.getTime());
			showNextScreen();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog id is ignored and the slider starts at the current time; Android keeps the
		// dialog made here and reuses it for later showDialog calls with the same id.
		Calendar c = Calendar.getInstance();
		return new DateTimeSlider(this, mDateTimeSetListener, c);
	}

}
