// Stand-in for org.wysaid's SharedContext (android-gpuimage-plus, not served): the EGL context the
// GPU filters run in. The CPU stand-in of CGEImageHandler needs none, so this holds no state.
package org.wysaid.common;

public class SharedContext {
    public static SharedContext create() {
        return new SharedContext();
    }

    /**
     * Empty; the real one binds EGL.
     */
    public void makeCurrent() {
    }

    public void release() {
    }
}
