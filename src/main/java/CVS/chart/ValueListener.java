/*
 * A callback that is passed an id, its new string value and an enable flag.
 */
package CVS.chart;

public interface ValueListener {
    void onValueChanged(String id, String newValue, boolean enable);
}
