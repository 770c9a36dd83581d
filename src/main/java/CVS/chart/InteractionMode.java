package CVS.chart;

//==============================================================================
public enum InteractionMode
{
    /**
     * Default chart interaction
     */
    DEFAULT,

    /**
     * Chart is in selection state
     */
    SELECTION,

    /**
     * Chart is in print mode
     */

    PRINT
}
// EOF
