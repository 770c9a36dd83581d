/*
 * Repeating task that advances one scroll tooltip's animation on each run by calling back into its
 * owner. The owner stops it through cancelSafely in its own release.
 */
package CVS.ladder.view2;

import CVS.util.ScheduledTask;

/**
 *  price ladder - timer task advancing the scroll tooltip animation
 */
class ScrollTooltipTimerTask extends ScheduledTask
{
    final ScrollTooltip owner;

    
//------------------------------------------------------------------------------------------//
    ScrollTooltipTimerTask(ScrollTooltip owner)
    {   
        this.owner = owner; 
    }

//------------------------------------------------------------------------------------------//
    @Override
    public void execute()
    {
        owner.advanceAnimation();
    }
    
}
