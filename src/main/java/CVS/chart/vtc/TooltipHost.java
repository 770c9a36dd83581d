/*
 * Supplies the active state and font size a tooltip controller needs.
 */
package CVS.chart.vtc;

public abstract interface TooltipHost
{
  public abstract boolean isActive();
  
  public abstract float getFontSize();
}
