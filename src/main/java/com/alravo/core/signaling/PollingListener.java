package com.alravo.core.signaling;

import unnamed.pe0;

public interface PollingListener {
    /**
     * ex may be null when a reply cannot be parsed.
     */
    void onError(Exception ex);
    void onOpen(int version);
    void onMessage(pe0 msg);
    void onClose();
}
