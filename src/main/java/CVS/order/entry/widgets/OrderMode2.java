package CVS.order.entry.widgets;

/**
 * Enumeration for the various order modes.
 */
public enum OrderMode2 {

    /**
     * OrderQuantityPanel maps any value other than PLACE_ORDER to OrderMode.REPLACE_ORDER.
     */
    PLACE_ORDER, REPLACE_ORDER
}
