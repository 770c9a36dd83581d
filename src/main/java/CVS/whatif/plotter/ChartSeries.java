package CVS.whatif.plotter;

/**
 * Represents a series in a chart, linking a payoff calculation model and a line style.
 * Each of the objects in this class is an independent series on the chart which has its own formatting options.
 * In addition, the series has a DataDescriptor which describes how its points are calculated.
 */
class ChartSeries {
    /**
     * The graphical representation of the chart lines and their settings.
     */
    private EntryRow style;

    /**
     * The calculation settings used to arrive at the same line.
     */
    private DataDescriptor model;

    /**
     * Creates a new series with the given model and style.
     *
     * @param model The calculation settings of the series.
     * @param style Describes the way in which the series of points is styled.
     */
    public ChartSeries(DataDescriptor model, EntryRow style) {
        // Both fields are set only here and the class has no setters, so a change always means a
        // new series, as built by SeriesFactory.
        this.style = style;
        this.model = model;
    }

    /**
     * Returns the style used to draw the series.
     *
     * @return The style used to format the current series.
     */
    public EntryRow getStyle() {
        return style;
    }

    /**
     * Returns the model used to calculate the current series.
     *
     * @return The model describing how the current series was calculated.
     */
    public DataDescriptor getModel() {
        return model;
    }

    /**
     * Returns a simple string describing the series information in a human-readable format.
     *
     * @return A human-readable form of the current object.
     */
    @Override
    public String toString() {
        // Style and model must be non-null here and in equals.
        return style.toString() + ", " + model.toString();
    }

    /**
     * Compares the current series to the given object to determine if they are identical.
     *
     * @param obj The object to which to compare the current series (can also be <code>null</code>.
     * @return <code>true</code> If the object is a <code>ChartSeries</code> object with all properties being
     *         identical to those of the current chart.
     */
    @Override
    public boolean equals(Object obj) {
        boolean output = false;

        if(obj == null)
            output = false;
        else if(obj == this)
            output = true;
        else if(obj instanceof ChartSeries) {
            ChartSeries series2 = (ChartSeries)obj;
            // The other series' style must not be null, since its equals is called directly.
            output = series2.getStyle().equals(style) && series2.getModel().equals(model);
            series2 = null;
        }

        return output;
    }
}
