/*
 * Callback that delivers two raw lists, track entries and bookmarks, together in one call.
 */
package com.BelvaRix.AghaniMisrya2017;

import java.util.List;

public interface ListsCallback {
    void onListsReady(List audioTrackList, List bookmarks);
}
