/*
 * Callback contract with one method per report: server connection state, HTTP traffic in kb, P2P
 * download and upload in kb with a speed, and the current peer list.
 */
package com.alravo.core.p2p;

import java.util.List;

/** What the SDK tells the app about its traffic and connections (posted on the main looper). */
public interface P2pStatisticsListener {
    void onServerConnected(boolean connected);

    void onHttpDownloaded(int kb);

    void onP2pDownloaded(int kb, int speed);

    void onP2pUploaded(int kb, int speed);

    void onPeers(List<String> peers);
}
