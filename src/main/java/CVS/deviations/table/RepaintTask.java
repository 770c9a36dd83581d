/*
 * Repaints every row of a tree layout's table without changing the layout. The work runs on the
 * Swing event thread: `schedule` runs it at once when already there, and otherwise blocks the
 * caller until the event thread has run it.
 */
package CVS.deviations.table;

import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import CVS.util.ErrorReporter;

import java.util.Objects;

class RepaintTask extends RunnableTask
{

    /**
     * The layout whose table gets the update event. The constructor rejects null, so `execute`
     * never has to check it.
     */
    final TreeLayout layout;

    RepaintTask(TreeLayout layout) {
        Objects.requireNonNull(layout);
        this.layout = layout;
    }

    /**
     * Repaints all table cells.
     */

    @Override
    public void execute() {
        // The event spans row 0 through the current last row, so one event refreshes every visible
        // cell. Any failure is reported rather than thrown, so a failed repaint doesn't reach the
        // caller.
        try {

            // delegate

            layout.table.fireTableRowsUpdated(0, layout.rows.size() - 1);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - tree layout - repaint");
        }
    }

    /**
     * Runs at once on the swing thread, otherwise hands the task over to it.
     */

    public void schedule()
    {
        // When already on the event thread, a hand-off through invokeAndWait would wait on the
        // very thread that must run it, so the task runs directly instead.
        if (SwingUtils.isOnEventThread())
            run();
        else {
            try {
                // This blocks the calling thread until the repaint has run, so the caller sees the
                // table updated when `schedule` returns.
                SwingUtils.invokeAndWait(this);
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "OPM - tree layout - invoke repaint");
            }
        }
    }

}
