package com.alravo.core.p2p;

import com.alravo.core.utils.JsonUtils;

import unnamed.CleanupAction;
import unnamed.KotlinUnit;
import unnamed.LambdaBase;
import com.google.gson.JsonObject;

final class PeerChannel$setupDC$1$onText$1 extends LambdaBase implements CleanupAction {
    final String msg;
    final PeerChannel outer;

    public PeerChannel$setupDC$1$onText$1(PeerChannel peerChannel, String str) {
        super(0);
        this.outer = peerChannel;
        this.msg = str;
    }

    @Override // unnamed.CleanupAction
    public Object invoke() {
        run();
        return KotlinUnit.INSTANCE;
    }

    /**
     * The text is parsed as JSON into a JsonObject. If parsing yields null, an empty JsonObject
     * is delivered instead, so the listener never receives null.
     */
    public final void run() {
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
