/*
 * Startup coroutine body: stores the page URL and sets retryInProgress on the activity, then runs
 * ActivityBootstrap case 0 with the same scope and continuation and returns its result, which can
 * be the suspended marker.
 */
package unnamed

import com.obnolor.web.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * The start: loads the web app's page (ActivityBootstrap case 0), or shows the error overlay when
 * it cannot be reached. The page URL is the system property `page.url`, by default the app's web
 * host's /app/.
 */
class StartupTask(
    private val activity: MainActivity,
    completion: Continuation<*>?
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
        // The property is read at each start; when it is unset the built-in default is used.
        activity.currentUrl = System.getProperty("page.url", "https://api.example/app/")
        activity.retryInProgress = true
        return ActivityBootstrap(activity, null, 0).invoke(scope, completion)
    }
}
