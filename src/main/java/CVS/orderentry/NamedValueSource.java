package CVS.orderentry;

/**
 * A named source that reports whether it accepts a given string value.
 */
interface NamedValueSource {
    String getName();

    boolean accepts(String value);
}
