/*
 * Function0 task that hands one incoming text message to the PeerChannel's listener as a
 * JsonObject. The listener is read when the task runs, not when it is created, so a listener set
 * or cleared in between is the one that counts.
 */
package com.alravo.core.p2p;

import com.alravo.core.utils.JsonUtils;
import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TextMessageTask extends Lambda implements Function0 {
    final String msg;
    final PeerChannel outer;

    public TextMessageTask(PeerChannel peerChannel, String str) {
        super(0);
        this.outer = peerChannel;
        this.msg = str;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    /**
     * The text is parsed as JSON into a JsonObject. If parsing yields null, an empty JsonObject
     * is delivered instead, so the listener never receives null.
     */
    public final void run() {
        // With no listener, the text is never parsed.
        AbstractDataChannelPeer abstractDataChannelPeer = outer.listener;
        if (abstractDataChannelPeer != null) {
            Object obj = JsonUtils.fromJson(msg, JsonObject.class);
            if (obj == null) {
                obj = new JsonObject();
            }
            abstractDataChannelPeer.didReceiveJSONMessage((JsonObject) obj);
        }
    }
}
