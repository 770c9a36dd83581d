/*
 * Shows and removes the tooltip balloons that ButtonBase creates and releases.
 */
package CVS.chart;

public interface TooltipHost
{
   void showTooltip(AlarmBalloon popup);
   void hideTooltip(AlarmBalloon popup);
}
