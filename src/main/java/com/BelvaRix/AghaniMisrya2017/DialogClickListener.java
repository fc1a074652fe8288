/*
 * On a click from any dialog it is attached to, this clears the player's showingTrackInfo flag,
 * whichever button was pressed.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Audio66376 player;

	DialogClickListener(final Audio66376 player){
		this.player = player;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		player.showingTrackInfo = false;
	}


	
}
