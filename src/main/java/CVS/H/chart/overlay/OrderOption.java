package CVS.H.chart.overlay;

/**
 * Visibility switches configured by order view settings.
 */
public enum OrderOption {

    /**
     * Show the orders.
     */
	SHOW_ORDERS,

    /**
     * Show the order's price level.
     */
	SHOW_PRICE_LEVEL,

    /**
     * Show the order's price value.
     */
	SHOW_PRICE_VALUE
}
