package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

	final Audio66510 activity;

	CacheServiceConnection4(Audio66510 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName component,IBinder iBinder) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
		activity.serviceReady = true;
		// The cache is requested under a fixed file name as soon as the service binds, then a
		// cache refresh pass starts.
		activity.cacheService.requestCache("Audio66510_cache.dat");
		activity.syncCache();
		Audio66510.isLogEnabled();
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		// Clears the bound flag and the binding state when the service goes away.
		activity.serviceReady = false;
		activity.cacheService = null;
		Audio66510.isLogEnabled();
	}
}
