/*
 * Tree node holding two child lists, leaf boxes and nested containers, plus a timestamp. Lookups
 * scan the children linearly and return the first match or null.
 */
package unnamed;

import androidx.media3.container.Mp4Box.LeafBox;

import java.util.ArrayList;
import java.util.Arrays;

public final class ContainerNode extends TreeElement {
    final public ArrayList<LeafBox> leaves;
    final public ArrayList<ContainerNode> containers;
    final public long timestamp;

    public ContainerNode(int index, long timestamp) {
        super(index);
        this.timestamp = timestamp;
        leaves = new ArrayList<>();
        containers = new ArrayList<>();
    }

    /**
     * Matches on the child's id, so when ids repeat, the earliest added child wins.
     */
    public ContainerNode findContainer(int containerIndex) {
        for (var container : containers) {
            if (container.id == containerIndex) {
                return container;
            }
        }
        return null;
    }

    /**
     * Compares each leaf's type field, not a list position, and returns null when nothing matches.
     */
    public LeafBox findLeaf(int recordIndex) {
        for (var leaf : leaves) {
            if (leaf.type == recordIndex) {
                return leaf;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return describe(id) + " leaves: " + Arrays.toString(leaves.toArray()) + " containers: " + Arrays.toString(containers.toArray());
    }
}
