package com.BelvaRix.AghaniMisrya2017;

final class TrackCallback implements TrackLoadListener2 {

    final Audio66582 player;
    final AudioItem item;

    TrackCallback(Audio66582 paramAudio, AudioItem paramAudioItem) {
        this.player = paramAudio;
        this.item = paramAudioItem;
    }

    public final void onError(String paramString, int paramInt) {
        String str = "onError: " + paramInt + " for: " + paramString;
        // Only codes -3 and -1 record the failing string in lastBad7Html. All other codes are
        // ignored.
        switch (paramInt) {
            case -3:
            case -1:
                this.player.lastBad7Html = paramString;
                break;
            default:
                break;
        }
    }

    /**
     * The loaded track is passed on together with the item this callback was created for.
     */
    public final void onTrackLoaded(LoadedTrack paramLoadedTrack) {
        this.player.showTrackInfo(this.item, paramLoadedTrack);
    }
}
