/*
 * Carries one alarm value to AlarmLogPanel.addEntry when run, so an entry started off the event
 * thread is replayed through the panel.
 */
package CVS.alarms;

import CVS.util.RunnableTask;

import java.util.Objects;

class AddEntryTask extends RunnableTask
{
    final AlarmValue value;
    final AlarmLogPanel panel;

    AddEntryTask(AlarmLogPanel panel, AlarmValue value)
    {
        super();
        this.value = value;
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    protected void execute()
    {
        this.panel.addEntry(this.value);
    }
}
