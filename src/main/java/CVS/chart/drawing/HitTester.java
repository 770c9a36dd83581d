package CVS.chart.drawing;

/**
 * A part of a drawing tool that takes the mouse once AbstractPrimitive's hit test picks it:
 * chart elements and sensitive points. Each method answers whether the part handled the event
 * itself; false leaves the default handling to the primitive.
 */
public interface HitTester {
    public boolean mousePressed(int x, int y);

    public boolean mouseClicked(int x, int y);

    public boolean handleDragStart(int x, int y);

    public boolean handleDragEnd(int x, int y);

    public boolean mouseReleased(int x, int y);

    public boolean handleDrag(int x, int y);

    public boolean mouseMoved(int x, int y);
}
