package CVS.chart.details;

/**
 * Color of painted objects.
 */
public enum StyleColor {

    ///////////////////////////////////////////////////////////////////////////
    /////////////////////// DRAWING COLORS   ////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Vertical marker line.
     */
    VERTICAL_MARKER,


    ///////////////////////////////////////////////////////////////////////////
    /////////////////////// DETAILS COLORS   ////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Border line around the Details panel.
     */
    DETAILS_BORDER,

    /**
     * The background of the Details panel header.
     */
    DETAILS_HEADER_BG,

    /**
     * The foreground (text) of the Details panel header.
     */
    DETAILS_HEADER_FG,

    /**
     * Foreground color of the Details panel stories.
     */
    DETAILS_STORIES_FG,

    /**
     * Background color of the Details panel stories.
     */
    DETAILS_STORIES_BG,

    /**
     * Text color of the source field in the Details panel.
     */
    DETAILS_SOURCES,

    /**
     * Text color of the page line field in the Details panel.
     */
    DETAILS_PAGES,

    /**
     * Color of a story that is under the mouse cursor on the Details panel.
     */
    DETAILS_HOVER

}
