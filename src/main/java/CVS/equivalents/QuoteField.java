package CVS.equivalents;

/**
 * What changed in a board's quote; ALL when a new book replaced every value.
 */
public enum QuoteField {
    ALL
}
