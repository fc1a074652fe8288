package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio66375CacheConnection implements ServiceConnection {
	
	Audio66375CacheConnection(Audio66375 parent) {
		this.parent = parent;
	}
	
	/**
	 * Sets serviceReady, asks the service for the cache file named here and starts a cache sync pass.
	 */
	public final void onServiceConnected(ComponentName cls, IBinder binder) {
		ServiceBinder b = (ServiceBinder)binder;
		parent.audioCacheService = (AudioCacheService)b.getService();
		parent.serviceReady = true;
		
		parent.audioCacheService.requestCache("Audio66375_cache.dat");
		parent.syncCache();
		Audio66375.isLogEnabled();
	}
	
	/**
	 * Clears serviceReady and the parent's cache state when the service goes away.
	 */
	public final void onServiceDisconnected(ComponentName cls) {
		parent.serviceReady = false;
		
		Audio66375.clearCacheState(parent);
		Audio66375.isLogEnabled();
	}
	
	private final Audio66375 parent;
}
