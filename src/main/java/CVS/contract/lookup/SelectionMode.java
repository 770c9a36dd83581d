package CVS.contract.lookup;

/**
 * How many contracts a lookup pane lets the user pick: one, several, or several of one symbol.
 */
public enum SelectionMode {
    SINGLE,
    MULTIPLE,
    MULTIPLE_SINGLE_SYMBOL
}
