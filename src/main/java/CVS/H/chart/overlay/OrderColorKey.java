package CVS.H.chart.overlay;

/**
 * Paint colors owned by order view settings.
 */
public enum OrderColorKey {

    /**
     * Color of buy orders.
     */
	BUY,

    /**
     * Color of sell orders.
     */
	SELL,

    /**
     * Text box fill color.
     */
	BOX
}
