package CVS.ladder.view2;

/**
 *  price ladder - scrolling direction
 */
public enum ScrollDirection 
{
    /**
     * The direction picks the arrow shape, its edge and the message text in ScrollTooltip.
     */
    UPWARD(),
    DOWNWARD();
}
