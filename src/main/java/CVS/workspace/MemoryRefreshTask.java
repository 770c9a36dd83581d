package CVS.workspace;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Provides timed invocation for refreshing the memory text
 * on the About Dialog.
 *
 */
class MemoryRefreshTask
    extends ScheduledTask
{
    final AboutDialog dialog;

    /**
     * Create a new task which polls the VM memory
     * state to refresh the About dialog's memory label.
     *
     * @param dialog
     */
    MemoryRefreshTask(final AboutDialog dialog)
    {
        super();

        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void execute()
    {
        // Runs on each tick of the repeating schedule set in the AboutDialog constructor, until
        // cleanup() removes the task.
        dialog.refreshMemoryText();
    }
}
