/*
 * Callback for a range model: each call passes the absolute extent first, then the selected
 * sub-range.
 */
package CVS.forwardcurve;

public interface BoundsListener {
    void setValueBounds(
        double absMin, double absMax,
        double selMin, double selMax);

    void setTimeBounds(
        long absMinTime, long absMaxTime,
        long selMinTime, long selMaxTime);
}
