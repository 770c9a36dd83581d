/*
 * Receives spinner steps as non-negative sizes, one method per direction.
 */
package CVS.chainpanel;

public interface SpinnerListener {

    public void onDecrement(int step);

    public void onIncrement(int step);
}
