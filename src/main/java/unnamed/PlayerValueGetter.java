package unnamed;

/** PlayerQuery kinds 2 and 3 (position, duration). */
public final class PlayerValueGetter extends PlayerQuery {
    public PlayerValueGetter(PlayerController controller, int kind) {
        super(controller, kind);
    }
}
