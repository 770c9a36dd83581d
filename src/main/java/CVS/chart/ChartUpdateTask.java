package CVS.chart;

import CVS.util.ScheduledTask;

import java.util.Objects;

// Task responsible for updating the order entry chart state
// after modifications to the account
 
class ChartUpdateTask extends ScheduledTask
{
    private boolean pendingUpdate;              // update requested?
    final OrderChartModule owner;                     // order entry module


    // Initializes a new instance of the class
    ChartUpdateTask(OrderChartModule owner)
    {
        // Check an owner was specified
        Objects.requireNonNull(owner);

        // Store owner
        this.owner = owner;
    }


    // Method called to notify of a pending update
    public void requestUpdate()
    {
        synchronized (this)
        {
            // Guarded by this task's lock. Repeated requests before the next run collapse into one
            // refresh.
            pendingUpdate = true;
        }
    }


    // Method called run by timer to execute task
    @Override
    public void execute()
    {
        if (isCancelled())
        {
            return;
        }

        // Check for pending update
        synchronized (this)
        {
            // Nothing pending
            if (!pendingUpdate)
            {
                return;
            }

            // Clear flag
            pendingUpdate = false;
        }

        // Update order entry, refresh the screen
        owner.refresh();
        // Refresh and repaint run outside the lock. The flag was cleared first, so a request made
        // during them triggers another run on the next tick.
        owner.host.requestRepaint();
    }
}
