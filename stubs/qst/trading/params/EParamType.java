// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/** The kind of a parameter and of its values. */
public enum EParamType {
    BOOL, INT, LONG, DOUBLE, PRICE, DATE, COLOR, CURRENCY, TEXT, INDICATOR
}
