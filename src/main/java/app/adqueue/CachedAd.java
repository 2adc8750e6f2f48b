/*
 * Immutable pairing of a loaded ad with the timestamp it was given; both are set once in the
 * constructor.
 */
package app.adqueue;

import java.sql.Timestamp;

/**
 * A loaded ad and the time it loaded.
 */
public class CachedAd<T> {
    private final Timestamp timestamp;
    private final T ad;

    public CachedAd(Timestamp timestamp, T ad) {
        this.timestamp = timestamp;
        this.ad = ad;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public T getAd() {
        return ad;
    }
}
