/*
 * Distinguishes placing a new order from replacing an existing one.
 */
package CVS.order.entry.widgets;

public enum EntryMode {PLACE_ORDER, REPLACE_ORDER}
