package com.renmetor.common.core.loader;

/**
 * Progress of a {@link ProgramDataLoader}; what is the loader's request code.
 */
public interface ProgramLoadListener {
    void onLoadStart(int what);

    void onLoadProgress(int what, int progress);

    void onLoadFinish(int what, String msg, Object data);

    void onLoadError(int what);
}
