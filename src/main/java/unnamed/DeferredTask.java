package unnamed;

/** ServiceTask kind 9 (restart a stream that fell idle), as PlayerController builds it. */
public final class DeferredTask extends ServiceTask {
    public DeferredTask(int kind, PlayerController controller) {
        super(controller, kind);
    }
}
