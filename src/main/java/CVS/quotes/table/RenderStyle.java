/*
 * Selects which renderer class QuoteTable creates for each cell.
 */
package CVS.quotes.table;

public enum RenderStyle {
    FIRST_FIVE_QUARTER, SECOND_FIVE_QUARTER, PACKS_AND_BUNDLES, DEFAULT, NONE;
}
