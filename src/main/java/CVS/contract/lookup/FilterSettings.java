package CVS.contract.lookup;

/**
 * How the group chosen in a symbol lookup narrows the symbols: by exchange or by category.
 */
public enum FilterSettings {
    EXCHANGE,
    CATEGORY
}
