/*
 * Replays setLimit on AlarmLogPanel with the stored count when run, for calls that started off the
 * event thread.
 */
package CVS.alarms;

import CVS.util.RunnableTask;

import java.util.Objects;

class SetLimitTask extends RunnableTask
{
    final int value;
    final AlarmLogPanel panel;

    SetLimitTask(AlarmLogPanel panel, int value)
    {
        super();
        this.value = value;
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    protected void execute()
    {
        this.panel.setLimit(this.value);
    }
}
