/*
 * A single-method callback that is passed a changed int value.
 */
package CVS.chart;

public interface IntListener {
    void onValueChanged(int val);
}
