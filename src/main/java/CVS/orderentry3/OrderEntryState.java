package CVS.orderentry3;

import CVS.order.tooltip.TooltipSettings;

/**
 * The colour scheme and tooltip settings that the order and position cell renderers hand to the
 * graphical cell they paint; both start at their defaults.
 */
public class OrderEntryState
{
	private final ColorSettings items = new ColorSettings();
	private final TooltipSettings tooltip = new TooltipSettings();

	public ColorSettings getItems()
	{
		return items;
	}

	public TooltipSettings getTooltip()
	{
		return tooltip;
	}
}
