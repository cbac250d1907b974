/*
 * Application class for the phone side that holds the protocol descriptor as a static ClientState
 * and logs its version in hex and its description at startup. On low memory it calls System.gc()
 * after the superclass handler; the other callbacks only trace and delegate.
 */
package com.evlerio.airkan.phone;

import android.app.Application;
import android.content.res.Configuration;

import com.evlerio.airkan.common.ClientState;
import com.evlerio.log.Logger;

public class AirkanApplication extends Application {

	private static final String TAG = "AirkanApp Phone Service";
	/**
	 * Read through getProtocol(); onCreate prints its version with Integer.toHexString.
	 */
	private static ClientState protocol = new ClientState(0x01000300, "Airkan Protocol Version 1.03");
	
	public static ClientState getProtocol() {
		return protocol;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.trace();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		Logger.trace();
		Logger.info(TAG, "Airkan Protocol version:0x" + Integer.toHexString(protocol.version) + " desc:" + protocol.description);
		Logger.info(TAG, "Airkan version: 2013-10-10");
		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		Logger.trace();
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onTerminate() {
		Logger.trace();
		super.onTerminate();
	}	
}
