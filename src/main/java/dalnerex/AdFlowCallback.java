/*
 * A single-method callback, run when an ad flow has finished.
 */
package dalnerex;

@FunctionalInterface
public interface AdFlowCallback {
    void onFlowComplete();
}
