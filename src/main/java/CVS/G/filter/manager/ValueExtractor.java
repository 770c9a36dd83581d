package CVS.G.filter.manager;

/**
 * Reads the named value from one item. FilterCatalog skips null results when collecting distinct
 * values.
 */
public interface ValueExtractor {
    Object extract(Object item, String variableName);
}
