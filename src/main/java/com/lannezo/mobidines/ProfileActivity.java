/*
 * Shows a profile screen whose list rows open other screens, start email or phone intents, or open
 * web pages, with a background image taken from the selected channel. onCreate fills the list
 * adapter, and the click listener maps each tapped position to an action in the same order the
 * rows were added. onCreate also builds a Facebook client, restores its saved session and
 * registers auth and logout listeners. onDestroy removes those listeners, and onActivityResult
 * hands results back to the Facebook client. The inner listener classes receive session, dialog
 * and wall-post callbacks and log what they receive.
 */
package com.lannezo.mobidines;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.ui.ImageListAdapter;
import com.lannezo.mobidines.facebook.BaseDialogListener;
import com.lannezo.mobidines.facebook.BaseRequestListener;
import com.lannezo.mobidines.facebook.SessionEvents;
import com.lannezo.mobidines.facebook.SessionStore;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
	  
	  /** Facebook **/
	  private String APP_ID = "";
	  /**
	   * These link and logo strings start empty and are set in onCreate; downloadLink is the
	   * prefix to which the selected channel code is appended for the share message.
	   */
	  private String APP_LOGO = "";
	  private String downloadLink = "";
	  private String webSiteLink = "";
	  
	  /**
	   * Created in onCreate from APP_ID, so onActivityResult relies on onCreate having run first.
	   */
	  private Facebook mFacebook;
	  private AsyncFacebookRunner mAsyncRunner;
	  
	  private ListView listView = null;
	  /**
	   * Kept in fields so onDestroy can unregister the same instances that onCreate registered.
	   */
	  private SampleAuthListener authListener = new SampleAuthListener();
	  private SampleLogoutListener logoutListener = new SampleLogoutListener();
	  private ImageListAdapter optionsAdapter = null;
	    
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState, false);
	      setContentView(R.layout.profile_activity);
	      this.APP_ID = "YOUR_FACEBOOK_APP_ID";
	      this.APP_LOGO = "http://www.company.example/facebook_logo.png";
	      this.downloadLink = "http://get.app.example/";
	      this.webSiteLink = "http://www.app.example";
	      
		  /** Handle background image **/
		  LinearLayout layout = (LinearLayout) findViewById(R.id.profile_activity_main_layout);
	      final BitmapDrawable bd = new BitmapDrawable(this.getBitmapFromChannel("background.png"));
	      layout.setBackgroundDrawable(bd); 
		  
	      listView = (ListView) findViewById(R.id.profile_ativity_list);
	      optionsAdapter= new ImageListAdapter(this, R.layout.row_image_with_single_text_line);
	      listView.setAdapter(optionsAdapter);
	      // Positions follow the order of the addRow calls below: 0 personal info, 1 share by
	      // email, 2 support email, and 3 to 6 for the rows that are added only for one default
	      // channel.
	      listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				
				if (position == 0) {
					Intent mIntent = new Intent(ProfileActivity.this, ActivationActivity.class);
			    	startActivity(mIntent); 
				}else if (position == 1){				
					// The shared download link is downloadLink followed by the selected channel's
					// code.
					String s = downloadLink + BaseActivity.getAppSharedData().getSelectedChannel().getChannelCode();
					String restaurantName = BaseActivity.getAppSharedData().getSelectedChannel().getChannelName();
					String emailText = "<HTML><BODY>";
					// The body is built as HTML and then passed through Html.fromHtml, so the mail
					// app receives styled text; the first and third strings are formatted with the
					// restaurant name.
					emailText += "<br/>"+String.format(getResources().getString(R.string.ProfileActivity_onCreate_emailText1), restaurantName)+"<br />"
							    +String.format(getResources().getString(R.string.ProfileActivity_onCreate_emailText2))+"<br />"
							    +String.format(getResources().getString(R.string.ProfileActivity_onCreate_emailText3), restaurantName);
					emailText += "</BODY></HTML>";
						
				    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				    emailIntent.setType("text/html");
				    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailText));
				    startActivity(emailIntent);
				}else if (position == 2){
					String restaurantName = BaseActivity.getAppSharedData().getSelectedChannel().getChannelName();
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				    emailIntent.setType("text/html");
				    // The support email has its recipient, subject and body filled in; the subject
				    // and body both include the restaurant name.
				    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@company.example" });
				    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
				    	       String.format(getResources().getString(R.string.ProfileActivity_onCreate_emailIntent_EXTRA_SUBJECT_2), restaurantName));
				    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
				    	       String.format(getResources().getString(R.string.ProfileActivity_onCreate_emailIntent_EXTRA_TEXT_2), restaurantName));				    
				    startActivity(emailIntent);
				}
				else if (position == 3){
					
					// If no installed app can place the call, startActivity throws
					// ActivityNotFoundException, which is caught so the tap does nothing instead
					// of crashing.
					try {
						Intent callIntent = new Intent(Intent.ACTION_CALL);  
						callIntent.setData(Uri.parse("tel:555-555-0100"));
						startActivity(callIntent);
					} catch (ActivityNotFoundException activityException) {
						// No activity can place the call; ignore the tap
					}  					
				}
				else if (position == 4){
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				    emailIntent.setType("text/html");
				    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contact@customer.example" });
				    // Only the recipient is filled in; the subject and body are left empty for the
				    // user.
				    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");				    
				    startActivity(emailIntent);
				}
				else if (position == 5){
					// AboutActivity receives the page address under the "URL" extra key.
					Intent twitterPage = new Intent(ProfileActivity.this, AboutActivity.class);
					twitterPage.putExtra("URL", "http://twitter.com/customer_account");
			    	startActivity(twitterPage); 
				}
				else if (position == 6){
					Intent youtubePage = new Intent(ProfileActivity.this, AboutActivity.class);
					youtubePage.putExtra("URL", "http://www.youtube.com/user/customer_channel");
			    	startActivity(youtubePage); 
				} 
			}     	  
	      }); 	
	      
	      // The arrow bitmap is decoded once and shared by every row; the order of these calls
	      // sets the positions handled by the click listener.
	      Bitmap arrow = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_list);
	      optionsAdapter.addRow(arrow, BitmapFactory.decodeResource(getResources(), R.drawable.personal_info_icon), getResources().getString(R.string.ProfileActivity_onCreate_optionsAdapter_personal_info_lineText), "personal_info");
	      optionsAdapter.addRow(arrow, BitmapFactory.decodeResource(getResources(), R.drawable.email_icon), getResources().getString(R.string.ProfileActivity_onCreate_optionsAdapter_email_lineText), "email");
	      optionsAdapter.addRow(arrow, BitmapFactory.decodeResource(getResources(), R.drawable.email_icon), getResources().getString(R.string.ProfileActivity_onCreate_optionsAdapter_support_lineText), "support");	 
	      
	      // The four extra rows, positions 3 to 6, are added only when the default channel equals
	      // this code, so the click branches for those positions can be reached only then.
	      if (ComManager.defaultChannel.equals("quarterdeck")) {
	    	  optionsAdapter.addRow(arrow, BitmapFactory.decodeResource(getResources(), R.drawable.phone_icon), getResources().getString(R.string.ProfileActivity_onCreate_optionsAdapter_callphone), "callphone");
	    	  optionsAdapter.addRow(arrow, BitmapFactory.decodeResource(getResources(), R.drawable.email_icon), getResources().getString(R.string.ProfileActivity_onCreate_optionsAdapter_email_quarterdeck), "email_quarterdeck");
	    	  optionsAdapter.addRow(arrow, BitmapFactory.decodeResource(getResources(), R.drawable.twitter_icon), getResources().getString(R.string.ProfileActivity_onCreate_optionsAdapter_twitter), "twitter");
	    	  optionsAdapter.addRow(arrow, BitmapFactory.decodeResource(getResources(), R.drawable.youtube_icon), getResources().getString(R.string.ProfileActivity_onCreate_optionsAdapter_youtube), "youtube");
	      }
	      
	      // AsyncFacebookRunner wraps the same client so it can make requests in the background.
	      this.mFacebook = new Facebook(this.APP_ID);
	      this.mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	      
	      // The saved session is restored into the client before the listeners are registered.
	      SessionStore.restore(mFacebook, this);
	  	  SessionEvents.addAuthListener(authListener);
	  	  SessionEvents.addLogoutListener(logoutListener);
	  }
	  
	  @Override
	  protected void onDestroy() {
		  // These calls unregister the exact instances registered in onCreate, before
		  // super.onDestroy() runs.
		  SessionEvents.removeAuthListener(authListener);
		  SessionEvents.removeLogoutListener(logoutListener);
		  super.onDestroy();
	  }
	  
	  
	  
	  @Override	
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Every result is passed to authorizeCallback so the Facebook login flow can finish;
		  // super is not called.
		  mFacebook.authorizeCallback(requestCode, resultCode, data);
	  }
	  
	  /**
	   * Gets auth results from SessionEvents; both callback bodies are empty.
	   */
	  public class SampleAuthListener implements SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
		}

		@Override
		public void onAuthFail(String error) {
		}
	  }
	  
	  public class SampleLogoutListener implements SessionEvents.LogoutListener {
	    @Override
	    public void onLogoutBegin() {
	    }
	    
	    @Override
	    public void onLogoutFinish() {
	    }
	  }

	  /**
	   * Handles a finished Facebook dialog: a present post_id counts as a successful post, and a
	   * missing one means no wall post was made.
	   */
	  public class SampleDialogListener extends BaseDialogListener {

	    @Override
	    public void onComplete(Bundle values) {
	      final String postId = values.getString("post_id");
	      if (postId != null) {
	        Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
	        ProfileActivity.this.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	          }
	        });
	      } else {
	        Log.d("Facebook-Example", "No wall post made");
	      }
	    }
	  }

	  /**
	   * Reads a wall-post response, takes its "id" field and moves to the UI thread with
	   * runOnUiThread.
	   */
	  public class WallPostRequestListener extends BaseRequestListener {

	    @Override
	    public void onComplete(final String response, final Object state) {
	      Log.d("Facebook-Example", "Got response: " + response);
	      // This placeholder stays in place when parsing fails or the response carries a Facebook
	      // error, and a warning is logged in that case.
	      String message = "<empty>";
	      try {
	        JSONObject json = Util.parseJson(response);
	        message = json.getString("id");
	      } catch (JSONException e) {
	        Log.w("Facebook-Example", "JSON Error in response");
	      } catch (FacebookError e) {
	        Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
	      }
	      final String text = "Your Wall Post: " + message;
	      ProfileActivity.this.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        }
	      });
	    }
	  }
	}
