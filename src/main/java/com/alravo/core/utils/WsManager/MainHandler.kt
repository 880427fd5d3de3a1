package com.alravo.core.utils.WsManager

import android.os.Handler
import android.os.Looper

/** The main-looper handler that websocket reconnects are timed on. */
object MainHandler : Handler(Looper.getMainLooper())
