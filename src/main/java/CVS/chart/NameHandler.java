package CVS.chart;

/**
 * Told the name of a splitter that the user has moved.
 */
interface NameHandler {
    void onSplitterMoved(String name);
}
