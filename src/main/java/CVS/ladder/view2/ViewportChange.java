/*
 * Fixed record of a viewport change: the scroll maximum, extent and position before and after,
 * plus a repositioning flag. It has no logic beyond getters and a log string. The constructor
 * takes the old values as max, extent, position and the new ones in reverse order, position,
 * extent, max, so callers must match that order.
 */
package CVS.ladder.view2;

import CVS.util.StringBuilderPool;
import CVS.util.ErrorReporter;

/**
 *  price ladder - viewport resize context
 */
class ViewportChange 
{
    private int oldExtent;
    private int oldMax;
    private int oldPosition;
    
    private int newExtent;
    private int newPosition;
    private int newMax;
    
    private boolean repositioning;
    
//------------------------------------------------------------------------------------------//
    public ViewportChange(int oldMax, int oldExtent, int oldPosition, int newPosition, int newExtent, int newMax, boolean repositioning)
    {
        // Arguments are stored as given with no range check, so an extent larger than max, for
        // example, is kept as is.
        this.oldMax = oldMax;
        this.oldExtent = oldExtent;
        this.oldPosition = oldPosition;
        
        this.newPosition = newPosition;
        this.newExtent = newExtent;
        this.newMax = newMax;
        
        this.repositioning = repositioning;
    }
    
//------------------------------------------------------------------------------------------//
    public int getOldExtent()
    {
        return oldExtent;
    }
    
//------------------------------------------------------------------------------------------//
    public int getOldMax()
    {
        return oldMax;
    }

//------------------------------------------------------------------------------------------//
    public int getOldPosition()
    {
        return oldPosition;
    }

//------------------------------------------------------------------------------------------//
    public int getNewExtent()
    {
        return newExtent;
    }

//------------------------------------------------------------------------------------------//
    public int getNewPosition()
    {
        return newPosition;
    }

//------------------------------------------------------------------------------------------//
    public int getNewMax()
    {
        return newMax;
    }
    
//------------------------------------------------------------------------------------------//
    public boolean isRepositioning()
    {
        return repositioning;
    }
    
/*------------------------------------------------------------------------------------------*\
 *                                    Object method impl                                    *
\*------------------------------------------------------------------------------------------*/
    
    
//------------------------------------------------------------------------------------------//
    @Override
    public String toString()
    {
        // The builder is borrowed from a shared pool and handed back below. The text is copied
        // with toString before recycling, so later reuse of the builder cannot change the result.
        StringBuilder sb = StringBuilderPool.borrow();

        // build
        try
        {
            sb.append("vpchange");
            sb.append("[");
            
            // Old values print as max, extent, position and new ones as position, extent, max,
            // matching the constructor order. An example is "vpchange[2000, 400, 800 -> 760, 440,
            // 2000 -> not repositioning]".
            sb.append(oldMax);
            sb.append(", ");
            sb.append(oldExtent);
            sb.append(", ");
            sb.append(oldPosition);
            sb.append(" -> ");
            sb.append(newPosition);
            sb.append(", ");
            sb.append(newExtent);
            sb.append(", ");
            sb.append(newMax);
            sb.append(" -> ");
            sb.append(repositioning ? "repositioning" : "not repositioning");
            
            sb.append("]");
        }
        catch(Throwable e)
        {
            // An append failure is only reported; whatever text was built so far is still
            // returned, and the builder is still recycled.
            ErrorReporter.report(e, this.getClass(), "PL - represent viewport resize context");
        }
        
        //create the string
        String s = sb.toString();
        
        // return the string to the pool
        StringBuilderPool.recycle(sb);

        return s;
    }
    
}
