/*
 * Tracks the device position through the platform's GPS provider as a process-wide singleton.
 * initialize must run first: it fetches the location service and, when GPS is on, seeds the
 * current location with the last known fix. startListeningForUpdates registers this object as the
 * listener, after which each onLocationChanged replaces the stored fix, and
 * stopListeningForUpdates unregisters it. Callers read the latest fix through getCurrentLocation
 * and should check isCurrentLocationValid, since it may be null.
 */
package com.lannezo.mobidines.components.net;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GPSManager implements LocationListener 
{
	private static GPSManager _instance = null;
	
	private LocationManager locationManager;
	private Location currentLocation = null;
	
	private String bestProvider = null;
	
	protected GPSManager()
	{
		
	}
	public static GPSManager getInstance()
	{
		if(_instance == null)
			_instance = new GPSManager();
		return _instance;
	}

	public boolean initialize(Context context)
	{
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
		if(locationManager == null)
			return false;
		
		bestProvider = LocationManager.GPS_PROVIDER;
		
		// Validate Given Criteria
		if(bestProvider == null || bestProvider.trim().length() <= 0)
		{
			return false;
		}
		else
		{
			if( isGPSEnabled() )
				currentLocation = locationManager.getLastKnownLocation(bestProvider);
		}
		
		return true;
	}
	
	public boolean isGPSEnabled()
	{
		// Before initialize runs, or when the service lookup fails, GPS reports as disabled
		// instead of throwing.
		if (locationManager == null)
			return false;
		
		return locationManager.isProviderEnabled(bestProvider);
	}
	
	public void startListeningForUpdates()
	{
		if( isGPSEnabled() )
			locationManager.requestLocationUpdates(bestProvider, 20000, 1, this);	// Update location every 20 seconds or 1 meter.
	}
	public void stopListeningForUpdates()
	{
		if(locationManager != null)
			locationManager.removeUpdates(this);	
	}
	public Location getCurrentLocation()
	{
		return this.currentLocation;
	}
	public boolean isCurrentLocationValid()
	{
		// False until either a last known fix or a location update has arrived.
		return this.currentLocation != null;
	}
	// Location Listener interface implementation
	public void onLocationChanged(Location loc)
	{
		this.currentLocation = loc;
	}
	public void onProviderDisabled(String provider)
	{
		// do nothing.
	}
	public void onProviderEnabled(String provider)
	{
		// do nothing.
	}
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		// do nothing.
	}
}
