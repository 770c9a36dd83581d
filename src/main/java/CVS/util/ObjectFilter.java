package CVS.util;

/**
 * Returns true when the given object passes this filter's test.
 */
public interface ObjectFilter {
    boolean accept(Object object);
}
