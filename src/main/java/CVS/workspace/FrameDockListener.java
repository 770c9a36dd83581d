package CVS.workspace;

/**
 * To receive notification when the edge of a frame is dragged to resize it.
 */
public interface FrameDockListener {

    /**
     * @param frame ContentFrame whose edge is being dragged.
     */
    void frameResizeStarted(ContentFrame frame, Direction2 direction);

    /**
     * Same as frameResizeStarted, but also carries the drag offsets from the press point.
     */
    void frameResizing(ContentFrame frame, Direction2 direction, int deltaX, int deltaY);

    void frameResizeEnded(ContentFrame frame, Direction2 direction);
}
