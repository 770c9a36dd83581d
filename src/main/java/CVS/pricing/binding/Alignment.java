package CVS.pricing.binding;

/**
 * Alignment options for section rows.
 */
public enum Alignment
{
    /**
     * Align to left.
     */
    LEFT,

    /**
     * Align to center.
     */
    CENTER,

    /**
     * Align to right.
     */
    RIGHT
}
