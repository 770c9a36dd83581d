package CVS.chart;

/**
 * Told when a chart panel changes.
 */
interface ObjectListener {
    void onPanelChanged(ChartPanel panel);
}
