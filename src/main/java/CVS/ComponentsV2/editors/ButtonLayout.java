package CVS.ComponentsV2.editors;

/**
 * Defines the layout style for integer editor buttons.
 */
public enum ButtonLayout
{
    /**
     * Buttons arranged on either side of the input field.
     */
    SIDE_BUTTONS,

    /**
     * Spinning buttons: increase button on top, decrease button on bottom.
     */
    SPINNING_BUTTONS
}
