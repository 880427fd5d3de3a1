package com.alravo.core.signaling;

import unnamed.ue0;

public interface SignalListener {
    void onOpen();

    /**
     * signal carries the name of the signaling that delivered info.
     */
    void onMessage(ue0 info, String signal);

    void onClose();
}
