package CVS.H.chart.overlay;

/**
 * Sizes of the order view.
 */
public enum StyleSizeKey {

    /**
     * Font size of the order labels
     */
	FONT_SIZE
}
