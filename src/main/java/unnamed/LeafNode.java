package unnamed;

/** media3's Mp4Box.LeafBox: a box with no child boxes, found by ContainerNode.findLeaf. */
public final class LeafNode extends TreeElement {
    public LeafNode(int id) {
        super(id);
    }
}
