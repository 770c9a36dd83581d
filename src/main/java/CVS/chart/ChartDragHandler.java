package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * controller that will control the chart when we drag the panel 
 */
public class ChartDragHandler extends LifecycleObject
{
    private Point lastPoint;
    private Point origin;
    private Point previousPoint;
    private AbstractChart chart;
    private ChartOperations controller;
    private Rectangle bounds;
    private JComponent component;
    private Cursor hoverCursor;
    private Cursor defaultCursor;
    private ChartSettings2 settings;
    private CursorState cursorState;

    //------------------------------------------------------------
    /**
     * instantiate a new chart drag handler object
     */
    public ChartDragHandler(CursorState cursorState, JComponent component, 
        AbstractChart chart, ChartOperations controller, ChartSettings2 settings)

    {
        this.cursorState = cursorState;
        this.component = component;
        this.controller = controller;
        this.settings = settings;

        // MAX_VALUE marks "no drag in progress"; isDragging compares previousPoint against it
        this.origin = new Point(
            Integer.MAX_VALUE, Integer.MAX_VALUE);
        this.lastPoint = new Point(this.origin);
        this.previousPoint = new Point(this.origin);
        this.chart = chart;
        this.bounds = new Rectangle(0, 0, 0, 0);

        // the hover cursor is read once here and not refreshed afterwards
        this.hoverCursor = this.cursorState.getCursor();
        this.defaultCursor = Cursor.getDefaultCursor();
        this.component.setCursor(this.defaultCursor);
    }

    //----------------------------------------------------
    @Override
    public void release() 
    {
        // repeat calls do nothing
        if (this.isReleased2() == true)
            return;

        this.component.setCursor(Cursor.getDefaultCursor());

        this.resetPoints();
    }

    //----------------------------------------------------
    /**
     * called when we drag the bars
     */
    public boolean handleDrag(int x, int y, boolean cancel) 
    {
        // a cancel, no drag in progress, or a point outside bounds ends the drag and resets the
        // points
        if (cancel == false && this.isDragging() == true &&
            this.bounds.contains(x, y) == true) 
        {
            Point newPoint = new Point(x, y);
            // a repeat event at the same point changes nothing and keeps the drag alive
            if (this.lastPoint.equals(newPoint) == true)
                return false;

            if (this.hoverCursor != null)
                this.component.setCursor(this.hoverCursor);

            // the scroll and scale helpers read lastPoint, so it must be set before they run; an
            // unchanged x takes the scroll-back branch
            this.lastPoint.setLocation(newPoint);

            // move right
            if (this.lastPoint.x > this.previousPoint.x)  
            {
                this.scrollForward();
            }
            else 
            { 
                // move left
                this.scrollBack();
            }

            // an upward move with the cursor state enabled scales down; everything else goes to
            // scaleUp, which ignores moves that are not downward
            if (this.cursorState.isEnabled() &&
                this.lastPoint.y < this.previousPoint.y) 
            {
                this.scaleDown();

            }
            else 
            {
                this.scaleUp();
            }

            // update last point
            this.previousPoint.setLocation(this.lastPoint);

            return true;
        } 
        else 
        {
            this.component.setCursor(this.defaultCursor);
            this.resetPoints();

            return false;
        }
    }

    //----------------------------------------------------
    /**
     * shows the hover cursor while the mouse is over the handle's bounds and no drag is in
     * progress, the default cursor elsewhere
     */
    public void hover(int x, int y)
    {
        if (this.isDragging())
            return;
        if (this.hoverCursor != null && this.bounds.contains(x, y))
            this.component.setCursor(this.hoverCursor);
        else
            this.component.setCursor(this.defaultCursor);
    }

    //----------------------------------------------------
    /**
     * update with the local point coordinates
     */
    public boolean updatePoint(int x, int y) 
    {
        // seeding previousPoint here is what makes isDragging true
        if (this.bounds.contains(x, y) == false)
            return false;

        this.previousPoint.setLocation(x, y);

        return true;
    }

