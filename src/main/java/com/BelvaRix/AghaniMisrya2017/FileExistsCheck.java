/*
 * Runs on the UI thread once FileExistsTask has tried the delete and checked whether the file
 * remains, then updates the cache and broadcasts.
 */
package com.BelvaRix.AghaniMisrya2017;

/** Updates the cache entry of a deleted file and broadcasts the outcome. */
final class FileExistsCheck {
    FileExistsCheck(AudioCacheService service, String fromUri, String toPath) {
        this.service = service;
        this.fromUri = fromUri;
        this.toPath = toPath;
    }

    private final AudioCacheService service;
    private final String fromUri;
    private final String toPath;

    final void onChecked(boolean exists) {
        // A file that is still there means the delete failed, so the cache entry stays as it was.
        if (exists) {
            service.broadcastErrorMessage(fromUri, "Could not delete " + toPath);
        } else {
            service.setItemFlag(fromUri, false);
            service.setItemStatus(fromUri, CacheState.READY);
            service.broadcastDeleted(fromUri, toPath);
        }
    }
}
