/*
 * Callbacks fired when the internet connection is gained or lost.
 */
package com.syvotec.linxgames.interfaces;

public interface LinxNetworkStateListener {

    void onInternetConnected();
    void onInternetDisconnected();
}
