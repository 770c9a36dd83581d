package CVS.workspace;

/**
 * Takes a frame out of its desktop and hands it to the desktop's close cache.
 */
class ToExternalTask extends FrameBinding
{
    final WorkspaceDesktop owner;

    ToExternalTask(WorkspaceDesktop owner, ContentFrame frame)
    {
        super(owner, frame);
        this.owner = owner;
    }

    @Override
    protected void execute()
    {
        ContentFrame frame = getFrame();
        // The frame gives up the selection first, so the desktop and its frame listeners drop it.
        if (owner.getSelectedFrame() == frame || frame.isSelected())
        {
            frame.setSelected(false);
            owner.setSelectedFrame(null);
        }
        owner.removeFrame(frame);
        owner.frameCache.onClose(frame);
    }
}
