/*
 * run builds one JSON object holding phase and the JSON-escaped label and passes it to the page's
 * onSyncStatus callback; any caseId other than 2 does nothing.
 */
package unnamed

/** A job posted to the UI thread; case 2 shows the sync status (phase 0 to 100 and its label) to the page. */
class UiRunnable(
    private val phase: Int,
    private val caseId: Int,
    private val bridge: WebBridge,
    private val label: String,
) : Runnable {
    override fun run() {
        when (caseId) {
            2 -> bridge.activity.evaluateJsCallback("onSyncStatus", """{"phase":$phase,"label":"${WebBridge.escapeJson(label)}"}""")
        }
    }
}
