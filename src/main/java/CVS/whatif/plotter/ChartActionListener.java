package CVS.whatif.plotter;

/**
 * Callback for chart series lifecycle events (add, remove, replace).
 */
public interface ChartActionListener {

    /**
     * Invoked when a new chart series is selected and created.
     *
     * @param descriptor the newly created series
     */
    public void onSelect(ChartSeries descriptor);

    /**
     * Invoked when a chart series is removed.
     *
     * @param descriptor the series to remove
     */
    public void onRemove(ChartSeries descriptor);

    /**
     * Invoked when an existing chart series is replaced by an edited version.
     *
     * @param oldcd the previous series
     * @param newcd the replacement series
     */
    public void onReplace(ChartSeries oldcd, ChartSeries newcd);

}
