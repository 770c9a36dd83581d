package CVS.app.filter.value;

/**
 * Marks the objects that stand as values in a filter expression: literals, terms, term chains
 * and parsed tokens.
 */
public interface FilterValue {
}
