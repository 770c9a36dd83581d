package CVS.chart;

/**
 * An abstract class for Master Item that shows all components as Arrows
 */
public abstract class ArrowMarkerItem extends AbstractIndicator
{
    /** The type of arrows: 0 down, 1 up, 2 left. */
    private byte arrowType;

    /** Constructor */
    public ArrowMarkerItem()
    {
        // The arrow type starts at 0 (down) until setArrowType is called.
        showAll = true;
        arrowType = 0;
    }

    /**
     * Sets the type of the arrow, all arrows will use this type
     *
     * @param arrowType the arrow type.
     */
    public void setArrowType(byte arrowType)
    {
        // Each call adds a component named after the type; values other than 0, 1 and 2 are
        // treated like 0.
        this.arrowType = arrowType;

        // Add a component
        if (arrowType == 0)
            addComponent(getTypeName(), "Down Arrow");
        else if (arrowType == 1)
            addComponent(getTypeName(), "Up Arrow");
        else if (arrowType == 2)
            addComponent(getTypeName(), "Left Arrow");
        else
            addComponent(getTypeName(), "Down Arrow");
    }

    /** Add component */
    @Override
    protected final void addComponent(String name, String color)
    {
        super.addComponent(name, color);
    }

    /**
     * Compute component value
     *
     * @param name component name
     * @param data data point to compute
     * @return the computed value
     */
    @Override
    protected double computeComponentValue(String name, Object data)
    {
        // The arrow is anchored at the high for type 0, the low for 1 and the last price for 2;
        // other types use the high. The data must be a PriceBar whenever isValid accepts it.
        if (isValid(data))
        {
            // Get the bar
            PriceBar bar = (PriceBar)data;

            // Return the value according to arrow type
            if (arrowType == 0)
                return (bar.getValue(PriceField.HIGH));
            else if (arrowType == 1)
                return (bar.getValue(PriceField.LOW));
            else if (arrowType == 2)
                return (bar.getValue(PriceField.LAST));
            else
                return (bar.getValue(PriceField.HIGH));
        }

        // Data rejected by isValid yields NaN for the component.
        return (Double.NaN);
    }

    /**
     * Is the data valid for computation
     *
     * @param data value
     * @return true if valid
     */
    protected boolean isValid(Object data)
    {
        // Every value is accepted unless a subclass overrides this.
        return (true);
    }
}
