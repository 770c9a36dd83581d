package CVS.workspace;

/**
 * Passes the edge drags of the frames registered with a FrameResizeManager on to it, so that the
 * neighbouring frames follow the dragged edge.
 */
class FrameMoveListener implements FrameDockListener
{
    private final FrameResizeManager owner;

    FrameMoveListener(FrameResizeManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void frameResizeStarted(ContentFrame frame, Direction2 direction)
    {
        owner.startResize(frame, direction);
    }

    @Override
    public void frameResizing(ContentFrame frame, Direction2 direction, int deltaX, int deltaY)
    {
        owner.adjustFrames(frame, direction, deltaX, deltaY);
    }

    @Override
    public void frameResizeEnded(ContentFrame frame, Direction2 direction)
    {
        owner.endResize(frame, direction);
    }
}
