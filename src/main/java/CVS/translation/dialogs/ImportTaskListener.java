/*
 * Ties the panel's end notification to the task: onEnd releases the ImportTask, while begin and
 * move events are ignored.
 */
package CVS.translation.dialogs;

import CVS.ComponentsV2.listener.RangeListener;

import java.util.Objects;

class ImportTaskListener implements RangeListener
{
    final ImportTask task;

    ImportTaskListener ( ImportTask task )
    {
        this.task = Objects.requireNonNull ( task );
    }

    @Override
    public void onBegin ()
    {

    }

    @Override
    public void onMove ( int start, int end )
    {

    }

    @Override
    public void onEnd ()
    {
        task.release ();
    }
}
