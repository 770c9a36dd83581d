package CVS.workspace;

import CVS.collections.ObjectListView;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Applies the iconified and maximized states read by loadState once the frame is shown in a
 * desktop, and gives the frame's components that take part in the focus order.
 */
class IconRestoreListener implements AncestorListener
{
    final ContentFrame frame;

    IconRestoreListener(ContentFrame frame)
    {
        this.frame = frame;
    }

    /**
     * The default focus selection of the frame's content, or null when it has none.
     */
    public ObjectListView getItems()
    {
        AbstractContentPane content = frame.content;
        return (content == null) ? null : content.getDefaultSelection();
    }

    @Override
    public void ancestorAdded(AncestorEvent event)
    {
        if (frame.maximized)
        {
            frame.maximized = false;
            frame.maximize(true);
        }
        if (frame.iconified)
        {
            frame.iconified = false;
            frame.iconify(true);
        }
    }

    @Override
    public void ancestorRemoved(AncestorEvent event)
    {
    }

    @Override
    public void ancestorMoved(AncestorEvent event)
    {
    }
}
