/*
 * Yields a view and then each descendant depth-first, every parent before its children, into a
 * lazily consumed sequence.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

class ViewTreeWalker(
    private val view: View,
) {
    suspend fun SequenceScope<View>.walk() {
        walkTree(view)
    }

    private suspend fun SequenceScope<View>.walkTree(node: View) {
        yield(node)
        if (node is ViewGroup) {
            node.children.forEach { walkTree(it) }
        }
    }
}