    //----------------------------------------------------
    /**
     * called when we release the mouse; we should have the final position of
     * mouse when we let it go
     */
    public void endDrag(int x, int y) 
    {
        // the cursor is always restored, but the points reset only inside bounds, so a release
        // outside leaves the drag state set
        this.component.setCursor(this.defaultCursor);

        
        if (this.bounds.contains(x, y) == false)
            return;

        this.resetPoints();
    }

    //----------------------------------------------------
    private void scrollForward() 
    {
        AbstractChart chart = this.chart;
        if (chart == null || chart.getDataView() == null ||
            chart.getStartTime().size() == 0) 
        {
            return;
        }

        // snap the previous point to the start of its bar
        int TEST_BARX = this.toBarX(this.previousPoint.x);

        // distance dragged in pixels, converted to bars below
        int barsToScroll = Math.abs(this.lastPoint.x - TEST_BARX);
        // the pointer is still within the bar it started in
        if (barsToScroll == 0)
            return;

        GraphicsState element = chart.getDataView().getGraphicsState();
        // e.g. bar size 8, previous x 21 snaps to 16, last x 45 gives 29 pixels, so 3 bars
        int elementSize = element.getOffsetX() + element.getOffsetY();

        // integer division; less than a whole bar scrolls nothing
        barsToScroll /= elementSize;

        // with the setting off, the future points setting is left unchanged
        if (this.settings.getBooleanSetting("updateNoOfFuturePointsAtChartDrag") == false) 
        {
            // scroll the chart without touching the future points setting
            this.controller.scrollForward(barsToScroll);

        } 
        else 
        {
            // update our no of future points setting accordingly
            int futurePoints = this.settings.getScrollForward();
            int startFutPoints = this.settings.getScrollForwardStart();

            // only move the chart right while we have at least the starting
            // number of future points
            if (futurePoints < startFutPoints) 
                return;

            // when locked, the setting changes without asking the controller; otherwise only if
            // the controller reports it scrolled
            if (this.cursorState.isLocked() == true) 
            {  
                // always scroll
                this.settings.getSettings().
                    getProperty("Scroll Forward").setValue(futurePoints - barsToScroll);
            } 
            else if (this.controller.scrollForward(barsToScroll)) 
            {
                this.settings.getSettings().
                    getProperty("Scroll Forward").setValue(futurePoints - barsToScroll);
            }
        }
    }

    //----------------------------------------------------
    private void scrollBack()
    {
        AbstractChart chart = this.chart;
        if (chart == null || chart.getDataView() == null ||
            chart.getStartTime().size() == 0) 
        {
            return;
        }

        GraphicsState element = chart.getDataView().getGraphicsState();
        if (element == null)
            return;

        int barWidth = element.getOffsetX() + element.getOffsetY();

        // snap the previous point to the end of its bar
        int TEST_BARX = this.toBarX(this.previousPoint.x + barWidth - 1);

        int barsToScroll = Math.abs(TEST_BARX - this.lastPoint.x);
        if (barsToScroll == 0)
            return;

        // e.g. bar width 8, previous x 21 snaps to 23, last x 7 gives 16 pixels, so 2 bars
        barsToScroll /= barWidth;

        // whether the controller could scroll back by this many bars
        boolean canMoveLeft = this.controller.canScrollBack(barsToScroll);

        // with the setting off, the future points setting is left unchanged
        if (this.settings.getBooleanSetting("updateNoOfFuturePointsAtChartDrag") == false)
        {
            // scroll the chart back without touching the future points setting
            this.controller.scrollBackward(barsToScroll);
        }
        else 
        {
            // the starting and the limit of the future block
            int futureBlock = this.settings.getScrollForward();
            int futureBlockEnd = this.settings.getScrollForwardEnd();

            // when locked, the setting changes if the controller could scroll back, without asking
            // it to; otherwise only if the controller reports it scrolled back
            if (this.cursorState.isLocked() == true && canMoveLeft == true) 
            {
                // only move when we are not at the end
                if (futureBlock < futureBlockEnd) 
                {
                    this.settings.getSettings().
                        getProperty("Scroll Forward").setValue(futureBlock + barsToScroll);
                }
            }
            else if (this.cursorState.isLocked() == false && futureBlock < futureBlockEnd &&
                this.controller.scrollBackward(barsToScroll))
            {
                this.settings.getSettings().
                    getProperty("Scroll Forward").setValue(futureBlock + barsToScroll);
            }
        }

    }

