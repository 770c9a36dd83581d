package CVS.chart;

/**
 * Host of chart buttons: shows and hides their balloons, and adds no members of its own.
 */
public interface Renderable
extends TooltipHost {
}
