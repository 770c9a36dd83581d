/*
 * Receives the pad's commands: a reset, or an increase or decrease by a step.
 */
package CVS.orderentry.support;

public interface PadListener
{
    public void onReset();
    public void onIncrease(int step);
    public void onDecrease(int step);
}
