package CVS.trade.ticket;

/**
 * enumeration for the different type of layouts that the trade ticket can assume
 */
enum LayoutStyle {
    /**
     * DEFAULT puts the buy/sell pane beside the side selector and stacks the contingency editor.
     * TWO_COLUMNS splits them into equal columns.
     */
    DEFAULT, TWO_COLUMNS
}
