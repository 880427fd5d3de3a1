/*
 * Maps page navigation onto MainActivity's error overlay: goToView sets canSkipNext and shows the
 * internet error, goToScreen hides it.
 */
package unnamed

import com.obnolor.web.MainActivity

/** The page's offline overlay, shown as the activity's internet error overlay. */
class ScreenNavigator(private val activity: MainActivity) {
    /** Back to the screen: hides the overlay. */
    fun goToScreen() = activity.hideErrorView()

    /** Shows the offline overlay; the network's return hides it (canSkipNext). */
    fun goToView(view: String) {
        activity.canSkipNext = true
        activity.showError("internet")
    }
}
