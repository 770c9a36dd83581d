package chart.conditionalorders;

import CVS.chart.AlarmBalloon;

/**
 * Tool tips listener interface. Object implementing this interface
 * can notify balloon tips to be shown or removed.
 */
public interface TooltipListener
{

    /**
     * Process request to start displaying tooltip balloon for requested
     * panels's item.
     *
     * @param  balloon
     *         Tooltip balloon with item description to be shown.
     */
    public void showTooltip( AlarmBalloon balloon );

    /**
     * Process request to hide currently displayed tooltip balloon.
     *
     * @param  balloon
     *         Tooltip balloon item to hide.
     */
    public void hideTooltip( AlarmBalloon balloon );
}
