package CVS.workspace;

import CVS.collections.ObjectListView;

/**
 * Focus traversal inside an internal frame: the content's default selection in order.
 */
class FrameContextProvider extends ComponentListFocusPolicy
{
    final ContentFrame frame;

    FrameContextProvider(ContentFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public ObjectListView primaryComponents()
    {
        AbstractContentPane content = frame.content;
        return (content == null) ? null : content.getDefaultSelection();
    }

    @Override
    public ObjectListView secondaryComponents()
    {
        return null;
    }
}
