package com.lannezo.mobidines.components.ui.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.lannezo.mobidines.BaseActivity;
import com.lannezo.mobidines.MainActivity;
import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.net.DownloadManager;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.base.ErrorMessageVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.MediaFileVo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

/**
 * Progress dialog displayed while a channel is downloaded and stored
 * 
 */
public class AddChannelDialog extends ProgressDialog {

	/**
	 * Constant used as dialog result
	 */
	public final static int DOWNLOAD_FINISHED = 1;
	
	/**
	 * Constant used as dialog result
	 */
	public final static int DOWNLOAD_FAIL = 2;
	
	/**
	 * used as dialog result
	 */
	public final static int DOWNLOAD_CANCELLED = 3;
	
	
	/**
	 * Empty until the constructor sets it; cancel() deletes a stored channel only when this code
	 * is non-null and non-empty.
	 */
	private String channelCode = "";
	private BaseActivity mainScreen;
	private boolean isInDownloadMode = false;
	
	/**
	 * These four stay null until a channel response has been parsed and saved, so their getters
	 * return null before that or after a failed download.
	 */
	private ArrayList<PaymentMethod> channelPaymentMethods = null;
	private TreeMap<Integer, CategoryVo> channelCategories = null;
	private TreeMap<Integer, MenuItemVo> channelItems = null;
	private MenuCustomizationVo channelMenuCustomization = null;
	
	private ChannelDownloader dowloader = null;
	private MediaChannelVo downloadedChannelInfo = null;
	/**
	 * Stays -1, which is none of the DOWNLOAD_* values, until the download finishes, fails or is
	 * cancelled.
	 */
	private int dialogResult = -1;

	/**
	 * Constructor
	 * @param parentActivity Activity that owns this dialog.
	 * @param channelCode Channel Code for the downloaded channel.
	 */
	public AddChannelDialog(BaseActivity parentActivity, String channelCode) {
		super(parentActivity);
		
		this.mainScreen = parentActivity;
		this.channelCode = channelCode;
	}

	/** Called when the dialog is first created; starts the channel download. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Back or an outside touch goes through cancel(), which stops the downloads and removes
		// the partly stored channel.
		setCancelable(true);
		
		// The request is sent from onCreate, so it is sent when the dialog is first shown.
		dowloader = new ChannelDownloader();
		dowloader.downloadChannel(this.channelCode);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#cancel()
	 */
	@Override
	public void cancel() {
		// Downloads are stopped before the stored channel is deleted. This cancels every download
		// in the DownloadManager, not only this channel's files.
		DownloadManager.getInstance().cancelAllDownloads();
		if(channelCode != null && channelCode.length() > 0) {
			DBManager.getInstance().deleteChannel(channelCode);
		}
				
		// Set before super.cancel() so cancel and dismiss listeners already read
		// DOWNLOAD_CANCELLED.
		this.dialogResult = DOWNLOAD_CANCELLED;
		
		super.cancel();
	}

	/**
	 * Get the dialog result (one of the constants <code>DOWNLOAD_*</code>).
	 * @return Intended as return value.
	 */
	public int getDialogResult() {
		return dialogResult;
	}
	
	/**
	 * Gets the information about the channel being downloaded
	 * @return the information about the downloaded channel
	 */
	synchronized public MediaChannelVo getDonwloadedChannelInfo() {
		return downloadedChannelInfo;
	}
	
	/**
	 * Sets the information about the downloaded channel
	 * @param _downloadedChannelInfo information about the downloaded channel
	 */
	synchronized private void setDonwloadedChannelInfo(MediaChannelVo _downloadedChannelInfo) {
		downloadedChannelInfo = _downloadedChannelInfo;
	}
	
	/**
	 * @return the Payment Methods for the downloaded Channel
	 */
	public ArrayList<PaymentMethod> getDownloadedPaymentMethods() {
		return this.channelPaymentMethods;
	}
	
	/**
	 * @return the Categories for the downloaded Channel
	 */
	public TreeMap<Integer, CategoryVo> getDonwloadedChannelCategories() {
		return this.channelCategories;
	}
		
	/**
	 * @return the Menu Customization for the downloaded Channel
	 */
	public MenuCustomizationVo getDownloadedMenuCustomization() {
		return this.channelMenuCustomization;
	}
	
