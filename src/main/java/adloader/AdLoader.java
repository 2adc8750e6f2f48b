/*
 * Builds one ad queue and one cache per JSON config entry, both keyed by ad unit id, and shows ads
 * through them. Each queue reports every accepted ad to the listener's onAdLoaded, naming its
 * unit. The show method reports a failure both to the listener and to the caller's impression
 * callback.
 */
package adloader;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import adlistener.AdLoadListener;
import app.adqueue.AdQueue;
import app.adqueue.CachedAd;
import app.ads.AdCache;
import app.ads.AdCacheFactory;
import app.ads.ImpressionCallback;

import com.google.android.gms.ads.AdError;

/**
 * Keeps one ad cache per entry of a JSON config ({adUnitId, format, queueSize, loadInterval}) and
 * shows ads from them. Must be created on a thread with a Looper (the caches schedule on it).
 */
public class AdLoader {
    private final Context context;
    private final JSONArray config;
    private final AdLoadListener listener;
    /**
     * A unit id is in both maps or in neither, because load fills them together.
     */
    private final Map<String, AdCache> caches = new HashMap<>();
    private final Map<String, AdQueue<CachedAd>> queues = new HashMap<>();

    public AdLoader(Context context, JSONArray config, AdLoadListener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    /**
     * The first call creates the caches, which start loading; later calls top them up.
     */
    public void load() {
        // With an empty config no cache is made, so every call runs setup again and finds nothing
        // to create.
        if (!caches.isEmpty()) {
            for (AdCache cache : caches.values()) cache.loadAd();
            return;
        }
        for (int i = 0; i < config.length(); i++) {
            JSONObject entry = config.optJSONObject(i);
            String adUnitId = entry.optString("adUnitId");
            // A missing queueSize gives a queue of one ad, and a missing adUnitId becomes the
            // empty string. A repeated unit id replaces the earlier entry in both maps.
            AdQueue<CachedAd> queue = new AdQueue<>(entry.optInt("queueSize", 1), () -> listener.onAdLoaded(adUnitId));
            queues.put(adUnitId, queue);
            caches.put(adUnitId, new AdCacheFactory().createCache(entry.optString("format"), context, adUnitId, queue, entry.optLong("loadInterval", 3600)));
        }
    }

    /**
     * Shows the oldest queued ad of that unit. With none queued, a load starts and the callback
     * hears at once that no ad could be shown.
     */
    public void show(String adUnitId, Activity activity, ImpressionCallback callback) {
        AdQueue<CachedAd> queue = queues.get(adUnitId);
        // Emptiness is read before cache.show, so whatever show does to the queue cannot change
        // the failure reported below.
        boolean empty = queue == null || queue.isEmpty();
        AdCache cache = caches.get(adUnitId);
        if (cache != null) {
            cache.show(activity, callback);
        }
        if (empty) {
            listener.onAdFailed(adUnitId);
            callback.onAdFailedToShowFullScreenContent(new AdError(0, "No ad loaded for " + adUnitId, "adloader"));
        }
    }
}
