/*
 * Callback invoked after RoiCalculator.performUpdate refreshes its ROI computers.
 */
package CVS.quotes;

public abstract interface RoiListener {
    public abstract void onUpdate();
}
