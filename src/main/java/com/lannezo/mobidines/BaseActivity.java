/*
 * Base activity for the app's screens. It keeps one AppObject of shared data across configuration
 * changes by handing it out in onRetainNonConfigurationInstance and taking it back in onCreate. It
 * draws a custom title bar from the selected channel's images. Those images are read from the
 * channel's storage folder and held in static fields, one set per channel. It also supplies
 * callbacks that parse server XML replies: error replies and push messages through
 * PogoMessageParser, and app update offers that lead, through dialogs, to the main menu and the
 * download link. Dialogs and the wait screen are posted to the UI thread, so background callbacks
 * can call them.
 */
package com.lannezo.mobidines;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.ui.dialogs.AddChannelDialog;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.base.AppUpdateVo;
import com.lannezo.mobidines.components.vo.base.ErrorMessageVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.MediaFileVo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.vo.base.PushMessageVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import org.kxml2.io.KXmlParser;

public class BaseActivity extends Activity {

	/**
	 * Static cache of the five named channel images; all of them are cleared together when a
	 * different channel is asked for.
	 */
	private static Bitmap background = null;
	private static Bitmap titleBackground = null;
	private static Bitmap logo = null;
	private static Bitmap logoSmall = null;
	private static Bitmap restaurantMarker = null;
	/**
	 * Lower-cased code of the channel whose images are in the static cache, or null before the
	 * first lookup.
	 */
	private static String imagesChannel = null;
	/**
	 * Shared parser, created lazily by getMessageParser and used for error replies.
	 */
	private static PogoMessageParser messageParser = null;
	/**
	 * Shared app state, held statically so every subclass sees the same object; it is replaced by
	 * the retained instance after a configuration change.
	 */
	private static AppObject appSharedData = null;
	
	/**
	 * Creates the shared state on first use, so callers never get null.
	 */
	public static AppObject getAppSharedData() {
		if (appSharedData == null)
			appSharedData = new AppObject();
		
		return appSharedData;
	}
	
	/**
	 * Last parsed push message; the UI-thread runnable for channel updates reads it after
	 * pushMessageReceived returns.
	 */
	private PushMessageVo pushMessasge;
	
	private AppUpdateVo appUpdate;
	/**
	 * Value returned by appUpdateRequest: true when the update is mandatory or the user accepted
	 * it.
	 */
	private boolean updateAccepted = false;
	/**
	 * Static, so once an optional update prompt is closed, later optional offers are skipped in
	 * every activity for the rest of the process.
	 */
	private static boolean ignoreAppUpdates = false;
	/**
	 * Per-instance flag, so a SHOW_USER_MESSAGE push is shown at most once by each activity.
	 */
	private boolean userMessageShowed = false;
	
	/**
	 * The custom title feature is requested here because setTitle later installs the custom_title
	 * layout into it. The retained AppObject, if any, replaces the static shared state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setLocale(getBaseContext().getResources().getConfiguration());
		Object objSharedData = getLastNonConfigurationInstance();
		
		if (objSharedData != null)
		{
			if (objSharedData instanceof AppObject)
				appSharedData = (AppObject)getLastNonConfigurationInstance();
		}
	} 
	
	/**
	 * Same as onCreate, but lets a subclass drop the title bar; with FEATURE_NO_TITLE the custom
	 * title layout from setTitle has no feature to attach to.
	 */
	public void onCreate(Bundle savedInstanceState, boolean showTitle) {
		super.onCreate(savedInstanceState);
		
		if (showTitle)
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		else
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setLocale(getBaseContext().getResources().getConfiguration());
		Object objSharedData = getLastNonConfigurationInstance();
		
		if (objSharedData != null)
		{
			if (objSharedData instanceof AppObject)
				appSharedData = (AppObject)getLastNonConfigurationInstance();
		}
	}
	
