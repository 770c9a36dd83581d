package CVS.chart2;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * ChartMouseHandler manages all mouse events for chart panes.
 *
 *
 */
class ChartMouseHandler extends LifecycleObject
    implements MouseListener, MouseMotionListener, MouseWheelListener
{
    // perspective
    /** The ChartPanel in our perspective. */
    private ChartPlotPanel chartPanel;

    // properties
    /** Transient data used in the process of dragging a chart over the chart panel. */
    private ColumnMetrics dragState;

    /** Transient data used for the highlight state. */
    private RowMetrics highlightState;

    /**
     * Constructs a ChartMouseHandler for the given ChartPanel.
     * The handler will start listen to mouse events immediately,
     * and will stop doing so when released.
     *
     * @param chartPanel
     */
    public ChartMouseHandler(ChartPlotPanel chartPanel)
    {
        // chartPanel must not be null. Listening starts here, and release() removes all three
        // listeners.
        this.chartPanel = chartPanel;
        chartPanel.addMouseListener(this);
        chartPanel.addMouseMotionListener(this);
        chartPanel.addMouseWheelListener(this);
    }

    /**
     * Releases this ChartMouseHandler.
     */
    @Override
    public void release()
    {
        if (isReleased2())
        {
            return;
        }
        // The highlight is cleared before chartPanel is nulled, because clearHighlight
        // dereferences chartPanel.
        clearHighlight();
        ChartPlotPanel panel = chartPanel;
        if (panel != null)
        {
            panel.removeMouseListener(this);
            panel.removeMouseMotionListener(this);
            panel.removeMouseWheelListener(this);
        }
        chartPanel = null;
        super.release();
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseExited(MouseEvent e)
    {
        clearHighlight();
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseMoved(MouseEvent e)
    {
        ChartPlotPanel ctrl = chartPanel;
        if (ctrl == null)
        {
            return;
        }
        try
        {
            // impose constraints
            OptionChartView chartModel = ctrl.getPlotArea();
            int width = chartModel.getWidth();
            int height = chartModel.getHeight();
            int x = e.getX(), y = e.getY();
            // Leaving the model's width and height clears the highlight; the bounds are inclusive
            // at both ends.
            if (x < 0 || x > width || y < 0 || y > height)
            {
                clearHighlight();
                return;
            }
            // make sure we have some items to process
            if (chartModel.getPoints().size() == 0)
            {
                // With no points, any existing highlight is left in place.
                return;
            }
            // make sure we have a high and low value
            double low = chartModel.getMinValue();
            if (Double.isNaN(low))
            {
                return;
            }
            double high = chartModel.getMaxValue();
            if (Double.isNaN(high))
            {
                return;
            }
            // the high and low can't be the same
            if (Double.compare(low, high) == 0)
            {
                // These checks match the ones in Highlighter2.paint, so a row is only highlighted
                // when the model can paint it.
                return;
            }
            // calculate the row at the x coordinate
            int count;
            x -= chartModel.getLeftPadding();
            int bandSize = chartModel.getBarSpacing();
            count = x - (bandSize >> 1);
            bandSize += chartModel.getBarWidth();
            // Example: padding 5, spacing 2, width 8 and x 40 give (35 - 1) / 10 = 3. Integer
            // division truncates toward zero, so the result can be negative or past the last
            // point. It is passed unchecked to highlightAt, which updates the legend and repaints
            // only when the index changes.
            count /= bandSize;
            // check if we must highlight
            highlightAt(count);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "AO - charts - mouse moved");
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        // evaluate Model Reference
        ChartPlotPanel ctrl = chartPanel;
        if (ctrl == null)
        {
            return;
        }
        try
        {
            // unhighlight
            clearHighlight();
            // call resize
            if (e.getUnitsToScroll() < 0)
            {
                // Negative units (wheel rotated away from the user) zoom in; zero or positive
                // units zoom out.
                ctrl.getPlotArea().zoomIn();
            }
            else
            {
                ctrl.getPlotArea().zoomOut();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "AO - charts - mouse wheel moved");
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
        // The press position is kept in the width and height fields as the drag origin, and the
        // gap already scrolled is kept in gap.
        dragState = new ColumnMetrics(this);
        dragState.width = e.getX();
        dragState.height = e.getY();
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
        // release state
        dragState = null;
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseDragged(MouseEvent e)
    {
        ColumnMetrics state = dragState;
        if (state == null)
        {
            return;
        }
        ChartPlotPanel ctrl = chartPanel;
        if (ctrl == null)
        {
            return;
        }
        OptionChartView chartModel = ctrl.getPlotArea();
        if (chartModel == null)
        {
            return;
        }
        // make sure we unhighlight
        clearHighlight();

        try
        {
            // calculate new dragged index
            int gap;
            // calculate the new position
            int x = e.getX();
            // Adding spacing before dividing counts a column once the drag comes within spacing of
            // a band boundary. Example: spacing 2, width 8, 25 pixels gives 27 / 10 = 2.
            gap = Math.abs(x - state.width) + chartModel.getBarSpacing();
            gap /= chartModel.getBarSpacing() + chartModel.getBarWidth();
            // we've scrolled to the left
            if (x < state.width)
            {
                gap = -gap;
            }
            // verify state
            if (gap == state.gap)
            {
                // An unchanged column count does nothing. Otherwise the model scrolls by the
                // difference from the last applied gap: 0 to 2 scrolls -2, then 2 to 3 scrolls -1.
                return;
            }
            // perform scroll
            chartModel.scroll(state.gap - gap);
            // set state
            state.gap = gap;
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "AO - charts - mouse dragged");
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
        // if we have a highlight, notify anyone that might
        // be listening to panel item activation events
        if (highlightState != null && chartPanel != null)
        {
            // rowHeight holds the highlighted index set by highlightAt.
            chartPanel.onPointSelected(highlightState.rowHeight);
        }
    }

    /**
     * Selects the row at the specified index.
     * Highlights all appropriate targets based
     * on the current selection state.
     *
     * @param index
     */
    private void highlightAt(int index)
    {
        // set the internal state
        if (highlightState == null)
        {
            // create a new highlight state
            highlightState = new RowMetrics(this);
            // set the height component as the index
            highlightState.rowHeight = index;

            // command the legend to highlight the item at the current index
            chartPanel.getLegend().highlight(index);
            // present update for the whole chart
            chartPanel.repaint();
        }
        // if the index differs from the current highlighted
        // one then we need to highlight another item
        else if (highlightState.rowHeight != index)
        {
            // note this will be the new one
            highlightState.rowHeight = index;
            // command the legend to highlight the item at the current index
            chartPanel.getLegend().highlight(index);
            // present update for the whole chart
            chartPanel.repaint();
        }
    }

    /**
     * Clears a highlighted state.
     */
    private void clearHighlight()
    {
        // This uses chartPanel without a null check, so callers must only reach it while
        // chartPanel is set.
        if (highlightState == null)
        {
            return;
        }
        // we need to clear highlight state
        chartPanel.getLegend().clear();
        // refresh chart
        chartPanel.repaint();
        // clear state
        highlightState = null;
    }
}
