package CVS.forwardcurve;

/**
 * Grid host that provides grid painter.
 */
public interface GridHost {
    /**
     * Lets an axis reach the shared grid painter and ask for a relayout.
     */
    GridPainter getGrid();

    void requestRelayout();
}
