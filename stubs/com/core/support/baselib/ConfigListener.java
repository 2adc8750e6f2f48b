// Stand-in for the maker's remote-config service (com.core.support.baselib, not rebuilt): the result of a config load.
package com.core.support.baselib;

public interface ConfigListener {
    void onErrorMessage();

    void onSuccessMessage();
}
