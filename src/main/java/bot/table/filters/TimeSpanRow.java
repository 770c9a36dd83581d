/*
 * Holds one bot session's start and stop times, read once from its setup parameters, and the
 * latest progress value pushed by the session's progress source. The constructor registers the row
 * as a progress listener and release unregisters it. Each progress callback stores the value and
 * then asks for a table refresh.
 */
package bot.table.filters;

import CVS.algo.ProgressListener;
import CVS.algo.SessionContext;
import CVS.algo.SetupParams;
import CVS.bots.table.model.BotRow;
import CVS.bots.table.model.RefreshListener;
import CVS.util.DateTime;

import qst.trading.params.Param;
import qst.trading.params.ValueDate;

public class TimeSpanRow
    extends BotRow
    implements ProgressListener
{
    private final DateTime startTime;
    private final DateTime stopTime;
    /**
     * Volatile, so a value written by onProgress is visible to any thread that reads it through
     * getProgress.
     */
    private volatile float progress;

    public TimeSpanRow(SessionContext parent, RefreshListener refreshListener)
    {
        super(parent, refreshListener);

        SetupParams setup = parent.getSetupParams();
        // Either time stays null when its parameter is absent or has no value.
        startTime = loadTime(setup, "Start Time");
        stopTime = loadTime(setup, "Stop Time");

        parent.getProgress()
              .addListener(this);
    }

    @Override
    public void release()
    {
        if(isReleased2())
        {
            return;
        }
        // The isReleased2 guard means a second release does not unregister again; the listener is
        // removed from the progress source reached through getBotRef.
        getBotRef().getProgress().removeListener(this);
        super.release();
    }

    public DateTime createPositionsQuery()
    {
        return startTime;
    }

    public DateTime getStopTime()
    {
        return stopTime;
    }

    public float getProgress()
    {
        return progress;
    }

    @Override
    public void onProgress(float progress)
    {
        // The value is stored before the refresh is requested, so the refresh reads the new
        // progress.
        this.progress = progress;
        notifyRefresh();
    }

    @Override
    public void onFinished()
    {
    }

    private DateTime loadTime(SetupParams setup, String name)
    {
        Param startTimeParam = setup.findParam(name);
        if(startTimeParam==null)
        {
            return null;
        }

        // The named parameter must hold a ValueDate, or this cast throws ClassCastException.
        ValueDate startTim = (ValueDate)setup.getValue(startTimeParam);
        if(startTim==null)
        {
            return null;
        }
        // Builds a new DateTime from the date's getTime millisecond value.
        return new DateTime(startTim.value().getTime());
    }
}
