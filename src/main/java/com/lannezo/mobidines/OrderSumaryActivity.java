/*
 * Shows a summary of the current order held in the shared app data, including the total with
 * taxes, the payment and delivery methods, the scheduled delivery time and the customer's contact
 * details, and sends the order when the button is pressed. submitOrder builds the order XML with
 * the message parser and wraps it in an envelope whose header carries the selected channel's
 * credentials. It then posts the envelope asynchronously through ComManager, and
 * urlPostRequestCompleted handles the reply string. An error reply is shown as an alert. A success
 * reply becomes a confirmation dialog whose button clears the order and returns to the main menu.
 */
package com.lannezo.mobidines;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.vo.OrderResponseVo;
import com.lannezo.mobidines.components.vo.base.ErrorMessageVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.text.SimpleDateFormat;

import org.kxml2.io.KXmlParser;

public class OrderSumaryActivity extends BaseActivity {
	/**
	 * Holds the order body last built by submitOrder. It stays empty until the first submit.
	 */
	private String xmlOrder = "";
	/**
	 * Confirmation text chosen in urlPostRequestCompleted. It is a field so the Runnable posted to
	 * the UI thread can read it.
	 */
	private String orderMsg = "";
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState,true);
       setContentView(R.layout.order_sumary_activity);
       setTitle(getResources().getString(R.string.OrderSumaryActivity_onCreate_title));
       
       
       ViewGroup layout = (ViewGroup)findViewById(R.id.order_sumary_activity_main_layout);
   		Bitmap backgroundImage = getBitmapFromChannel("background.png");
   		BitmapDrawable bd = new BitmapDrawable(backgroundImage);
   		layout.setBackgroundDrawable(bd); 
       
       
       TextView orderTotal = (TextView)findViewById(R.id.order_sumary_activity_order_total);
       // The total is rounded by Utils.round before it is formatted into the resource string.
       orderTotal.setText(String.format(getResources().getString(R.string.OrderSumaryActivity_onCreate_TextViewOrderTotal_text), Utils.round(getAppSharedData().getCurrentOrder().getTotalOrderWithTaxes())));
       
       TextView paymentMethod = (TextView)findViewById(R.id.order_sumary_activity_payment_method);

       // When no payment method is set, a second string with no placeholder is shown instead.
       if (getAppSharedData().getCurrentOrder().getPaymentMethod() != null) {
    	   paymentMethod.setText(String.format(getResources().getString(R.string.OrderSumaryActivity_onCreate_TextViewPaymentMethod_text1), getAppSharedData().getCurrentOrder().getPaymentMethod().getDescription()));
      }else {
    	   paymentMethod.setText(getResources().getString(R.string.OrderSumaryActivity_onCreate_TextViewPaymentMethod_text2));
       }
       
       
       TextView deliveryMethod = (TextView)findViewById(R.id.order_sumary_activity_delivery_method);
       
       if (getAppSharedData().getCurrentOrder().getDeliveryMethod() != null) {
    	   // The delivery method is stored as a string, so a non-numeric value throws here and
    	   // onCreate fails. Id 1 and id 2 each pick a string. Any other id leaves strDelivery
    	   // null, so the view shows no text.
    	   int deliveryMethodId = Integer.parseInt(getAppSharedData().getCurrentOrder().getDeliveryMethod());
    	   String strDelivery = null;
    	   if (deliveryMethodId == 1) {
    		   strDelivery = getResources().getString(R.string.OrderSumaryActivity_onCreate_TextViewDeliveryMethod_text1);
    	   }else if(deliveryMethodId == 2) {
    		   strDelivery = getResources().getString(R.string.OrderSumaryActivity_onCreate_TextViewDeliveryMethod_text2);
    	   }
    	   deliveryMethod.setText(strDelivery);
       }else {
    	   // GONE removes the line from the layout, so no empty gap is left.
    	   deliveryMethod.setVisibility(View.GONE);
       }    
       
       
       TextView scheduledDeliveryDate = (TextView)findViewById(R.id.order_sumary_activity_scheduled_delivery_date);
       
       
       if (getAppSharedData().getCurrentOrder().getScheduledDeliveryDate() != null) {
	       // The date and the time are printed from the same Date with two patterns. HH is a
	       // 24-hour clock, so 9:05 in the evening prints as 21:05.
	       SimpleDateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy");
	       SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");  
	       
    	   scheduledDeliveryDate.setText(getResources().getString(R.string.order_sumary_ativity_scheduled_delivery_text) +  ": " + dtFormat.format(getAppSharedData().getCurrentOrder().getScheduledDeliveryDate()) + " as " + timeFormat.format(getAppSharedData().getCurrentOrder().getScheduledDeliveryDate()));
       }else {
    	   scheduledDeliveryDate.setVisibility(View.GONE);
       }
       
       
       TextView customerName = (TextView)findViewById(R.id.order_sumary_activity_customer_name);
       // Name, phone and email come from the user preferences, not from the order.
       customerName.setText(String.format(getResources().getString(R.string.OrderSumaryActivity_onCreate_TextViewCustomerName_text), getAppSharedData().getUserPreferences().getName()));
       
       TextView customerPhone = (TextView)findViewById(R.id.order_sumary_activity_customer_phone);
       customerPhone.setText(String.format(getResources().getString(R.string.OrderSumaryActivity_onCreate_TextViewCustomerPhone_text), getAppSharedData().getUserPreferences().getPhoneNumber()));
       
       TextView customerEmail = (TextView)findViewById(R.id.order_sumary_activity_customer_email);
       customerEmail.setText(String.format(getResources().getString(R.string.OrderSumaryActivity_onCreate_TextViewCustomerEmail_text), getAppSharedData().getUserPreferences().getEmailAddress()));
       
       Button submitOrderButton = (Button)findViewById(R.id.order_sumary_ativity_submitorder_buttom);
       submitOrderButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   OrderSumaryActivity.this.submitOrder();
           }
        });
    }
    
    /**
     * The wait screen stays up on success and is closed in urlPostRequestCompleted. Any exception
     * while building or starting the post closes it here and shows the exception message.
     */
    private void submitOrder() {
    	showWaitScreen();
    	
    	try {
    		PogoMessageParser messageParser = getMessageParser();
    	   	// Combines user name, phone, current order, selected store and menu customization into
    	   	// the order XML, which is kept in xmlOrder.
    	   	xmlOrder = messageParser.buildSendOrderMessage(this.getAppSharedData().getUserPreferences().getName(),
    	   												   this.getAppSharedData().getUserPreferences().getPhoneNumber(),
    			   										   this.getAppSharedData().getCurrentOrder(),
    			   										   this.getAppSharedData().getSelectedStore(),
    			   										   this.getAppSharedData().getMenuCustomization().getCustomization());
    		// The envelope is plain string concatenation of root element, header and body. The
    		// header and the order body must therefore already be well-formed XML fragments.
    		String sendMessage =  "<tns:PogoMessage xmlns:tns=\"http://www.vendor.example/ComMessageSchema\" >"
	       						  + messageParser.buildHeaderMessage("menuOrder", 
	       								                             getAppSharedData().getSelectedChannel().getChannelUserName(), 
	       								                             getAppSharedData().getSelectedChannel().getChannelPassword(), 
	       								                             getAppSharedData().getSelectedChannel().getChannelCode(), 
	       								                             getAppSharedData().getSelectedChannel().getChannelVersion())	
	       						  + "<MessageBody>"	       						  
	       						  + xmlOrder
	       						  + "</MessageBody>"
	       						  + "</tns:PogoMessage>";
    		// Call id 0 and a null context are passed. urlPostRequestCompleted reads neither.
    		ComManager.getInstance().doAsyncPostURL(sendMessage, this, 0,null, false, true);
    	

    	}catch(Exception ex) {
    		closeWaitScreen();
    		showAlert(String.format(getResources().getString(R.string.OrderSumaryActivity_submitOrder_alert1), ex.getMessage()));
    	}
    }
    
    /**
     * Push messages are ignored on this screen.
     */
    @Override
    public void pushMessageReceived(String pushEventMessageXML, int callId, Object context) {

    }


    @Override
    public boolean urlPostRequestCompleted(String response , int callId, Object context) {
    	boolean result = false;
       closeWaitScreen();    	
	   // An error reply is recognised only by this literal status text after the first character.
	   // Any other reply takes the success path, even one with no status element.
	   if (response.indexOf("<MessageStatus>ERROR</MessageStatus>") > 0){
		  PogoMessageParser messageParser = getMessageParser();
		  
		  KXmlParser parser;
		  try {
			 parser = messageParser.createParser(response);
			 // The same parser is handed on in sequence, so the status must be read before
			 // parseErrorMessage continues from it.
			 messageParser.parseReturnMessageStatus(parser);
		  }catch(Exception ex) {
			  showAlert(getResources().getString(R.string.OrderSumaryActivity_urlPostRequestCompleted_alert1));
			  return result;
		  }
		  // This parse is outside the try, and the server's own error text is what the user sees.
		  ErrorMessageVo errMsg = messageParser.parseErrorMessage(parser);
		  showAlert(errMsg.getErrorMessage());
	   }else {
		  PogoMessageParser messageParser = getMessageParser();
		  OrderResponseVo orderResp;
		  KXmlParser parser;
		  try {
			 parser = messageParser.createParser(response);
			 messageParser.parseReturnMessageStatus(parser);
		     // The order number is read after the status, from the same parser position.
		     orderResp = messageParser.parseOrderNumber(parser);
		  }catch(Exception ex) {
			  showAlert(getResources().getString(R.string.OrderSumaryActivity_urlPostRequestCompleted_alert2));
			  return result;
		  }
		  
		  // A non-blank custom confirmation message wins and is formatted with the order id.
		  // Otherwise the text depends on delivery method and expected wait.
		  if (orderResp.getCustomConfirmationMessage() != null && orderResp.getCustomConfirmationMessage().trim().length() > 0) {
			  orderMsg = String.format(getResources().getString(R.string.OrderSumaryActivity_urlPostRequestCompleted_orderMessage1), orderResp.getOrderId(), orderResp.getCustomConfirmationMessage());
		  }else {
			   // Delivery id 2 uses messages 2 and 3, and every other id uses 4 and 5. For
			   // example, id 2 with a 25-minute wait formats message 2 with 25 and then the order
			   // id. A wait of 0 formats message 3 with the order id only.
			   if (Integer.parseInt(this.getAppSharedData().getCurrentOrder().getDeliveryMethod()) == 2) {
				   if (orderResp.getExpectedWaitInMinutes() > 0) {
					   orderMsg = String.format(getResources().getString(R.string.OrderSumaryActivity_urlPostRequestCompleted_orderMessage2), orderResp.getExpectedWaitInMinutes(), orderResp.getOrderId());
				   }else {
					   orderMsg = String.format(getResources().getString(R.string.OrderSumaryActivity_urlPostRequestCompleted_orderMessage3), orderResp.getOrderId());					   
				   }
			   }else {
				   if (orderResp.getExpectedWaitInMinutes() > 0) {
					   orderMsg = String.format(getResources().getString(R.string.OrderSumaryActivity_urlPostRequestCompleted_orderMessage4), orderResp.getExpectedWaitInMinutes(), orderResp.getOrderId());
				   }else {
					   orderMsg = String.format(getResources().getString(R.string.OrderSumaryActivity_urlPostRequestCompleted_orderMessage5), orderResp.getOrderId());					   
				   }				   
			   }
		  }
			// runOnUiThread runs the block at once on the UI thread and posts it otherwise, so the
			// dialog is built on the UI thread whichever thread delivers the reply.
			this.runOnUiThread(new Runnable() 
		    {
		         public void run() 
		         {
		      	   AlertDialog alert = new AlertDialog.Builder(OrderSumaryActivity.this).create();
		      	   alert.setButton( getResources().getString(R.string.OrderSumaryActivity_urlPostRequestCompleted_alert1_button1), new DialogInterface.OnClickListener() {
		      	      public void onClick(DialogInterface dialog, int which) {
		      	    	 // The order is cleared before navigating. FLAG_ACTIVITY_CLEAR_TOP
		      	    	 // finishes the activities above an existing MainMenuActivity in the task.
		      	    	 CategoriesActivity.cleanOrder();
		      	    	 Intent mainMenuIntent = new Intent(OrderSumaryActivity.this, MainMenuActivity.class);
		      	    	 mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      	    	 startActivity(mainMenuIntent);

		      	      }
		      	   }); 
		      	   alert.setMessage(orderMsg);
		      	   alert.show();
		         }
		    });	    
		    // This is set as soon as the dialog is queued, possibly before it is shown.
		    result = true;
	   }  
    	
       return result;
    }	  
}