	/**
	 * Reapplies the forced locale, because a configuration change would otherwise bring back the
	 * device locale.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		setLocale(newConfig);
	}
	
	/**
	 * Forces MainActivity.DEFAULT_CULTURE as both the resource locale and the JVM default; it does
	 * nothing when either the config or the culture is null.
	 */
	public void setLocale(Configuration config)
	{
		if ((config != null) && (MainActivity.DEFAULT_CULTURE != null))
		{
			Locale locale = new Locale(MainActivity.DEFAULT_CULTURE);
	        config.locale = locale;
	        Locale.setDefault(locale);
	        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * Installs the custom title layout before looking up its text view, then paints the channel
	 * background and icon.
	 */
	@Override
	public void setTitle(int titleResId) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		TextView titleText = (TextView)findViewById(R.id.windowtitle);
		titleText.setText(titleResId);
		
		setChannelDefaultIcon();
	}

	@Override
	public void setTitle(CharSequence title) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		TextView titleText = (TextView)findViewById(R.id.windowtitle);
		titleText.setText(title);
		
		setChannelDefaultIcon();
	}
	
	/**
	 * Runs only when a non-empty channel is selected. The channel's title_background image is
	 * used, or title_default when it is missing.
	 */
	private void setChannelDefaultIcon() {
		
		if ((getAppSharedData().getUserPreferences() != null) && (getAppSharedData().getUserPreferences().getSelectedChannel() != null) &&
			(getAppSharedData().getUserPreferences().getSelectedChannel().length() > 0)) {
			
			Bitmap titleBackground = getBitmapFromChannel("title_background.png");
			if (titleBackground == null)
				titleBackground = BitmapFactory.decodeResource(getResources(), R.drawable.title_default);
			
			RelativeLayout bkg = (RelativeLayout)findViewById(R.id.titleBackground);
			
			// Example: with a 480 px screen and a 100 px tile, x takes 0, 100, 200, 300 and 400.
			// That is five draws; the last is clipped at the bitmap edge, and the loop stops at
			// 500.
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			
			// Tile the title background horizontally across the screen width
			Bitmap newBmp = Bitmap.createBitmap (screenWidth, titleBackground.getHeight(), titleBackground.getConfig());
	        Canvas draw = new Canvas(newBmp);	        
	        for (int x = 0; x <= screenWidth; x += titleBackground.getWidth()) 
	            draw.drawBitmap(titleBackground, x, 0, null);
	        
	        @SuppressWarnings("deprecation")
			Drawable d = new BitmapDrawable(newBmp);
	        bkg.setBackgroundDrawable(d);
			
			ImageView icon = (ImageView)findViewById(R.id.DefaultTitle_Icon);
			
			// May set the blank drawable when the channel has no logo_small file.
			icon.setImageBitmap(getBitmapFromChannel("logo_small.png"));
		}
	}
	
	/**
	 * Dismisses any earlier dialog first, so only one wait screen is open and the field always
	 * refers to the visible one.
	 */
	public void showWaitScreen(){ 
		this.runOnUiThread(new Runnable() {  
			@SuppressWarnings("static-access")
			public void run() { 	
				if (progressDialog != null)
					progressDialog.dismiss();
				// Indeterminate and not cancelable, so the user cannot close it; closeWaitScreen
				// must be called.
				progressDialog = progressDialog.show(BaseActivity.this, "", getResources().getString(R.string.BaseActivity_showWaitScreen_ProgressDialog_title), true , false);
			}  
		});
    } 
	
	public void closeWaitScreen()
	{
		 this.runOnUiThread(new Runnable() {  
			 public void run() {
				 if (progressDialog != null)
					 progressDialog.dismiss();		        	
			 }  
		}); 
	}
	
