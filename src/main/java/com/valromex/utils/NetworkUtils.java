package com.valromex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * State of the active network, from the ConnectivityManager.
 */
public class NetworkUtils {

	public boolean isConnected(Context context){
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * Any connected network but a mobile one of the 2G kinds (GPRS, EDGE, CDMA, 1xRTT, iDEN).
	 */
	public boolean isConnectedToFastNetwork(Context context){
		NetworkInfo info = activeNetwork(context);
		if(info == null || !info.isConnected()){
			return false;
		}
		if(info.getType() != ConnectivityManager.TYPE_MOBILE){
			return true;
		}
		switch(info.getSubtype()){
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		default:
			return true;
		}
	}

	private NetworkInfo activeNetwork(Context context){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
