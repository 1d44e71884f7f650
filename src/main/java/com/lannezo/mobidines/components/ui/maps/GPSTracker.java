/*
 * Reads the device's last known position once, at construction, trying the GPS provider first and
 * the network provider only when GPS is off or has no fix. No updates are requested, so the values
 * stay as they were then. Callers check canGetLocation before using the coordinates and can call
 * showSettingsAlert to send the user to the location settings.
 */
package com.lannezo.mobidines.components.ui.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.lannezo.mobidines.amato.R;

/**
 * Gets the device's last known location from the GPS or the network provider.
 *
 */
public class GPSTracker {

	private Context context;
	/**
	 * Stays null when there is no location service, no enabled provider or no known fix.
	 */
	private Location location = null;

	public GPSTracker(Context context) {
		this.context = context;

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null)
			return;

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// 0 when no location is known, so a 0 cannot be told from a real coordinate without
		// canGetLocation.
		return (location == null) ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return (location == null) ? 0 : location.getLongitude();
	}

	/**
	 * Asks the user to turn the location on in the device settings.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.GPSAlertDialogTitle);
		alert.setMessage(R.string.GPSAlertDialogMessage);
		alert.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system location settings screen through the context given to the
				// constructor.
				context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alert.show();
	}
}
