package unnamed;

import kotlin.jvm.functions.Function3;

/** A three-argument Kotlin function (kotlin.jvm.functions.Function3). */
public interface PieceListener extends Function3<Object, Object, Object, Object> {
}
