/*
 * Callback invoked by Tooltip.notifyListener so an owner can react to tooltip changes.
 */
package CVS.order.tooltip;

public interface TooltipListener
{
    public abstract void onChange();
}
