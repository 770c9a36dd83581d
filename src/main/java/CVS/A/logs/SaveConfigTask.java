package CVS.A.logs;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs TestingConfigOverride.saveOverride off the event thread, where it writes the file.
 */
class SaveConfigTask extends RunnableTask
{
    final TestingConfigOverride owner;

    SaveConfigTask(TestingConfigOverride owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute()
    {
        owner.saveOverride();
    }
}
