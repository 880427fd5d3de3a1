package unnamed;

/** ServiceTask under the name PlayerController gives it here. */
public final class PostedTask extends ServiceTask {
    public PostedTask(PlayerController controller, int kind) {
        super(controller, kind);
    }

    public PostedTask(PlayerController controller, int kind, String url) {
        super(controller, kind, url);
    }
}
