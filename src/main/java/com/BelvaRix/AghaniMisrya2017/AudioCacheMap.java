/*
 * Keeps one CacheItem per uri (id, state, cached flag, path, size) in a HashMap guarded by the
 * instance lock, and reports state changes to a single CacheCallback. Setters create the entry on
 * demand through entry, while getters return CacheItem.empty() for unknown uris without adding
 * one. The map round-trips through a DataOutputStream (write and read) and through a Parcel
 * (writeToParcel and CREATOR). Both use the same order: count, then key, id, state name, cached
 * flag, path and size for each entry. Cache file paths join the external storage folder with a
 * hashed item name.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The audio cache held by AudioCacheService: entries by uri, files in the app's external cache folder. */
final class AudioCacheMap implements MetadataTask, Parcelable {
    /**
     * Static and mutable: items set on it are seen by every holder of this instance.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * At most one listener. setCallback replaces it, and null turns notifications off.
     */
    private CacheCallback callback;

    AudioCacheMap() {
    }

    @Override
    public final synchronized boolean containsItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public final synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // Unknown uris give CacheItem.empty() instead of null and are not added, so getItemStatus
        // and getItemPath need no null check.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final synchronized CacheState getItemStatus(String uri) {
        return getItem(uri).state;
    }

    /**
     * Not synchronized itself: callers hold the lock, except read and CREATOR, which fill a map no
     * other thread can reach yet.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public final void setItem(String uri, int id, CacheState status) {
        synchronized (this) {
            // A fresh item replaces any old one, so path, size and the cached flag go back to
            // CacheItem defaults. The state is then set through setItemStatus, so the callback
            // fires if it differs from the new item's initial state.
            CacheItem item = new CacheItem();
            item.id = id;
            items.put(uri, item);
        }
        setItemStatus(uri, status);
    }

    @Override
    public final void setItemStatus(String uri, CacheState status) {
        CacheCallback changed;
        synchronized (this) {
            CacheItem item = entry(uri);
            // The callback is picked under the lock but called after it is released, so the
            // listener runs without holding this map's lock. It fires only on a real change:
            // setting the same state twice notifies once.
            changed = item.state != status ? callback : null;
            item.state = status;
        }
        if (changed != null) changed.onStatusChanged(uri, status);
    }

    @Override
    public final synchronized void setItemPath(String uri, String path) {
        entry(uri).path = path;
    }

    @Override
    public final synchronized void setItemSize(String uri, int size) {
        entry(uri).size = size;
    }

    @Override
    public final synchronized void setItemFlag(String uri, boolean flag) {
        entry(uri).cached = flag;
    }

    @Override
    public final String getCacheFolder() {
        // Built on each call from the external storage root. It is not synchronized because it
        // reads no map state.
        return Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/com.BelvaRix.AghaniMisrya2017/cache";
    }

    @Override
    public final synchronized void setCallback(CacheCallback callback) {
        this.callback = callback;
    }

    @Override
    public final synchronized boolean isDownloaded(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.cached;
    }

    @Override
    public final synchronized String getItemPath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public final String getItemName(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        // A uri whose hashCode is 6699 and whose last segment is song.mp3 gives 1a2b_song.mp3. A
        // negative hash gives eight hex digits, for example -1 gives ffffffff. With no path
        // segment, the name is just the hex hash.
        return Integer.toHexString(uri.hashCode()) + (name != null ? "_" + name : "");
    }

    @Override
    public final String createItemPath(String uri) {
        return getCacheFolder() + "/" + getItemName(uri);
    }

    final synchronized void write(DataOutputStream out) throws IOException {
        // The count comes first so read knows how many records follow. The field order below must
        // match read.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeInt(item.id);
            out.writeUTF(item.state.name());
            out.writeBoolean(item.cached);
            // writeUTF throws NullPointerException on a null string, so each item written needs a
            // path.
            out.writeUTF(item.path);
            out.writeInt(item.size);
        }
    }

    static AudioCacheMap read(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A zero or negative count gives an empty map. A repeated key reuses its entry through
        // entry, so the later record wins.
        for (int n = in.readInt(); n > 0; n--) {
            CacheItem item = map.entry(in.readUTF());
            item.id = in.readInt();
            // valueOf throws IllegalArgumentException for a name not in CacheState, and
            // AudioCacheLoader reports that as ERROR.
            item.state = CacheState.valueOf(in.readUTF());
            item.cached = in.readBoolean();
            item.path = in.readUTF();
            item.size = in.readInt();
        }
        return map;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final synchronized void writeToParcel(Parcel dest, int flags) {
        // Same layout as write, but the flag goes as an int 1 or 0. writeString also accepts a
        // null path, which writeUTF does not.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            dest.writeString(e.getKey());
            dest.writeInt(item.id);
            dest.writeString(item.state.name());
            dest.writeInt(item.cached ? 1 : 0);
            dest.writeString(item.path);
            dest.writeInt(item.size);
        }
    }

    /**
     * Reads fields back in writeToParcel's order. Any change to one side must be made to the
     * other, or every later field shifts.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.entry(in.readString());
                item.id = in.readInt();
                item.state = CacheState.valueOf(in.readString());
                item.cached = in.readInt() != 0;
                item.path = in.readString();
                item.size = in.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
