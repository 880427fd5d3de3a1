/*
 * Converts each (step, total) report to a percentage posted on the UI thread; caseIds other than 2
 * do nothing.
 */
package unnamed

/** The sync's step callback; case 2 shows each step of the bridge's sync as a status phase. */
class ProgressCallback(private val caseId: Int, private val bridge: WebBridge) : (Int, Int) -> Unit {
    override fun invoke(step: Int, total: Int) {
        when (caseId) {
            // Integer math: step 3 of 8 gives 37; a total of 0 throws ArithmeticException.
            2 -> bridge.activity.runOnUiThread(UiRunnable(step * 100 / total, 2, bridge, "Sincronizando..."))
        }
    }
}
