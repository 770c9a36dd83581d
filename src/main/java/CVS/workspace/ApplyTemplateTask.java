package CVS.workspace;

import CVS.util.RunnableTask;

/**
 * Lays the frames of a desktop out again in the cells of its current template.
 */
class ApplyTemplateTask extends RunnableTask
{
    final WorkspaceDesktop owner;

    ApplyTemplateTask(WorkspaceDesktop owner)
    {
        this.owner = owner;
    }

    @Override
    protected void execute()
    {
        owner.reapplyTemplate();
    }
}
