/*
 * Two horizontal alignments that SelectorStyle maps onto LadderAlignment values for the selector
 * config.
 */
package CVS.priceselector;

public enum Alignment {
    LEFT,
    RIGHT
}
