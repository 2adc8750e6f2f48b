/*
 * Callbacks telling a caller that one ad unit loaded an ad or failed.
 */
package adlistener;

public interface AdLoadListener {
    void onAdLoaded(String adUnitId);

    void onAdFailed(String adUnitId);
}
