/*
 * Base for box tree nodes: stores the four-character box type as an int and turns such a value
 * into text through media3's Mp4Box.
 */
package unnamed;

import androidx.media3.container.Mp4Box;

/** media3's Mp4Box (a node of the MP4 box tree) under the name ContainerNode extends. */
public abstract class TreeElement {
    /** The box type (fourcc). */
    public final int id;

    public TreeElement(int id) {
        this.id = id;
    }

    /** The box type as printable text, as media3's Mp4Box.getBoxTypeString gives it. */
    public static String describe(int id) {
        return Mp4Box.getBoxTypeString(id);
    }
}
