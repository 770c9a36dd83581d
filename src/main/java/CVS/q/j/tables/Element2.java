package CVS.q.j.tables;

/**
 * Scroll position of a table's scroll pane: the horizontal and vertical scroll bar values.
 */
public class Element2
{
    private final int x;
    private final int y;

    public Element2(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }
}
