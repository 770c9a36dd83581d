package CVS.pricing.binding;

/**
 * Orientation for proportional split panels.
 */
public enum Orientation
{
    /**
     * Horizontal orientation.
     */
    HORIZONTAL,

    /**
     * Vertical orientation.
     */
    VERTICAL
}
