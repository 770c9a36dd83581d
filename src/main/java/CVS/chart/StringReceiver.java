/*
 * Accepts strings through the append, prepend and replace calls.
 */
package CVS.chart;

public interface StringReceiver {
    void append(String s);
    void prepend(String s);
    void replace(String s);
}
