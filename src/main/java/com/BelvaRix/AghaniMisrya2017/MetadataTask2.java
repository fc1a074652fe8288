package com.BelvaRix.AghaniMisrya2017;

/**
 * A running track info lookup that the activity can cancel (MetadataFetchTask, MetadataLoadTask,
 * RemoteInfoTask); AsyncTask.cancel implements it.
 */
interface MetadataTask2 {
    boolean cancel(boolean mayInterruptIfRunning);
}
