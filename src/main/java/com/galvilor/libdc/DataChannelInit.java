package com.galvilor.libdc;

/**
 * A configuration for a data channel.
 */
public final class DataChannelInit {
    /**
     * Reliability mode.
     */
    final Reliability mReliability;
    /**
     * Whether the data channel is negotiated by the user or not.
     */
    final boolean mNegotiated;
    /**
     * The user-provided identifier for a negotiated data channel.
     */
    final Short mId;
    /**
     * Subprotocol name.
     */
    final String mProtocol;

    /**
     * Value object representing a new data channel configuration
     *
     * @param reliability  Reliability mode.
     * @param negotiated   Whether the data channel is negotiated by the user or not.
     * @param id           The user-provided identifier for a negotiated data channel.
     * @param protocol     Subprotocol name.
     */
    public DataChannelInit(Reliability reliability, boolean negotiated, Short id, String protocol) {
        // Values are stored as given with no checks; id is a boxed Short, so it may be null, and
        // nothing here ties it to whether the channel is negotiated.
        mReliability = reliability;
        mNegotiated = negotiated;
        mId = id;
        mProtocol = protocol;
    }

    public Short getId() {
        return mId;
    }

    public boolean getNegotiated() {
        return mNegotiated;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public Reliability getReliability() {
        return mReliability;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, and a null id or protocol prints as the text null.
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("DataChannelInit").append("{");
        logMsg.append("mReliability").append("=").append(mReliability).append(",");
        logMsg.append("mNegotiated").append("=").append(mNegotiated).append(",");
        logMsg.append("mId").append("=").append(mId).append(",");
        logMsg.append("mProtocol").append("=").append(mProtocol);
        logMsg.append("}");
        return logMsg.toString();
    }
}
