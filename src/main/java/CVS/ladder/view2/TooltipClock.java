package CVS.ladder.view2;

/**
 *  price ladder - holds the creation time of a scroll tooltip direction
 */
class TooltipClock 
{
    /**
     * Set once, when the first tooltip of a direction is created.
     */
    private long creationTime;
    
//------------------------------------------------------------------------------------------//
    public TooltipClock()
    {
        // set the time
        creationTime = System.currentTimeMillis();
    }
    
}
