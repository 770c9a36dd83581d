package CVS.workspace;

import java.awt.Dimension;

/**
 * How a module window opens: its side of the screen, its size and whether it opens maximized.
 */
public class WindowPlacement
{
    private final Alignment alignment;
    private final Dimension size;
    private final boolean maximized;

    public WindowPlacement(Alignment alignment, Dimension size, boolean maximized)
    {
        this.alignment = alignment;
        this.size = size;
        this.maximized = maximized;
    }

    public Alignment getAlignment()
    {
        return alignment;
    }

    public Dimension getSize()
    {
        return size;
    }

    public boolean isMaximized()
    {
        return maximized;
    }

    /**
     * Placements are kept for the external module windows, which open as frames of their own.
     */
    public AlertSettings getMode()
    {
        return AlertSettings.FRAME;
    }
}
