/*
 * A single-method callback that is passed a DrawGroup that has changed.
 */
package CVS.chart;

interface ObjectListener {
    void onChanged(DrawGroup panel);
}
