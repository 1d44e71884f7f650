/*
 * Collects the user's name, phone and e-mail, prefilled from the shared user preferences, and
 * sends them to the server in an activateUser message. The continue button runs sendActivation,
 * which checks the fields, shows the wait screen and posts the XML asynchronously; ComManager then
 * calls urlPostRequestCompleted on this activity. Only when the base class accepts the reply are
 * the values stored in the preferences, marked as activated, saved through DBManager and the
 * screen closed.
 */
package com.lannezo.mobidines;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.vo.base.UserPreferencesVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

/**
 * The personal info activity: the user's name, phone and e-mail, sent to the server on activation.
 */
public class ActivationActivity extends BaseActivity {

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText emailEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.activation_activity);
		setTitle(R.string.ActivationActivity_onCreate_title);

		UserPreferencesVo preferences = getAppSharedData().getUserPreferences();
		nameEdit = (EditText) findViewById(R.id.Activation_Activity_NameEdit);
		nameEdit.setText(preferences.getName());
		phoneEdit = (EditText) findViewById(R.id.Activation_Activity_PhoneEdit);
		phoneEdit.setText(preferences.getPhoneNumber());
		emailEdit = (EditText) findViewById(R.id.Activation_Activity_EmailEdit);
		emailEdit.setText(preferences.getEmailAddress());

		Button continueButton = (Button) findViewById(R.id.Activation_Activity_Continue_Buttom);
		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendActivation();
			}
		});

		Button backButton = (Button) findViewById(R.id.Activation_Activity_Back_Buttom);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back leaves without sending or saving anything, so the preferences keep their
				// earlier values.
				finish();
			}
		});
	}

	private void sendActivation() {
		// Fields are checked in the order name, phone, e-mail; the first blank one, with spaces
		// counting as blank, shows its alert and nothing is sent.
		if (nameEdit.getText().toString().trim().length() == 0) {
			showAlert(getResources().getString(R.string.ActivationActivity_onCreate_alert1));
			return;
		}
		if (phoneEdit.getText().toString().trim().length() == 0) {
			showAlert(getResources().getString(R.string.ActivationActivity_onCreate_alert2));
			return;
		}
		if (emailEdit.getText().toString().trim().length() == 0) {
			showAlert(getResources().getString(R.string.ActivationActivity_onCreate_alert3));
			return;
		}

		showWaitScreen();
		PogoMessageParser messageParser = getMessageParser();
		// The header carries the selected channel's user name and password, which are empty
		// strings when no channel is selected; the body holds the trimmed field values with the
		// other three arguments empty.
		String sendMessage = "<tns:PogoMessage xmlns:tns=\"http://schemas.vendor.example/ComMessageSchema\" >"
				+ messageParser.buildHeaderMessage("activateUser", getAppSharedData().getUserName(), getAppSharedData().getPassword(), "", "")
				+ "<MessageBody>"
				+ messageParser.buildActivationMessage(nameEdit.getText().toString().trim(), phoneEdit.getText().toString().trim(), emailEdit.getText().toString().trim(), "", "", "")
				+ "</MessageBody></tns:PogoMessage>";
		// 1050 comes back as callId in urlPostRequestCompleted; this class does not check it and
		// leaves the reply to the base class.
		ComManager.getInstance().doAsyncPostURL(sendMessage, this, 1050, null, true, false);
	}

	@Override
	public boolean urlPostRequestCompleted(String data, int callId, Object context) {
		boolean result = super.urlPostRequestCompleted(data, callId, context);
		if (result) {
			// runOnUiThread keeps the view reads and the save on the main thread, whichever thread
			// delivers the reply.
			runOnUiThread(new Runnable() {
				public void run() {
					closeWaitScreen();
					// Values are read from the fields again here, not kept from the send, and go
					// into the same preferences object the other activities see.
					UserPreferencesVo preferences = getAppSharedData().getUserPreferences();
					preferences.setName(nameEdit.getText().toString().trim());
					preferences.setPhoneNumber(phoneEdit.getText().toString().trim());
					preferences.setEmailAddress(emailEdit.getText().toString().trim());
					preferences.setActivated(true);
					DBManager.getInstance().saveUserPreferences(preferences);
					finish();
				}
			});
		}
		return result;
	}
}
