/*
 * Stand-in for the video service's client SDK (not to be had here): the connection's callbacks.
 */
package com.velreren.tv.client;

public interface ConnectionListener {
    void onConnected();

    void onAuthSuccess();

    void onDisconnected();

    void onError(int errorCode);
}
