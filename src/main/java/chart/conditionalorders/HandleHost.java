/*
 * Adds no members to TooltipHost; IconHandle receives one as its host.
 */
package chart.conditionalorders;

public interface HandleHost extends TooltipHost {
  
}
