package launcher

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obnolor.web.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import webhost.ImageHost
import webhost.PageHost
import kotlin.system.exitProcess

/**
 * The start command (README): starts the page and image hosts from stubs/, starts the app in
 * Robolectric and prints what the screen shows. With the argument "down" the page host is not
 * started, so the start meets the error overlay.
 */
fun main(args: Array<String>) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    // Robolectric loads Screen in its own class loader, so the choice goes by a system property.
    if (args.contains("down")) System.setProperty("launcher.page", "down")
    val result = JUnitCore.runClasses(Screen::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class Screen {
    @Test
    fun show() {
        val images = ImageHost(0)
        val page = if (System.getProperty("launcher.page") == "down") null else PageHost(0, images.url("/logo.png"))
        System.setProperty("page.url", page?.pageUrl() ?: "http://127.0.0.1:9/app/")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 10_000
        while (shadowOf(activity.webView).lastLoadedUrl == null && !activity.startupFailed && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        println("Page URL loaded: " + (shadowOf(activity.webView).lastLoadedUrl ?: "none"))
        println("Error overlay: " + if (activity.errorShown) "shown" else "hidden")
        println("Player: " + if (activity.playerManager.fullscreen) "shown" else "hidden")
        println("Loading spinner: " + if (activity.loadingView?.visibility == View.VISIBLE) "shown" else "hidden")
        printTexts(activity.rootLayout!!)
        page?.stop()
        images.stop()
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("Text: " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
