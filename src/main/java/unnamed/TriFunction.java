package unnamed;

/** A three-argument Kotlin function, under the name its lambdas use. */
public interface TriFunction extends PieceListener {
}
