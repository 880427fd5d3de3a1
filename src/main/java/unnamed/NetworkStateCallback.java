package unnamed;

/** NetworkCallbackImpl under the name PlayerController gives it. */
public final class NetworkStateCallback extends NetworkCallbackImpl {
    public NetworkStateCallback(int kind, Object target) {
        super(kind, target);
    }
}