	/**
	 * Written and dismissed only inside UI-thread runnables.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Posts to the UI thread, so network callbacks on other threads may call it; the single button
	 * just closes the alert.
	 */
	public void showAlert(final String msg){
	    this.runOnUiThread(new Runnable() {  
	        public void run() {
	        	AlertDialog alert = new AlertDialog.Builder(BaseActivity.this).create();
	        	alert.setButton(getResources().getString(R.string.BaseActivity_showAlert_alert_button_text), new DialogInterface.OnClickListener() { 
				    public void onClick(DialogInterface dialog, int which) {
				    	return; 
				} }); 
				
				alert.setMessage(msg);
				alert.show();		 
	        }  
	    }); 	    
	}
		

	/**
	 * Returns null when no user preferences or no selected channel exist. Otherwise it delegates
	 * with the selected channel code.
	 */
	public Bitmap getBitmapFromChannel(String bitmapName) {
		Bitmap resImage = null;
	
		if ((getAppSharedData().getUserPreferences() != null) && (getAppSharedData().getUserPreferences().getSelectedChannel() != null))
		{
			resImage = getBitmapFromChannel(getAppSharedData().getUserPreferences().getSelectedChannel(), bitmapName);
		}
		
		return resImage;	
	}
	
	/**
	 * Returns a cached image when one exists. Otherwise it reads <storage
	 * folder><channel>/<name>.bin, decodes it, and caches it under one of the five known names. A
	 * missing or unreadable file gives the blank drawable, which is not cached.
	 */
	public Bitmap getBitmapFromChannel(String channelCode, String bitmapName) {
		
		channelCode = channelCode.toLowerCase();
		// Example: "Logo_Small.PNG" becomes "logo_small.bin", the name images are stored under on
		// disk.
		bitmapName = bitmapName.toLowerCase().replaceAll(".png", ".bin").replaceAll(".jpg", ".bin");
		
		Bitmap contentImage;	
		
		// the images kept belong to one channel
		if (!channelCode.equals(imagesChannel)) {
			// Switching channels empties the whole cache, so images from two channels are never
			// mixed.
			background = titleBackground = logo = logoSmall = restaurantMarker = null;
			imagesChannel = channelCode;
		}
		
		if ((bitmapName.equalsIgnoreCase("background.bin")) && (background != null))
			contentImage = background;
		else if ((bitmapName.equalsIgnoreCase("title_background.bin")) && (titleBackground != null))
			contentImage = titleBackground;
		else if ((bitmapName.equalsIgnoreCase("logo.bin")) && (logo != null))
			contentImage = logo;
		else if ((bitmapName.equalsIgnoreCase("logo_small.bin")) && (logoSmall != null))
			contentImage = logoSmall;
		else if ((bitmapName.equalsIgnoreCase("restaurant_marker.bin")) && (restaurantMarker != null))
			contentImage = restaurantMarker;
		else	
		{		
			// Default result, returned when the file is missing or any read step throws.
			contentImage = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
			
			InputStream r_file;
			
			try {
				File lo_FileConn;
				lo_FileConn = new File(appSharedData.getUserPreferences().getChannelStorageFolder() + channelCode + "/" + bitmapName);
				
				if (lo_FileConn.exists())
					r_file = new FileInputStream(lo_FileConn);
				else 
					return contentImage;
				
			} catch (Exception e){
				return contentImage;
			}
			
			try {
				// Reads the file in 256-byte chunks into memory before decoding.
				byte[] data = new byte[256];
				
				int len;			
				ByteArrayOutputStream raw = new ByteArrayOutputStream();
			
				while (true)
				{
					len =r_file.read(data);
					
					if (-1 == len)
						break;
					
					raw.write(data, 0, len);
				}
				
				r_file.close();
				
				InputStream rawInput = new ByteArrayInputStream(raw.toByteArray());
				   
				contentImage = BitmapFactory.decodeStream(rawInput);
				
			} catch (Exception ex) {
				try { r_file.close(); } catch (Exception e) { }
				return contentImage;
				
			}
			
			// Only the five known names are cached; any other image is read from disk on every
			// call.
			if (bitmapName.equalsIgnoreCase("background.bin"))
				background = contentImage;
			
			if (bitmapName.equalsIgnoreCase("title_background.bin"))
				titleBackground = contentImage;
			
			if (bitmapName.equalsIgnoreCase("logo.bin"))
				logo = contentImage;
			
			if (bitmapName.equalsIgnoreCase("logo_small.bin"))
				logoSmall = contentImage;
			
			if (bitmapName.equalsIgnoreCase("restaurant_marker.bin"))
				restaurantMarker = contentImage;
		}
		
	    return contentImage;		
	}

