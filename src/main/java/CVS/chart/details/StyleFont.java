package CVS.chart.details;

/**
 * Font roles of the details drawing. <br>
 */
public enum StyleFont {

    /**
     * Font type of tooltip header.
     */
    TOOLTIP_HEADER,

    /**
     * Font type of tooltip values.
     */
    TOOLTIP_VALUES,

    /**
     * Font of the Details header.
     */
    DETAILS_HEADER,

    /**
     * Font of the Details stories.
     */
    DETAILS_STORIES,

    /**
     * Font of the Details sources.
     */
    DETAILS_SOURCES,

    /**
     * Font of the Details page lines.
     */
    DETAILS_PAGES,

    /**
     * Font of dialog headers.
     */
    DIALOG_HEADER,

    /**
     * Font of dialog sources.
     */
    DIALOG_SOURCES,
}
