/*
 * Runs the splash startup: it checks the storage folder, loads or creates the user preferences,
 * then checks folder permissions and starts GPS. It then steps through terms acceptance (an
 * activity result), activation and channel loading, in that order. Channel loading either reads
 * the selected channel's menu data from the local database into shared data, or shows a download
 * dialog when no usable channel is stored. A background LoadAnimation thread polls two flags
 * shared with the UI thread. Once a channel is ready and no user step is pending, it posts to a
 * handler that opens MainActivityNew and closes this screen.
 */
package com.lannezo.mobidines;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.net.GPSManager;
import com.lannezo.mobidines.components.ui.dialogs.AddChannelDialog;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.vo.base.UserPreferencesVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.util.ArrayList;
import java.util.TreeMap;

public class MainActivity extends BaseActivity  {

	
	//-------------DEFINE HERE ALL OVERRIDE FLAGS--------------------
	
	//states if this apk is for fonefood
	public static final boolean isFoneFoodBuild = false;
	
	public static final boolean HIDE_TAXES = false;
	
	public static final boolean DISABLE_ORDER = false;
	
	//-------------------DEFAULT USER PREFERENCES--------------------
	
	public static String DEFAULT_USER_NAME="default_droid_account";
	
	/**
	 * Written into the preferences by doActivation, together with the default name and email, in
	 * place of user-entered details.
	 */
	public static String DEFAULT_USER_PHONE="8888888888";
	
	public static String DEFAULT_USER_EMAIL="droid_default@vendor.example";
	
	public static String DEFAULT_CULTURE="en-US";
	
	public static String DEFAULT_UICULTURE="en-US";

	//--------------------MAIN ACTIVITIES VARS-----------------------
	
	private static MainActivity mainActivity=null;
	
	/**
	 * True while the add-channel dialog is showing; LoadAnimation will not hand off while it is
	 * set, so downloadFinished must send the hand-off message itself.
	 */
	private boolean noChannelsOnDevice = false;
	
	/**
	 * True during the terms and activation steps; while set, LoadAnimation keeps looping instead
	 * of opening the main menu.
	 */
	private boolean userInteractionRequired = false;
	
	/**
	 * Started at the end of keepLoading and stopped in onDestroy and on a successful download.
	 */
	private LoadAnimation animation = new LoadAnimation();
	
