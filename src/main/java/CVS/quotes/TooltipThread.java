/*
 * Background worker that turns mouse hover positions into tooltip updates. Mouse handlers call
 * setTarget or clearTarget under the object's lock. About every 100 ms, doWork compares the target
 * with the last cell applied and, only when they differ, calls setTooltipForCell outside the lock.
 * The position -1, -1 means no cell and clears the tooltip. If the pointer leaves a cell and
 * returns within one interval, no update is made.
 */
package CVS.quotes;

import CVS.util.WorkerThread;

class TooltipThread
    extends WorkerThread
{
    /**
     * Creates a new TooltipThread object.
     */
    public TooltipThread(DataSourceTable table)
    {
        super("Data Source Pane Tooltip");

        targetRow = -1;
        targetColumn = -1;
        lastRow = -1;
        lastColumn = -1;
        this.table = table;
    }

    public void markFinished()
    {
        if(isFinished())
            return;
        else
            super.markFinished();
    }

    public void doWork()
    {
        while(!isFinished()) 
        {
            try
            {
                // An interrupt or any other failure while sleeping ends the thread.
                sleep(100L);
            }
            catch(Throwable t)
            { return; }
            boolean flag = false;
            synchronized(this)
            {
                int newLastColumn = targetColumn;
                int newLastRow = targetRow;
                if(targetRow != lastRow || targetColumn != lastColumn)
                {
                    flag = true;
                    lastColumn = newLastColumn;
                    lastRow = newLastRow;
                }
            }
            // This second check stops a thread marked finished during the sleep from making
            // another tooltip call.
            if(isFinished())
                break;
            if(flag)
                table.setTooltipForCell(lastRow, lastColumn);
        }
    }

    public void setTarget(int row, int col)
    {
        synchronized(this)
        {
            targetRow = row;
            targetColumn = col;
        }
        return;
    }

    public void clearTarget()
    {
        synchronized(this)
        {
            targetRow = -1;
            targetColumn = -1;
        }
        return;
    }
    private int targetRow;
    private int targetColumn;
    private int lastRow;
    private int lastColumn;
    final DataSourceTable table;
}
