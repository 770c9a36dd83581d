package CVS.util;

/**
 * Returns true when the given object passes this filter's test.
 */
public interface ObjectFilter {
    boolean accept(Object object);

    /** The same as accept. */
    default boolean accepts(Object object) {
        return accept(object);
    }
}
