/*
 * Remembers one value and the order side it was stored for, so callers can skip repeat work.
 */
package CVS.ladder.view2;

class LastValueCache extends CVS.LifecycleObject
{
    private double lastValue = Double.NaN;
    private CVS.order.Side lastKey = null;


    public LastValueCache()
    {
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        clear();
        super.release();
    }

    public void clear()
    {
        lastValue = Double.NaN;
        lastKey = null;
    }

    /**
     * True only when the side matches and both values are non-NaN and equal by Double.compare;
     * after clear it is always false.
     */
    public boolean isCachedFor(double value, CVS.order.Side key)
    {
        if (lastKey != key)
            return false;
        if ((!Double.isNaN(lastValue)) && (!Double.isNaN(value)))
            return Double.compare(lastValue, value) == 0;
        return false;
    }

    public void remember(double v, CVS.order.Side key)
    {
        lastValue = v;
        lastKey = key;
    }
}
