/*
 * Delayed job that holds the hovered source and point and, when it fires, asks its controller to
 * show that tooltip.
 */
package CVS.q.c.d.c.tooltip;

import CVS.util.ScheduledTask;

import java.util.Objects;

class TooltipTask extends ScheduledTask
{
	private final int x;
	private final int y;
	private final TooltipSource source;
	final TooltipController controller;
	public TooltipTask(
			TooltipController c, 
			TooltipSource source, int x, int y)
	{
		super();
		// A null controller fails here, at construction.
		this.controller= Objects.requireNonNull(c);
		this.x= x;
		this.y= y;
		this.source= source;
	}
	@Override
	public void execute() 
	{
		controller.showTooltip(source, x, y);
	}

}
