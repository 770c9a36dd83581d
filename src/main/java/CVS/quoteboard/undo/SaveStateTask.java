/*
 * Runs as a task that writes its QuoteBoardPageState's captured settings to a file by calling
 * saveSettings; the owner must be non-null.
 */
package CVS.quoteboard.undo;

import CVS.util.RunnableTask;

import java.util.Objects;

class SaveStateTask extends RunnableTask
{
    /**
     * The outer object this task belongs to.
     */
    final QuoteBoardPageState owner;

    SaveStateTask(QuoteBoardPageState owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

	@Override
	protected void execute()
	{
		owner.saveSettings();
	}
}
