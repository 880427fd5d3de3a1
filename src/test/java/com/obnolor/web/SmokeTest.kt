package com.obnolor.web

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmokeTest {
    @Test
    fun appName() {
        val app: Application = RuntimeEnvironment.getApplication()
        assertEquals("ObnoLor", app.getString(R.string.app_name))
    }
}
