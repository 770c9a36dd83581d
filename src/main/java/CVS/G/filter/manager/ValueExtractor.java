package CVS.G.filter.manager;

/**
 * Reads the named value from one item. FilterManager2 skips null results when collecting distinct
 * values.
 */
public interface ValueExtractor {
    Object extract(Object item, String variableName);
}
