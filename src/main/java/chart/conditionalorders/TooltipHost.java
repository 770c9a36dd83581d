package chart.conditionalorders;

/**
 * Tool tip host interface. This tagging interface defines the tool tip
 * host capable to display and hide tool tip balloons.
 */
public interface TooltipHost extends TooltipListener
{
    // This tagging interface has no content
}