	/**
	 * Lazily creates the single shared parser.
	 */
	public static PogoMessageParser getMessageParser() {	
		if (messageParser == null)
			messageParser = new PogoMessageParser();
	
		return messageParser;
	}
	
	/**
	 * Generic request failure: hides the wait screen and shows the exception's message.
	 */
	public void requestError(Exception ex, int callId, Object context) {
		closeWaitScreen();		
		showAlert(ex.getMessage());
	}
	
	/**
	 * Returns false after routing to pogoMessageRequestError when the ERROR status tag appears
	 * after the first character of the reply; otherwise it returns true and leaves the data to the
	 * caller.
	 */
	public boolean urlPostRequestCompleted(String data, int callId, Object context) {
		boolean result = true;
		
		if (data.indexOf("<MessageStatus>ERROR</MessageStatus>") > 0){
			pogoMessageRequestError(data, callId, context);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * The status must be parsed before the error message, because both reads advance the same pull
	 * parser. A failure while creating or reading that parser shows the exception text instead.
	 */
	public void pogoMessageRequestError(String data, int callId, Object context) {	
		closeWaitScreen();

		PogoMessageParser messageParser = getMessageParser(); 
		KXmlParser parser;
		
		try {
			parser = messageParser.createParser(data);
			messageParser.parseReturnMessageStatus(parser);
			
		} catch (Exception e){
			showAlert(e.getMessage());
			return;
		}
		
		ErrorMessageVo errMsg = messageParser.parseErrorMessage(parser);
		
		showAlert(errMsg.getErrorMessage());			
	}
	
	/**
	 * Uses its own parser and reads status, error and push sections in that order from one stream.
	 * A parse failure shows a generic alert, and no action is taken.
	 */
	public void pushMessageReceived(String data, int callId, Object context) {
		try {
        	PogoMessageParser xmlMessageParser = new PogoMessageParser(); 
			KXmlParser xmlParser = new KXmlParser();
			xmlParser.setInput(new InputStreamReader(new ByteArrayInputStream(data.getBytes())));
			xmlMessageParser.parseReturnMessageStatus(xmlParser);		
			xmlMessageParser.parseErrorMessage(xmlParser);
			pushMessasge = xmlMessageParser.parsePushMessage(xmlParser);
			
		} catch (Exception e){
			showAlert(getResources().getString(R.string.BaseActivity_pushMessageReceived_Exception_alert1));
			return;
		}
        
        // Types other than the two handled here are ignored.
        if (pushMessasge.getMessageType().equals("SHOW_USER_MESSAGE") && !userMessageShowed) {
        	showAlert(pushMessasge.getUserMessageText());
        	userMessageShowed = true;
        	
        } else if (pushMessasge.getMessageType().equals("UPDATE_MEDIA_CHANNEL")) {
        	runOnUiThread(new Runnable() {
    			public void run()
    			{
    				// Opens the channel download dialog unless the channel ignores updates and the
    				// message is optional, with mandatory equal to "0".
    				if ((!getAppSharedData().getSelectedChannel().isIgnoreChannelUpdates()) || (!pushMessasge.getMandatory().equals("0"))) {
    					AddChannelDialog downloadDlg = new AddChannelDialog(BaseActivity.this, getAppSharedData().getSelectedChannel().getChannelCode());					
    					downloadDlg.setOnDismissListener(new DialogInterface.OnDismissListener() { 
    						public void onDismiss(DialogInterface dialog){
    							AddChannelDialog dlg = (AddChannelDialog)dialog;
    							downloadFinished(dlg);		
    						}	});
    					// Cancelling the download closes this activity. Android also dismisses a
    					// cancelled dialog, so downloadFinished still runs and checks the dialog
    					// result.
    					downloadDlg.setOnCancelListener( new DialogInterface.OnCancelListener() { 
    						public void onCancel(DialogInterface dialog) {
    							finish();
    						}});
    					
    					downloadDlg.show();
    				}    					
    				
    			}});
        }
	}
	
	/**
	 * Parses an update offer, then shows a mandatory or optional prompt on the UI thread. If the
	 * runnable is queued rather than run at once, the value returned is the one set just before
	 * posting.
	 */
	public boolean appUpdateRequest(String data, int callId, Object context) {
		try {
        	PogoMessageParser xmlMessageParser = new PogoMessageParser(); 
			KXmlParser xmlParser = new KXmlParser();
			xmlParser.setInput(new InputStreamReader(new ByteArrayInputStream(data.getBytes())));
			
			xmlMessageParser.parseReturnMessageStatus(xmlParser);		
			xmlMessageParser.parseErrorMessage(xmlParser);
			appUpdate = xmlMessageParser.parseAppUpdateMessage(xmlParser);
			
		} catch (Exception e){
			showAlert(getResources().getString(R.string.BaseActivity_appUpdateRequest_Exception_alert1));
			return false;
		}
        
        // a mandatory update replaces the request's own answer; an optional one is asked about
        updateAccepted = appUpdate.getMandatory().equals("1");
        
        runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The mandatory dialog starts appUpdateAction on any dismissal, whichever way it
				// is closed.
				if (appUpdate.getMandatory().equals("1")) {
					AlertDialog alert = new AlertDialog.Builder(BaseActivity.this).create();
					alert.setTitle(getResources().getString(R.string.BaseActivity_appUpdateRequest_alert1_title));
					alert.setButton(getResources().getString(R.string.BaseActivity_appUpdateRequest_alert1_button_text), new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							return;				
						}
					});
					alert.setMessage(getResources().getString(R.string.BaseActivity_appUpdateRequest_alert1_message));
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {					
						@Override
						public void onDismiss(DialogInterface arg0) {
							appUpdateAction();						
						}
					});
							
					alert.show();
					updateAccepted = true;
					
				} else if (!ignoreAppUpdates){
					// The optional prompt offers accept (button1) or decline (button2); accepting
					// marks the update accepted and starts the action.
					AlertDialog alert = new AlertDialog.Builder(BaseActivity.this).create();	
					alert.setTitle(getResources().getString(R.string.BaseActivity_appUpdateRequest_alert2_title));
					alert.setMessage(getResources().getString(R.string.BaseActivity_appUpdateRequest_alert2_message));
					alert.setButton(getResources().getString(R.string.BaseActivity_appUpdateRequest_alert2_button1_text), new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							updateAccepted = true;
							appUpdateAction();
						}
					});
					alert.setButton2(getResources().getString(R.string.BaseActivity_appUpdateRequest_alert2_button2_text), new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							ignoreAppUpdates = true;
						}
					});
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {						
						@Override
						public void onDismiss(DialogInterface arg0) {
							// Any dismissal, including the one after accepting, sets the static
							// ignore flag, so the optional prompt appears once per process.
							ignoreAppUpdates = true;						
						}
					});
					alert.show();
					
				} else
					updateAccepted = false;
			}
		});
        
		// Reports whether the update is mandatory or accepted, not whether the download has
		// started.
		return updateAccepted;
	}

	/**
	 * With a description, the download starts when its alert is dismissed; without one, it starts
	 * immediately. Either way MainMenuActivity is brought forward with CLEAR_TOP, then the
	 * download URL is opened with ACTION_VIEW.
	 */
	private void appUpdateAction() {
		if ((appUpdate.getDescription() != null) && (!appUpdate.getDescription().equals(""))){
			AlertDialog alert = new AlertDialog.Builder(BaseActivity.this).create();					
			alert.setTitle(getResources().getString(R.string.BaseActivity_appUpdateAction_alert1_title));
			alert.setButton(getResources().getString(R.string.BaseActivity_appUpdateAction_alert1_button_text), new DialogInterface.OnClickListener() { 
			    public void onClick(DialogInterface dialog, int which) {
			    	return; 
			}}); 
			alert.setMessage(appUpdate.getDescription());
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface arg0) {
					Intent mainMenuIntent = new Intent(BaseActivity.this, MainMenuActivity.class);
		            mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(mainMenuIntent);
		            					
					
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(appUpdate.getDownloadUrl()));
					startActivity(i);
				}
			});
			alert.show();
		} else {
			Intent mainMenuIntent = new Intent(BaseActivity.this, MainMenuActivity.class);
            mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainMenuIntent);
						
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(appUpdate.getDownloadUrl()));
			startActivity(i);
		}
		
	}

	/**
	 * Empty handler; subclasses override it to receive images.
	 */
	public void getImageRequestCompleted(Bitmap img, int callId, Object context)
	{
		
	}
		
	/**
	 * Treats a timeout like an error: hides the wait screen and shows a fixed message.
	 */
	public void requestTimeOut(int callId)
	{
		closeWaitScreen();
		showAlert(getResources().getString(R.string.BaseActivity_requestTimeOut_alert1));
	}
		
	/**
	 * Empty download callbacks; subclasses override the ones they need.
	 */
	public void downloadFileCompleted(ByteArrayOutputStream dataStream, MediaFileVo downloadedFileInfo) {

	}
	
	public void downloadFileError(Exception error, MediaFileVo downloadedFileInfo) {

	}

	/**
	 * On success, stores every part the dialog downloaded in the shared state and clears the menu
	 * override flag. It then saves the new channel code as the user's selected channel. Results
	 * other than success or failure change nothing.
	 */
	private void downloadFinished(AddChannelDialog dlg) {

		if (dlg.getDialogResult() == AddChannelDialog.DOWNLOAD_FINISHED) {
			MediaChannelVo mediaChannel = dlg.getDonwloadedChannelInfo();	
			getAppSharedData().setSelectedChannel(mediaChannel);
			
			ArrayList<PaymentMethod> paymentMethods = dlg.getDownloadedPaymentMethods();
			getAppSharedData().setPaymentMethods(paymentMethods);
			
			TreeMap<Integer, CategoryVo> categories = dlg.getDonwloadedChannelCategories();
			getAppSharedData().setChannelCategories(categories);
			
			MenuCustomizationVo menuCust =  dlg.getDownloadedMenuCustomization();
			getAppSharedData().setMenuCustomization(menuCust);
						
			TreeMap<Integer, MenuItemVo> menuItems = dlg.getMenuItems();
			getAppSharedData().setMenuItems(menuItems);
			getAppSharedData().setDefaultChannelMenuOverrided(false);
							
			// Saving the code keeps the selected channel after the app restarts.
			getAppSharedData().getUserPreferences().setSelectedChannel(mediaChannel.getChannelCode());
			DBManager.getInstance().saveUserPreferences(getAppSharedData().getUserPreferences());
			
		} else if (dlg.getDialogResult() == AddChannelDialog.DOWNLOAD_FAIL) {
			
			showAlert(getResources().getString(R.string.BaseActivity_downloadFinished_Error_alert1));
		}
	}
	
	/**
	 * Hands the shared state to the next instance, which onCreate picks up through
	 * getLastNonConfigurationInstance.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() { 
		return appSharedData;
	}
}
