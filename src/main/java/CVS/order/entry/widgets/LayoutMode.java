/*
 * Selects whether DetailsPane shows one combined pane or one pane per leg.
 */
package CVS.order.entry.widgets;

public enum LayoutMode {
    SINGLE_PANE, MULTIPLE_PANES;
}
