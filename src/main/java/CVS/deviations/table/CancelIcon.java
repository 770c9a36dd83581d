/*
 * Cancel icon drawn in order-table cells that also records where it was drawn for each row, so
 * click handling can map a row back to the icon's on-screen bounds. Each paint stores the bounds
 * reported by the inherited getIconBounds() under the painted row, and getIconBounds(row, col)
 * reads them back later. The two lists are parallel: entry i of hitRows holds the rows last
 * painted with the rectangle at entry i of iconBounds. Release closes the row lists and drops the
 * table, after which painting records nothing.
 */
package CVS.deviations.table;

import CVS.ComponentsV2.IconWrapper;
import CVS.IconLoader;
import CVS.collections.IntList;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class CancelIcon extends IconWrapper
{

    /**
     * The controller is only checked for null and is not kept.
     */
    public CancelIcon(CancelOrdersController controller, OrderTable table)
    {
        super(IconLoader.loadIcon("Cancel Order"));
        Objects.requireNonNull(controller);
        this.table = table;
        iconBounds = new ObjectList(2);
        hitRows = new ObjectList(2);
    }

    @Override
    public void release()
    {
        // A second release returns here, so the row lists are not closed twice.
        if(isReleased2())
            return;
        synchronized(this)
        {
            for(IntList hits : (Iterable<IntList>)hitRows)
                hits.close();

            hitRows.release();
            iconBounds.release();
            table = null;
        }
        super.release();
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        super.paintIcon(c, g, x, y);
        try
        {
            // Read into a local once so a concurrent release that nulls the field cannot strike
            // between the check and the use.
            OrderTable table = this.table;
            if(table != null)
            {
                // The row is looked up from the painted component's location.
                int row = table.rowAtPoint(c.getBounds().getLocation());
                if(row >= 0)
                    synchronized(this)
                    {
                        // remember which rows were painted with which icon bounds
                        Rectangle myRectangle = getIconBounds();
                        Rectangle itemIntRectangle = getIconBounds(row, 0);
                        int index;
                        if(itemIntRectangle != null)
                        {
                            // The row is already filed under the same bounds, so nothing changes.
                            if(itemIntRectangle.equals(myRectangle))
                                return;
                            // The bounds changed, so the row leaves its old group before joining
                            // the new one and sits in at most one group; e.g. row 3 painted at A
                            // and then at B is removed from A's list and added to B's.
                            index = iconBounds.indexOfEqual(itemIntRectangle);
                            ((IntList)hitRows.get(index)).remove(row);
                            index = iconBounds.indexOfEqual(myRectangle);
                        } else
                        {
                            index = iconBounds.indexOfEqual(myRectangle);
                        }
                        if(index < 0)
                            if(myRectangle != null)
                            {
                                // Stored as a copy so the key does not share the rectangle object
                                // returned by the wrapper.
                                iconBounds.add(new Rectangle(myRectangle));
                                hitRows.add(new IntList());
                                index = iconBounds.size() - 1;
                            }
                        IntList hits = (IntList)hitRows.get(index);
                        hits.add(row);
                    }
            }
        }
        catch(Throwable throwable)
        {
            // Paint errors are reported and swallowed so a failure here does not abort table
            // painting.
            ErrorReporter.report(throwable, getClass(), "OPM - cancel order paint icon");
        }
    }

    /**
     * col is not used and the lookup is by row only; a row never painted gives null, and if a row
     * appeared in several lists the last match would win.
     */
    public Rectangle getIconBounds(int row, int col)
    {
        Rectangle rectangle = null;
        try
        {
            synchronized(this)
            {
                for(int i = 0; i < hitRows.size(); i++)
                {
                    IntList hits = (IntList)hitRows.get(i);
                    if(hits.indexOf(row) >= 0)
                        rectangle = (Rectangle)iconBounds.get(i);
                }

            }
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "OPM - cancel order get icon bounds");
        }
        return rectangle;
    }

    private OrderTable table;
    private ObjectList iconBounds;
    private ObjectList hitRows;
}
