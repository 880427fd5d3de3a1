package unnamed;

/** Kind 3: sets the active player's resize mode to value. */
public final class DelayedCall implements Runnable {
    private final int value;
    private final int kind;
    private final Object target;

    public DelayedCall(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ListenerRegistry player = ((PlayerController) target).activePlayer;
        if (player != null) {
            player.setResizeMode(value);
        }
    }
}
