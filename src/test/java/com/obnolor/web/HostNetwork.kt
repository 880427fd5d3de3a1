/*
 * Shared test setup that gives Robolectric's active network the internet capability, so activity
 * tests that call it before launch find the device online. It changes only the shadow
 * ConnectivityManager's state for that network.
 */
package com.obnolor.web

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The device online, as MainActivity reads it at its start (ConnectivityCheck.readFrom):
 * Robolectric's active network reports no capabilities, so it gets the internet one.
 */
fun hostOnline() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    val internet = NetworkCapabilities.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
}
