package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio66375CacheConnection implements ServiceConnection {
	
	Audio66375CacheConnection(Audio66375 parent) {
		this.parent = parent;
	}
	
	/**
	 * Sets downloadFlag and asks the service for the cache file named here.
	 */
	public final void onServiceConnected(ComponentName cls, IBinder binder) {
		ServiceBinder b = (ServiceBinder)binder;
		parent.audioCacheService = (AudioCacheService)b.getService();
		parent.downloadFlag = true;
		
		parent.audioCacheService.requestCache("Audio66375_cache.dat");
		Audio66375.getPlaybackOptions();
	}
	
	/**
	 * Clears downloadFlag and the parent's cache state when the service goes away.
	 */
	public final void onServiceDisconnected(ComponentName cls) {
		parent.downloadFlag = false;
		
		Audio66375.clearCacheState(parent);
		Audio66375.getPlaybackOptions();
	}
	
	private final Audio66375 parent;
}
