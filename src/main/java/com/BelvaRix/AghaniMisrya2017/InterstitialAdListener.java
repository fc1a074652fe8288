/*
 * Receives the ad SDK's callbacks for one interstitial and passes them on to its
 * InterstitialAdWrapper. On close it drops the held ad. If InterstitialHelperBase has a saved
 * context and restoreAfterAd is set, it detaches, then either asks AudioService to resume the
 * saved item or clears pausedForAd. A load that succeeds or fails ends the wrapper's loading
 * state, and a failure also drops the ad.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

// Listener for interstitial ad events that keeps the owning wrapper up to date.
final class InterstitialAdListener extends AdListener {
  final InterstitialAdWrapper adHolder;

  InterstitialAdListener(InterstitialAdWrapper adHolder) {
    this.adHolder = adHolder;
  }

  @Override
  public final void onAdClosed() {
    adHolder.interstitialAd = null;
    Context context = InterstitialHelperBase.adContext;
    // Restore the state from before the ad and resume any audio that was paused for it.
    if (context != null && InterstitialHelperBase.restoreAfterAd) {
      InterstitialHelperBase.detach(context);
      if(null != InterstitialHelperBase.playIfPausedItem) {
        Intent playMusicIntent = new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.PLAY_IF_PAUSED",
            null, context, AudioService.class);
        playMusicIntent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUDIO_ITEM",
            InterstitialHelperBase.playIfPausedItem);
        context.startService(playMusicIntent);
        // The item is cleared after the intent is sent, so a later close cannot resume it a second
        // time.
        InterstitialHelperBase.playIfPausedItem = null;
      }
      else {
        InterstitialHelperBase.pausedForAd = false;
      }
    }
    // The saved context is cleared on every close, whether or not a restore ran.
    InterstitialHelperBase.adContext = null;
    adHolder.handleClosed();
  }

  @Override
  public final void onAdFailedToLoad(int errorCode) {
    adHolder.finishLoading();
    adHolder.interstitialAd = null;
    adHolder.handleLoadFailed();
  }

  @Override
  public final void onAdLoaded() {
    adHolder.finishLoading();
  }
}
