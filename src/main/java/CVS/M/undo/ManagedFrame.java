package CVS.M.undo;

import java.awt.Rectangle;

/**
 * Frame interface that allows managing
 */
public interface ManagedFrame {
    /**
     * @return title for this frame
     */
    public String getTitle();

    /**
     * Sets normal/maximized state to the frame
     * @param state NORMAL, MAXIMIZED_BOTH, MAXIMIZED_HORIZ, MAXIMIZED_VERT
     */
    public void setState(WindowState state);

    /**
     * Sets bounds to frame
     * @param bounds to set
     */
    public void setBounds(Rectangle bounds);
}
