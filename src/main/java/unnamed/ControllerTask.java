package unnamed;

/** ServiceTask under the name PlayerController gives it here. */
public final class ControllerTask extends ServiceTask {
    public ControllerTask(PlayerController controller, int kind) {
        super(controller, kind);
    }

    public ControllerTask(PlayerController controller, int kind, String url) {
        super(controller, kind, url);
    }
}
