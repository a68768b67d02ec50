package org.galvovo.libadblockplus;

/**
 * Stand-in for the native ad-block library's filter-change callback (see FilterEngine): the engine
 * calls it with an action name and the subscription's state when a subscription changes.
 */
public abstract class FilterChangeCallback {
    public abstract void filterChangeCallback(String action, JsValue jsValue);
}
