package CVS.chart;

/**
 * Accepts one name at a time.
 */
interface NameHandler {
    void handleName(String name);
}