	/**
	 * Gets the parsed menu items for the downloaded channel.
	 * @return a TreeMap with the parsed menu items for the downloaded channel.
	 */
	public TreeMap<Integer, MenuItemVo> getMenuItems() {
		return this.channelItems;
	}
	
	/******************************************************************************
	 **************************** INNER CLASS DEFINITION **************************
	 ******************************************************************************/
	private class ChannelDownloader extends BaseActivity {
		
		private ErrorMessageVo errMsg = null;
		private String strChannelCode;
		private MediaChannelVo mediaChannel = null;
		private TreeMap<Integer, CategoryVo> categories = null;
		private TreeMap<Integer, MenuItemVo> items = null;
		private MenuCustomizationVo menuCustomization =  null;
		private ArrayList<PaymentMethod> paymentMethods =  null;
		
		private volatile int downloadCount = 0;
		/**
		 * 1-based number of the file now downloading. With 3 files it reads 1, then 2 and 3 after
		 * each save; at 4 it exceeds the total and the dialog closes.
		 */
		private int fileDownloadCounter = 0;
		private int fileDownloadTotal = 0;
		
		/**
		 * Holds the error text for the posted Runnable; a later error can overwrite it before the
		 * Runnable runs.
		 */
		private String tmpMsg;
		
		/**
		 * Shows the given message in the dialog, posting the update to the UI thread
		 */
		private void changeStatusMessage(final String message) {
			// setMessage must run on the UI thread, and these callbacks post their other UI work
			// through runOnUiThread.
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					AddChannelDialog.this.setMessage(message);
				}
			});
		}
		
		/**
		 * Sets the Dialog Result and closes the dialog
		 */
		private void closeDialog(int result) {
			// The result is set before dismiss() so dismiss listeners read it.
			AddChannelDialog.this.dialogResult = result;
			AddChannelDialog.this.dismiss();
		}
		
		/**
		 * Dowload the information about a channel 
		 * @param channelCode The unique identifier of the channel to be downloaded
		 */
		public void downloadChannel(String channelCode) {
			changeStatusMessage(MainActivity.getInstance().getResources().getString(R.string.AddChannelDialog_downloadChannel_message));
			this.strChannelCode = channelCode;
			
			String deviceModel = ComManager.getInstance().getDeviceModel();
			String deviceOSVersion = ComManager.getInstance().getDeviceOSVersion();
			// A null OS version is sent as an empty string.
			if(deviceOSVersion == null) {
				deviceOSVersion = "";
			}
			
			// Sent as an empty version when no channel is selected.
			String channelVersion = "";
			if(mainScreen.getAppSharedData().getSelectedChannel() != null) {
				channelVersion = mainScreen.getAppSharedData().getSelectedChannel().getChannelVersion();
			}
			PogoMessageParser messageParser = getMessageParser();
			
			String sendMessage = "<tns:PogoMessage xmlns:tns=\"http://www.vendor.example/ComMessageSchema\" >"
					+ messageParser.buildHeaderMessage("getMediaChannelInfo", mainScreen.getAppSharedData().getUserName(), mainScreen.getAppSharedData().getPassword(), channelCode, channelVersion)
					+ "<MessageBody>"
					+ messageParser.buildDeviceInfoMessage(deviceModel, deviceOSVersion, channelCode)
					+ "</MessageBody></tns:PogoMessage>";
			
			
			// The reply comes back through urlPostRequestCompleted, requestTimeOut or requestError
			// on this object.
			ComManager.getInstance().doAsyncPostURL(sendMessage, this, 0, null, false, false);
		}
		
	    /**
	     * Utility method that notifies the user of an error occurred while
	     * downloading the channel.
	     * When the alert is dismissed, the dialog is closed with a failure result.
	     */
	    private void showError(String msg) {
	    	AlertDialog alert = new AlertDialog.Builder(mainScreen).create();
	    	alert.setButton(MainActivity.getInstance().getResources().getString(R.string.AddChannelDialog_showError_button), new DialogInterface.OnClickListener() {
	            // The button only closes the alert; the dismiss listener below does the work.
	            public void onClick(DialogInterface dialog, int which) {
	                return;  
	            } }); 
	    	alert.setMessage(msg);
	    	alert.show();
	    	// Any dismissal of the alert closes the progress dialog with DOWNLOAD_FAIL, so every
	    	// error path shown here ends the same way.
	    	alert.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					closeDialog(DOWNLOAD_FAIL);
					return;
				}
			});
	    }
	    
	    
	    @Override
		public boolean urlPostRequestCompleted(String data, int callId, Object context) {	
	    	
			boolean ret = true;
			// The error status is found by a plain text search before any parsing.
			if(data.indexOf("<MessageStatus>ERROR</MessageStatus>") > 0) {
				PogoMessageParser messageParser = getMessageParser();
				KXmlParser parser;
				try {
					parser = messageParser.createParser(data);
					// The status is read from the same parser before the error message.
					messageParser.parseReturnMessageStatus(parser);
				} catch (Exception e) {
					MainActivity.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							showError(MainActivity.getInstance().getResources().getString(R.string.AddChannelDialog_urlPostRequestCompleted_error1));
						}
					});
					
					return false;
				}
				
				// Kept in a field so the posted Runnable can read it.
				errMsg = messageParser.parseErrorMessage(parser);
				MainActivity.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						showError(String.format(MainActivity.getInstance().getResources().getString(R.string.AddChannelDialog_urlPostRequestCompleted_error2), errMsg.getErrorMessage()));
					}
				});
				
				ret = false;
			}
			else {
				PogoMessageParser messageParser = getMessageParser();
				KXmlParser parser;
				try {
					parser = messageParser.createParser(data);
					messageParser.parseReturnMessageStatus(parser);
					
					// New containers are made only after the status parses; parseMediaFileMessage
					// fills them.
					this.categories =  new TreeMap<Integer, CategoryVo>();
					this.items =  new TreeMap<Integer, MenuItemVo>();
					this.menuCustomization =  new MenuCustomizationVo();
					this.paymentMethods =  new ArrayList<PaymentMethod>();
					
					mediaChannel = messageParser.parseMediaFileMessage(parser, this.categories, this.menuCustomization, this.items, this.paymentMethods);
				} catch (Exception e) {
					// Any parse failure shows the generic error and nothing is saved.
					Log.e("Fone Food", String.valueOf(e.getMessage()));
					MainActivity.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							showError(MainActivity.getInstance().getResources().getString(R.string.AddChannelDialog_urlPostRequestCompleted_error1));
						}
					});
					
					return false;
				}
				
				// create a vector of the files that need to be downloaded
				Vector<MediaFileVo> files = null;
				
				// Files of an already stored channel are the baseline. With no stored channel,
				// every file in the response is queued.
				if(DBManager.getInstance().getChannel(this.strChannelCode) != null) {
					files = DBManager.getInstance().getChannel(this.strChannelCode).getMediaFiles();
				}
				
				if(files == null) {
					files = new Vector<MediaFileVo>();
				}
				
				
				Vector<MediaFileVo> downloadableFiles = new Vector<MediaFileVo>();
				
				// A file is queued when no stored file has the same name, case-insensitively, or a
				// stored one is older. Stored 10:00 and new 11:00 means queued; equal times mean
				// skipped. The break stops duplicate names from queuing it twice.
				for(int idx = 0; idx < mediaChannel.getMediaFiles().size(); idx++) {
					MediaFileVo mediaFile = (MediaFileVo) mediaChannel.getMediaFiles().elementAt(idx);
					
					Calendar timeStampNewFile = mediaFile.getCreationTimeStampAsCalendar();
					boolean fileFound = false;
					for(int idx2 = 0; idx2 < files.size(); idx2++) {
						MediaFileVo mFile = files.elementAt(idx2);
						if(mediaFile.getFileName().equalsIgnoreCase(mFile.getFileName())) {
							fileFound = true;
							Calendar timeStampOldFile = mFile.getCreationTimeStampAsCalendar();
							if(timeStampNewFile.after(timeStampOldFile)) {
								// the new version of the file has been created more recently, so it can be dowloaded
								downloadableFiles.addElement(mediaFile);
								break;
							}
						}
					}
					
					if(fileFound == false) {
						// there is no version of the file, so it gets added to the download queue
						downloadableFiles.addElement(mediaFile);
					}
				}
				
				
				// initialize the download count variables
				this.fileDownloadCounter = 1;
				this.fileDownloadTotal = downloadableFiles.size();
				
				// With no files to fetch the status message is left unchanged.
				if(downloadableFiles.size() > 0) {
					// only change the status if there are files to download
					changeStatusMessage(String.format(MainActivity.getInstance().getResources().getString(R.string.AddChannelDialog_urlPostRequestCompleted_status), this.fileDownloadCounter, this.fileDownloadTotal));
				}
				
				// save the downloaded info in the database
				DBManager.getInstance().saveChannel(mediaChannel);
				
				// sets the downloaded channel information
				setDonwloadedChannelInfo(mediaChannel);
				
				Log.i("Fone Food", "Channel has data: " + (mediaChannel != null) + "");
				// save the categories, products and menu customizations in the database for easy retrieval later
				DBManager.getInstance().saveCategories(mediaChannel.getChannelCode(), this.categories);
				// The dialog exposes the same instances that were just saved.
				AddChannelDialog.this.channelCategories = this.categories;
				
				// Menu items are only exposed here; this method does not store them in the
				// database.
				AddChannelDialog.this.channelItems = this.items;
				
				DBManager.getInstance().saveMenuCustomizations(mediaChannel.getChannelCode(), this.menuCustomization);
				AddChannelDialog.this.channelMenuCustomization = this.menuCustomization;
				
				DBManager.getInstance().saveChannelPaymentOptions(mediaChannel.getChannelCode(), this.paymentMethods);
				AddChannelDialog.this.channelPaymentMethods = this.paymentMethods;
				
				// With nothing to fetch the dialog closes now; otherwise downloadFileCompleted
				// closes it after the last file is saved.
				if(downloadableFiles.size() <= 0) {
					// if no files to download, the dialog could be closed
					closeDialog(DOWNLOAD_FINISHED);
				}
				else{
					// queues the files in the download manager
					for(int idx = 0; idx < downloadableFiles.size(); idx++) {
						MediaFileVo mediaFile = downloadableFiles.elementAt(idx);
						DownloadManager.getInstance().addDownload(mediaFile, this);
					}
				}
			}
			
			return ret;
		}

		@Override
		public void pushMessageReceived(String data, int callId, Object context) {
			// not used by the channel download
		}

		@Override
		public void getImageRequestCompleted(Bitmap img, int callId, Object context) {
			// not used by the channel download
		}

		@Override
		public void downloadFileCompleted(ByteArrayOutputStream dataStream, MediaFileVo downloadedFileInfo) {
			try {
				// A failed save is handled like a failed download: all downloads stop and the
				// channel is deleted.
				if (DBManager.getInstance().saveChannelMediaFile(strChannelCode, downloadedFileInfo, dataStream) == false) {
					// there was a problem saving the data stream
					downloadFileError(new Exception(MainActivity.getInstance().getResources().getString(R.string.AddChannelDialog_downloadFileCompleted_error1)), downloadedFileInfo);
				}
				else {
					this.fileDownloadCounter++;
					// Example: 2 files. The first save makes 2, which is at most 2, so the status
					// updates. The second save makes 3 and the dialog closes.
					if (this.fileDownloadCounter <= this.fileDownloadTotal) {
						changeStatusMessage(String.format(MainActivity.getInstance().getResources().getString(R.string.AddChannelDialog_downloadFileCompleted_status), this.fileDownloadCounter, this.fileDownloadTotal));
					}
					else {
						// if this is the last download, the dialog could be closed
						closeDialog(DOWNLOAD_FINISHED);
					}
				}
			} 
			catch (Exception ex) {
				// An exception here only shows the alert; downloads continue and the channel stays
				// stored.
				this.tmpMsg = ex.getMessage();
				MainActivity.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						showError(String.format(MainActivity.getInstance().getResources().getString(R.string.AddChannelDialog_downloadFileCompleted_error2), tmpMsg));
					}
				});
			}
		}

		@Override
		public void downloadFileError(Exception error, MediaFileVo downloadedFileInfo) {
			// One failed file aborts the whole channel: every download is cancelled and the stored
			// channel is removed.
			DownloadManager.getInstance().cancelAllDownloads();
			this.tmpMsg = error.getMessage();
			DBManager.getInstance().deleteChannel(strChannelCode);
			
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					showError(String.format(MainActivity.getInstance().getResources().getString(R.string.AddChannelDialog_downloadFileError_error1), tmpMsg));
				}
			});
		}

		@Override
		public void requestTimeOut(int callId) {
			// A timeout only reports the error; nothing stored is removed here.
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					showError(MainActivity.getInstance().getResources().getString(R.string.AddChannelDialog_requestTimeOut_error1));
				}
			});
		}

		@Override
		public void requestError(Exception ex, int callId, Object context) {
			this.tmpMsg = ex.getMessage();
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					showError(tmpMsg);
				}
			});
		}
	}

}
