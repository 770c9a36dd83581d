package CVS.ladder.view;

import java.awt.Point;

/**
 * Tracks an order being moved on the ladder: its original price, the cursor price, and the cells
 * where the move started and where the mouse is. NaN prices and -1 cells mean idle.
 */
public class LadderInteraction
{
    //------------------------------
    // Fields
    //------------------------------
    private OrderNode order;
    /**
     * Orig position of order.
     */
    private double price;
    /**
     * New position of order, if any.
     */
    private double cursorPrice;

    private boolean dragging; // DnD cleared on finish

    /**
     * Set locked off when a mouse drag starts
     */
    private boolean locked;
    /**
     * Cell coordinates of the price, when move commmand is initiated.
     */
    private GridCell priceCell;
    private GridCell mouseCell;

    //------------------------------
    // Constructors
    //------------------------------

    public LadderInteraction()
    {
        // The cells must exist before reset(), which clears them.
        priceCell = new GridCell(this, -1, -1);
        mouseCell = new GridCell(this, -1, -1);
        locked = false;
        dragging = false;
        reset();
    }

    /**
     * Resets to initial conditions.
     */
    public void reset()
    {
        order = null;
        price = Double.NaN;
        cursorPrice = Double.NaN;
        priceCell.clear();
        mouseCell.clear();
        locked = false;
        dragging = false;
    }

    public boolean hasOrder()
    {
        if ((order == null) || !order.isReady())
        {
            return false;
        }
        return true;
    }

    public boolean isPendingMove()
    {
        if (!hasOrder())
        {
            return false;
        }
        // NaN means no move has been started since the last reset.
        if (Double.isNaN(price) || Double.isNaN(cursorPrice))
        {
            return false;
        }
        if (dragging)
        {
            return true;
        }
        // Without a drag, a move is pending only for a vertical move that lands on a different
        // price.
        return (isVerticalMove() && Double.compare(price, cursorPrice) != 0);
    }

    public boolean isCancelable()
    {
        if (!hasOrder())
        {
            return false;
        }
        // A locked order is cancelable wherever the mouse is.
        if (locked)
        {
            return true;
        }
        return isHorizontalMove();
    }

    /**
     * Set up parameters for movement of an order among the rows and columns.
     * @param order         // Pointer to order that may be in motion.
     * @param cursor      // Original price of the order.
     * @param col
     * @param row
     */
    public void start(OrderNode order, double cursor, int col, int row){
        this.order = order;
        // Both prices start equal, so no move is pending until the cursor price changes.
        this.price = cursor;
        this.cursorPrice = cursor;
        priceCell.update(col, row);
        mouseCell.update(col, row);
    }

    public void setCursorPrice(double p)
    {
        this.cursorPrice = p;
    }

    public double getCursorPrice()
    {
        return cursorPrice;
    }

    public double getPrice()
    {
        return price;
    }

    public boolean isVerticalMove()
    {
        // Started, same column, different row.
        if ((priceCell.column == -1) || (priceCell.column != mouseCell.column) || (priceCell.row == mouseCell.row))
        {
            return false;
        }
        return true;
    }

    public boolean isHorizontalMove()
    {
        // Started, and the column has changed. The row may also differ.
        if ((priceCell.row == -1) || (priceCell.column == mouseCell.column))
        {
            return false;
        }
        return true;
    }

    /**
     * Update cursor position.
     * @param c
     * @param r
     */
    public void updateMouseCell(int c, int r)
    {
        mouseCell.update(c, r);
    }

    public OrderNode getOrder()
    {
        return order;
    }

    public int getPriceRow()
    {
        return priceCell.column;
    }

    public Point getMouseCellPoint()
    {
      // The column goes in x and the row in y.
      return new Point( mouseCell.column, mouseCell.row);
    }

    public void beginDrag()
    {
        dragging = true;
        // Dragging and locking exclude each other: each one clears the other.
        locked = false;
    }

    public void endDrag()
    {
        dragging = false;
    }

    public void lock()
    {
        locked = true;
        dragging = false;
    }

    public void unlock()
    {
        locked = false;
    }

    public void refreshOrder()
    {
        if (order != null)
        {
            order.clearState();
        }
    }
}
