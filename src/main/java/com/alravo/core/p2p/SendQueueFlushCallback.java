/*
 * Function1 callback that acts on the AbstractDataChannelPeer that created it. It uses only that
 * peer's sending flag and its flushSendQueue method.
 */
package com.alravo.core.p2p;

import com.alravo.core.logger.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Callback that receives whether the queued send data was verified, and either stops sending or
 * flushes the queue.
 */
final class SendQueueFlushCallback extends Lambda<Object> implements Function1<Object, Object> {
    final AbstractDataChannelPeer outer;

    public SendQueueFlushCallback(AbstractDataChannelPeer peer) {
        super(1);
        this.outer = peer;
    }

    @Override
    public Object invoke(Object verified) {
        // The argument is cast to Boolean and unboxed. A non-Boolean argument throws
        // ClassCastException, and null throws NullPointerException.
        invoke(((Boolean) verified).booleanValue());
        return Unit.INSTANCE;
    }

    public final void invoke(boolean verified) {
        // On failure the sending flag is cleared so a later send can start again. On success the
        // queue is flushed.
        if (!verified) {
            outer.sending = false;
            Logger.error("datachannel send buffer error!");
        } else {
            outer.flushSendQueue();
        }
    }
}
