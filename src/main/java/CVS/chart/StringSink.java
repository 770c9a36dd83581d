package CVS.chart;

/**
 * Accepts strings to add and strings to remove.
 */
interface StringSink {
    void add(String s);
    void remove(String s);
}
