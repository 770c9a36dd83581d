package CVS.workspace;

import CVS.util.RunnableTask;

import java.awt.BorderLayout;

/**
 * Puts a new content pane into the frame's content panel. A layout left pending while the old
 * content was loading is applied to the new one.
 */
class ContentRefreshTask extends RunnableTask
{
    final ContentFrame frame;
    final AbstractContentPane content;

    ContentRefreshTask(ContentFrame frame, AbstractContentPane content)
    {
        this.frame = frame;
        this.content = content;
    }

    @Override
    protected void execute()
    {
        frame.contentPanel.removeAll();
        frame.contentPanel.add(content, BorderLayout.CENTER);
        frame.contentPanel.revalidate();
        frame.contentPanel.repaint();
        if (frame.needsRefresh && !(content instanceof LoadingDelegatePanel))
        {
            frame.needsRefresh = false;
            content.notifyReady();
        }
    }
}