    //----------------------------------------------------
    private void scaleUp() 
    {
        AbstractChart chart = this.chart;
        if (chart == null || chart.getDataView() == null ||
            chart.getStartTime().size() == 0) 
        {
            return;
        }

        double pixels = this.lastPoint.getY() - 
            this.previousPoint.getY();
        // only a downward pointer move scales up
        if (pixels <= 0) 
            return;

        double tickSize = chart.getTickSize();

        double maxPrice = chart.getMaxValue(), minPrice = chart.getMinValue();

        // e.g. 20 px, range 50, height 200, y 0, tick 0.25 gives 20*50/(200*0.25) = 20
        double priceDelta = pixels * (maxPrice - minPrice)
            / ((this.bounds.height - this.bounds.y) * tickSize);

        this.controller.moveUp(priceDelta);
    }

    //----------------------------------------------------
    private void scaleDown() 
    {
        AbstractChart chart = this.chart;
        if (chart == null || chart.getDataView() == null ||
             chart.getStartTime().size() == 0) 
        {
            return;
        }

        double pixels = this.previousPoint.getY() - this.lastPoint.getY();
        // only an upward pointer move scales down
        if (pixels <= 0) 
            return;

        double tickSize = chart.getTickSize();

        double maxPrice = chart.getMaxValue(), minPrice = chart.getMinValue();

        double priceDelta = pixels * (maxPrice - minPrice)
            / ((this.bounds.height - this.bounds.y) * tickSize);

        this.controller.moveDown(priceDelta);
    }

    //----------------------------------------------------
    /**
     * set the internal chart reference
     */
    public void setChart(AbstractChart chart) 
    {
        this.chart = chart;
    }

    //----------------------------------------------------
    /**
     * set the bounds for this drag handler
     */
    public void setBounds(Rectangle rect) 
    {
        // copies the values, so later changes to rect are not seen
        this.bounds.setBounds(rect);
    }

    //----------------------------------------------------
    /**
     * retrieve the bounds of this drag handler
     */
    public Rectangle getBounds() 
    {
        // returns the live rectangle; a caller changing it changes the hit area
        return this.bounds;
    }

    //----------------------------------------------------
    /**
     * reset the points for dragging
     */
    private void resetPoints() 
    {
        // reset points
        this.lastPoint.setLocation(this.origin);
        this.previousPoint.setLocation(this.origin);
    }

    //----------------------------------------------------
    /**
     * returns whether we are dragging or not
     */
    public boolean isDragging() 
    {
        return !this.previousPoint.equals(origin);
    }

    //----------------------------------------------------
    /**
     * utility to convert a pixel x coordinate in a particular bar for round off
     * purposes
     */
    private int toBarX(int PixelX) 
    {
        AbstractChart chart = this.chart;
        // without a chart or data view every x maps to 0
        if (chart == null || chart.getDataView() == null) 
            return 0;

        GraphicsState element = chart.getDataView().getGraphicsState();
        int elementSize = element.getOffsetX() + element.getOffsetY();

        // floors to the start of the bar; e.g. size 8, x 21 gives 16
        return PixelX / elementSize * elementSize;
    }

}//end ChartDragHandler
// EOF
