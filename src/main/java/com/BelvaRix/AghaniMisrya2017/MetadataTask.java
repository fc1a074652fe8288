package com.BelvaRix.AghaniMisrya2017;

/** The audio cache: one entry per remote track uri (status, downloaded flag, file path, size). */
interface MetadataTask {
    boolean containsItem(String uri);

    CacheItem getItem(String uri);

    CacheState getItemStatus(String uri);

    void setItem(String uri, int id, CacheState status);

    void setItemStatus(String uri, CacheState status);

    void setItemPath(String uri, String path);

    void setItemSize(String uri, int size);

    void setItemFlag(String uri, boolean flag);

    String getCacheFolder();

    void setCallback(CacheCallback callback);

    boolean isDownloaded(String uri);

    String getItemPath(String uri);

    String getItemName(String uri);

    String createItemPath(String uri);
}
