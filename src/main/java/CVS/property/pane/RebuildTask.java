/*
 * A task that runs the pane's rebuild, queued by rebuild itself when called off the event thread.
 */
package CVS.property.pane;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildTask extends RunnableTask
{
    final PropertiesPane owner;

    RebuildTask(PropertiesPane owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute()
    {
        owner.rebuild();
    }
}
