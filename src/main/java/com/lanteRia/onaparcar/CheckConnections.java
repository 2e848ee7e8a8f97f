/*
 * Answers two yes/no questions for a Context: whether Wi-Fi or mobile data is currently connected,
 * and whether the GPS location provider is enabled. LoginActivity calls both in onCreate to decide
 * which alert to show.
 */
package com.lanteRia.onaparcar;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnections {
	
	protected LocationManager locationManager;
	
	//check if network is available
	public Boolean isNetAvailable(Context con){
		// Either transport being connected is enough. Any exception thrown while querying is
		// printed, and the method then returns false.
		try{
			ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
    		
			NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			if(wifiNetwork.isConnected() || mobileNetwork.isConnected()){
				return true;
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	//check if gps is enabled
	public Boolean isGPSAvailable(Context con){
		boolean enabled = false;
		
		try{
			locationManager = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
			enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			if(enabled){
				return true;
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}	
		
		return false;
	}

}
