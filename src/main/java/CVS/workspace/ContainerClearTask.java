/*
 * Runnable task that, when executed, calls removeAll on the template editor given at construction;
 * a null editor is rejected at once.
 */
package CVS.workspace;

import java.util.Objects;

class ContainerClearTask extends CVS.util.RunnableTask
{
    ContainerClearTask(TemplateEditor parent)
    {
        super();
        this.editor = Objects.requireNonNull(parent);
    }

    @Override
    public void execute()
    {
        this.editor.removeAll();
    }

    final TemplateEditor editor;
}
