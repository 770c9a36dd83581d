package CVS.workspace;

/**
 * New bounds for a frame whose resize FrameResizeManager undid, with the shift of its position
 * that the neighbouring frames have to follow.
 */
class BoundsShift
{
    private final FrameResizeManager owner;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int shiftX;
    private final int shiftY;

    BoundsShift(FrameResizeManager owner, int x, int y, int width, int height, int shiftX, int shiftY)
    {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.shiftX = shiftX;
        this.shiftY = shiftY;
    }

    int getX()
    {
        return x;
    }

    int getY()
    {
        return y;
    }

    int getWidth()
    {
        return width;
    }

    int getHeight()
    {
        return height;
    }

    int getShiftX()
    {
        return shiftX;
    }

    int getShiftY()
    {
        return shiftY;
    }
}
