// TEMPORARY placeholder for the P2P SDK's local proxy, to be replaced by issue 6: it serves
// nothing.
package com.alravo.sdk

abstract class AbsProxy {
    companion object {
        @JvmStatic
        fun b(proxy: AbsProxy) {}
    }
}
