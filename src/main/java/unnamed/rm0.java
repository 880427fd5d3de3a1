package unnamed;

/** A regular-expression match, as e41 hands it to its transform. */
public interface rm0 {
}
