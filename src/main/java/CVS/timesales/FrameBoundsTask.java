/*
 * Holds a width and height so TimeAndSalesPane.setFrameBounds can run again later as a queued
 * task; setFrameBounds posts it when it is called off the event thread.
 */
package CVS.timesales;

import CVS.util.RunnableTask;

import java.util.Objects;

class FrameBoundsTask extends RunnableTask
{
    final int width;
    final int height;
    final TimeAndSalesPane owner;

    FrameBoundsTask(TimeAndSalesPane _pane, int newWidth, int newHeight)
    {
        super();
        width = newWidth;
        height = newHeight;
        Objects.requireNonNull(_pane);
        owner = _pane;
    }

    @Override
    protected void execute()
    {
        owner.setFrameBounds(width, height);
    }
}
