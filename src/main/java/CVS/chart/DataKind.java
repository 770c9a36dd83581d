package CVS.chart;

/**
 * Told when a chart is added to or removed from its owner.
 */
interface DataKind {
    void onElementAdded(AbstractChart chart);

    void onElementRemoved(AbstractChart chart);
}
