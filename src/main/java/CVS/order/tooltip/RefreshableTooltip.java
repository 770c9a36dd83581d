/*
 * Base for tooltips whose items follow an active flag and two prices for one instrument. update
 * stores new values and calls the onChanged hook only when something has changed. Subclasses
 * refresh their items in that hook.
 */
package CVS.order.tooltip;

import CVS.contract.Contract;

public class RefreshableTooltip extends Tooltip
{
    Contract instrument;
    private boolean active;
    private double primaryValue;
    private double secondaryValue;

    protected RefreshableTooltip(Contract instrument, TooltipSettings settings)
    {
        super(settings);

        this.instrument = instrument;

        // Both prices start as NaN and active starts as false until the first update.
        secondaryValue = Double.NaN;
        primaryValue = Double.NaN;
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;

        instrument = null;

        super.release();
    }

    public void update(boolean active, double priceOfInterest, double extraInfo)
    {
        // Double.compare treats NaN as equal to NaN. So on a fresh tooltip, update(false, NaN,
        // NaN) changes nothing and onChanged is not called.
        if (this.active == active && Double.compare(this.primaryValue, priceOfInterest) == 0 && Double.compare(this.secondaryValue, extraInfo) == 0)
            return;

        this.active = active;
        this.primaryValue = priceOfInterest;
        this.secondaryValue = extraInfo;

        onChanged();
    }

    public boolean isActive()
    {
        return active;
    }

    public double getPrimaryValue()
    {
        return primaryValue;
    }

    public double getSecondaryValue()
    {
        return secondaryValue;
    }

    protected void onChanged()
    {
    }
}
