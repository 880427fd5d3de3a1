package unnamed;

import kotlin.jvm.functions.Function0;

/** A no-argument Kotlin function (kotlin.jvm.functions.Function0). */
public interface CleanupAction extends Function0<Object>, Callback<Object> {
}
