package unnamed;

import kotlin.Unit;

/** kotlin.Unit's instance, renamed. */
public final class KotlinUnit {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private KotlinUnit() {
    }
}
