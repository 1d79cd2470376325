/*
 * Process-wide, lazily created holder for one shared LRU cache of chat video entries.
 */
package me.mibenia.destinationservices.Helpers;

import androidx.collection.LruCache;

public class ChatVideoCache {

    private static ChatVideoCache instance;
    private LruCache<Object, Object> lru;

    private ChatVideoCache() {
        // The base class's default size counts each entry as one, so this holds up to 1024
        // entries.
        lru = new LruCache<>(1024);
    }
    public static ChatVideoCache getInstance() {
        if ( instance == null ) {
            instance = new ChatVideoCache();
        }
        return instance;
    }

    public LruCache<Object, Object> getLru() {
        return lru;
    }

}