	/**
	 * Built with the no-argument Handler constructor during field initialisation, so it is bound
	 * to the UI thread's Looper. This lets the background thread post a message and still start
	 * the next activity on the UI thread. Every message, whatever its content, triggers the same
	 * switch.
	 */
	private Handler mainMenuHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {

			Intent intent = new Intent(MainActivity.this,MainActivityNew.class);
			MainActivity.this.startActivity(intent);
			MainActivity.this.finish();
			
		}
		
	};
	
	
	
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState,false);	

		// Kept in a static so getInstance can return the running splash screen.
		mainActivity=this;
		
		
		setContentView(R.layout.splash_layout);

		// Without the storage folder nothing can be loaded, so the user only gets an alert whose
		// button closes the activity.
		if (!DBManager.getInstance().checkStorageFolder(DBManager.pogoDinesFolder)) {
			
			AlertDialog alert = new AlertDialog.Builder(this).create();
	 		alert.setButton(this.getResources().getString(R.string.MainActivity_onCreate_alert1_button1), new DialogInterface.OnClickListener() {
	 		      public void onClick(DialogInterface dialog, int which) {
	 		    	 MainActivity.this.finish();
	 		    	 											  		    			
  				 }
	 		       });	 			 	      
	 		 
	 	      alert.setMessage(this.getResources().getString(R.string.MainActivity_onCreate_alert2_message)+DBManager.pogoDinesFolder);   	      
	 	      alert.show();			
			
		} else {
			
			UserPreferencesVo preferences = DBManager.getInstance().getUserPreferences();
			// A missing stored record, such as on a first run, is replaced by default preferences.
			if (preferences==null) {
				preferences = new UserPreferencesVo();
			}
			getAppSharedData().setUserPreferences(preferences);

			String preferredStorageFolderPath = getAppSharedData().getUserPreferences().getChannelStorageFolder();
			
			// A null or empty folder falls back to the database's choice, which is set only in
			// memory; it is persisted the next time the preferences are saved.
			if (preferredStorageFolderPath==null || preferredStorageFolderPath.equals("")) {

				preferredStorageFolderPath = DBManager.getInstance().getPrefferedChannelStorageFolder();

				getAppSharedData().getUserPreferences().setChannelStorageFolder(preferredStorageFolderPath);
				
			}
			
			if (!DBManager.getInstance().checkFolderPermissions(preferredStorageFolderPath)) {
				
				AlertDialog alert = new AlertDialog.Builder(this).create();
		 		alert.setButton(this.getResources().getString(R.string.MainActivity_onCreate_alert2_button1), new DialogInterface.OnClickListener() {
		 		      public void onClick(DialogInterface dialog, int which) {
		 		    	 MainActivity.this.finish();
		 		    	 											  		    			
	 				 }
		 		       });	 			 	      
		 		 
		 	      alert.setMessage(this.getResources().getString(R.string.MainActivity_onCreate_alert3_message)+preferredStorageFolderPath);   	      
		 	      alert.show();
				
				
			} else {

				// Listening starts only when initialisation succeeds; onDestroy stops it
				// unconditionally.
				if(GPSManager.getInstance().initialize(this))
					GPSManager.getInstance().startListeningForUpdates();
				
				
				
				// Terms come first, then activation, then loading; each later step is reached
				// again from onActivityResult or doActivation.
				if (!getAppSharedData().getUserPreferences().isAcceptedTerms()) {					
					userInteractionRequired = true;																	
					Intent myIntent = new Intent(this, TermsConditionsActivity.class);    
					// The layout id doubles as the request code, and onActivityResult matches on
					// it.
					startActivityForResult(myIntent,R.layout.terms_and_conditions_activity); 										
				} else if (!getAppSharedData().getUserPreferences().isActivated()) {
					doActivation();					
				} else {
					keepLoading();
				}
			
			}	
			
		}		

	}
		
	protected void onDestroy() {

		// Signals the loader thread to leave its loop so it cannot post to the handler after the
		// activity is gone.
		animation.exit();
		GPSManager.getInstance().stopListeningForUpdates();
		super.onDestroy();
		
	}
	
	/**
	 * Activates the account with the default identity instead of asking the user. It posts the
	 * activation message asynchronously without waiting for a reply, because
	 * urlPostRequestCompleted ignores the response. It then saves the preferences and continues
	 * loading immediately.
	 */
	private void doActivation() {
		
		userInteractionRequired = true;
		
		getAppSharedData().getUserPreferences().setActivated(true);
		getAppSharedData().getUserPreferences().setName(DEFAULT_USER_NAME);
		getAppSharedData().getUserPreferences().setPhoneNumber(DEFAULT_USER_PHONE);
		getAppSharedData().getUserPreferences().setEmailAddress(DEFAULT_USER_EMAIL);
		
		PogoMessageParser messageParser = getMessageParser();	
		// The user fields are XML-encoded before being placed in the message body, so characters
		// such as & or < cannot break the envelope.
		String sendMessage = "<tns:PogoMessage xmlns:tns=\"http://schemas.vendor.example/ComMessageSchema\" >"+messageParser.buildHeaderMessage("activateUser", getAppSharedData().getUserName(), getAppSharedData().getPassword(), "", "")+"<MessageBody>"+messageParser.buildActivationMessage(Utils.encodeXmlString(getAppSharedData().getUserPreferences().getName()), Utils.encodeXmlString(getAppSharedData().getUserPreferences().getPhoneNumber()),Utils.encodeXmlString(getAppSharedData().getUserPreferences().getEmailAddress()), "", "", "")+"</MessageBody></tns:PogoMessage>";					 		
		ComManager.getInstance().doAsyncPostURL(sendMessage, this, 1050, null, true, false);
		
		//store the activated user preferences
		DBManager.getInstance().saveUserPreferences(getAppSharedData().getUserPreferences());
		
		// Cleared before keepLoading so the loader thread may hand off once a channel is present.
		userInteractionRequired = false;
		
		keepLoading();
		
	}

	private void keepLoading() {
		
		String channelCode = getAppSharedData().getUserPreferences().getSelectedChannel();
		
		// An empty selected-channel code means no channel has ever been chosen, so one must be
		// downloaded first.
		if (channelCode.trim().equals("")) {
			
			noChannelsOnDevice = true;
			
			AddChannelDialog downloadDlg = new AddChannelDialog(this,ComManager.defaultChannel);		
			// The dismiss listener routes every close of the dialog through downloadFinished,
			// which decides between continuing and exiting.
			downloadDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
	
				public void onDismiss(DialogInterface dialog) {
		
					AddChannelDialog dlg = (AddChannelDialog)dialog;
					
					downloadFinished(dlg);
					
				}
				
			});
			// Cancelling the download leaves the app, since there is no menu to show.
			downloadDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
					MainActivity.this.finish();
					
				}
			});
			
			downloadDlg.show();
			
		} else {

			MediaChannelVo channel = DBManager.getInstance().getChannel(channelCode);
			
			// The preferences name a channel that is not in the database, so it is treated like
			// having none.
			if (channel ==null) {
				
				noChannelsOnDevice = true;
				
				AddChannelDialog downloadDlg = new AddChannelDialog(this,ComManager.defaultChannel);
				downloadDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){

					public void onDismiss(DialogInterface dialog) {
			
						AddChannelDialog dlg = (AddChannelDialog)dialog;
						
						downloadFinished(dlg);
						
					}
					
				});
			
				downloadDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						
						MainActivity.this.finish();						
						
					}
				});
				
				downloadDlg.show();
				
				
			} else {
				
				//select this channel
				getAppSharedData().setSelectedChannel(channel);
				
				// Passed empty and filled by getCategories as a second output, next to the
				// categories it returns.
				TreeMap<Integer,MenuItemVo> items = new TreeMap<Integer,MenuItemVo>();
				TreeMap<Integer,CategoryVo> categories = DBManager.getInstance().getCategories(channel.getChannelCode(), items);
				MenuCustomizationVo menuCust = DBManager.getInstance().getMenuCustomization(channel.getChannelCode());
				
				ArrayList<PaymentMethod> paymentMethods = DBManager.getInstance().getChannelPaymentOptions(channel.getChannelCode());				
				
				getAppSharedData().setChannelCategories(categories);
				getAppSharedData().setMenuCustomization(menuCust);
				getAppSharedData().setMenuItems(items);
				getAppSharedData().setPaymentMethods(paymentMethods);				
				getAppSharedData().setDefaultChannelMenuOverrided(false);
				
				noChannelsOnDevice = false;
								
				

			}
				
		}

		// Started in every branch. With noChannelsOnDevice set, the thread only spins until
		// downloadFinished stops it.
		animation.start();
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == R.layout.terms_and_conditions_activity) {		
			
			// Acceptance is saved before continuing; any other result, such as back or cancel,
			// closes the app.
			if (resultCode==RESULT_OK) {
				
				getAppSharedData().getUserPreferences().setAcceptedTerms(true);
				
				DBManager.getInstance().saveUserPreferences(getAppSharedData().getUserPreferences());
				
				if (!getAppSharedData().getUserPreferences().isActivated()) {
					doActivation();
				} else {
					
					// Already activated, so the pending-interaction flag set in onCreate is
					// cleared here before loading.
					userInteractionRequired = false;
					
					keepLoading();
					
				}			
				
			} else {				
				this.finish();				
			}
			
		} 
 
		
	}		
	
	/**
	 * Returns the most recently created instance, or null before the first onCreate.
	 */
	public static final MainActivity getInstance() {		
		return mainActivity;		
	}
	
	private void downloadFinished(AddChannelDialog dlg) {
		
		//downloaded job successfully terminated.
		//store channel info
		if (dlg.getDialogResult()==AddChannelDialog.DOWNLOAD_FINISHED) {
			
			MediaChannelVo channel = dlg.getDonwloadedChannelInfo();						
			getAppSharedData().setSelectedChannel(channel);
			
			
			ArrayList<PaymentMethod> paymentMethods = dlg.getDownloadedPaymentMethods();	
			getAppSharedData().setPaymentMethods(paymentMethods);
			
			TreeMap<Integer,CategoryVo> categories = dlg.getDonwloadedChannelCategories();
			getAppSharedData().setChannelCategories(categories);
			
			MenuCustomizationVo menuCust = dlg.getDownloadedMenuCustomization();
			getAppSharedData().setMenuCustomization(menuCust);
			
			TreeMap<Integer,MenuItemVo> menuItems = dlg.getMenuItems();
			getAppSharedData().setMenuItems(menuItems);

			getAppSharedData().setDefaultChannelMenuOverrided(false);
			
			// Persisting the channel code lets the next launch take the database path in
			// keepLoading instead of downloading again.
			getAppSharedData().getUserPreferences().setSelectedChannel(channel.getChannelCode());
			
			DBManager.getInstance().saveUserPreferences(getAppSharedData().getUserPreferences());
			
			// The loader thread never hands off while noChannelsOnDevice is set, so it is stopped
			// and the message is sent directly.
			animation.exit();
			mainMenuHandler.sendEmptyMessage(0);
						
			
		} else if (dlg.getDialogResult()==AddChannelDialog.DOWNLOAD_FAIL) {
			
			AlertDialog alert = new AlertDialog.Builder(this).create();
	 		alert.setButton(this.getResources().getString(R.string.MainActivity_downloadFinished_alert1_button1), new DialogInterface.OnClickListener() {
	 		      // The button has no action of its own; pressing it dismisses the alert, and the
	 		      // dismiss listener below closes the activity.
	 		      public void onClick(DialogInterface dialog, int which) {
	 		    	 
	 		    	 
	 		    											  		    			
   				 }
	 		       });	 			 	      
	 		 
	 	      alert.setMessage(this.getResources().getString(R.string.MainActivity_downloadFinished_alert1_message));
	 	      alert.show();
	 	      alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
										
					MainActivity.this.finish();
					
				}
			});
	 	      
	 	      
		} else {
		
			this.finish();	 	  
			
		}
			
	}
	
	/**
	 * Ticks about every 100 ms and cycles a step counter. Once that counter reaches 5 with a
	 * loaded channel and no pending user step, it hands off to the main menu.
	 */
	protected class LoadAnimation extends Thread {
		
		/**
		 * Volatile because exit() is called from the UI thread while run() reads the flag on this
		 * thread.
		 */
		public volatile boolean exit = false;
		
		private int steps = 0;
		
		public void exit() {
		
			exit=true;
			
		}
		
		@Override
		public void run() {
			
			while (!exit) {
				
				try {
									
					
					steps++;
					// The counter runs 1, 2, …, 10, then 11 resets to 0. So steps >= 5 holds on
					// six of every eleven ticks, and a hand-off after interaction ends can wait up
					// to about half a second.
					if (steps>10) {						
						
						steps=0;
						
					}
					
				} catch (Exception ex) {										
					
					steps++;
					
				}
				
				try {
					
					sleep(100);
					
				} catch (Exception ex2) {
					
				}
				
				if (!noChannelsOnDevice) {

					if (steps>=5) {
						
						if (!userInteractionRequired) {							
							// Setting exit before posting ensures only one hand-off message is
							// sent.
							exit = true;
							mainMenuHandler.sendEmptyMessage(0);
						}
						
					}
					
				}
				
			}
									
		}
		
	}

	@Override
	public boolean urlPostRequestCompleted(String data, int callId,
			Object context) {

		// The activation reply is not inspected; startup continues whatever the server answers.
		return true;
		
	}

	@Override
	public void requestTimeOut(int callId) {
		
	}

	@Override
	public void pogoMessageRequestError(String data, int callId, Object context) {
		
	}

	@Override
	public void requestError(Exception ex, int callId, Object context) {
		
	}

	@Override
	public void getImageRequestCompleted(Bitmap img, int callId, Object context) {
		
	}

	@Override
	public void pushMessageReceived(String data, int callId, Object context) {
		
	}
	
}
