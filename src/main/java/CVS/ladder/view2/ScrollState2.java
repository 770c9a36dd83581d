/*
 * Fixed snapshot of a scroll bar's maximum, visible extent and position, with a text form for
 * logging. The three values are never reassigned after construction, so toString builds its text
 * once and returns the same string afterwards.
 */
package CVS.ladder.view2;

/**
 *  Scroll state holder - maximum, extent and position of the scroller
 */
class ScrollState2
{
    private int extent;
    private int max;
    private int position;
    
    /**
     * Built on the first toString call. It can be kept because the three fields never change.
     */
    private String cachedText;
    
    
    
//------------------------------------------------------------------------------------------//
    public ScrollState2(int max, int extent, int position)
    {
        this.max = max;
        this.extent = extent;
        this.position = position;
    }
    
    
    
    
//------------------------------------------------------------------------------------------//
    public int getExtent()
    {
        return extent;
    }
//------------------------------------------------------------------------------------------//
    public int getMax()
    {
        return max;
    }
            
//------------------------------------------------------------------------------------------//
    public int getPosition()
    {
        return position;
    }

/*------------------------------------------------------------------------------------------*\
 *                                     Object method impl                                   *
\*------------------------------------------------------------------------------------------*/
    
    
    
//------------------------------------------------------------------------------------------//
    @Override
    public String toString()
    {
        // Builds the text once, e.g. max 2000, extent 400 and position 800 give "scroll [max=2000,
        // ext=400, pos=800]".
        if(cachedText == null)
        {
            StringBuilder sb = new StringBuilder();
            
            sb.append("scroll ");
            sb.append("[max=");
            sb.append(max);
            sb.append(", ");
            sb.append("ext=");
            sb.append(extent);
            sb.append(", ");
            sb.append("pos=");
            sb.append(position);
            sb.append("]");
            
            cachedText = sb.toString();
        }
        
        return cachedText;
    }
    
}
