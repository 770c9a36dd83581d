package CVS.M.overlay;

import java.awt.Graphics2D;

/**
 * The class that renders the desired overlay graphics that are to be placed over an existing frame content.
 * Used by ShadeOverlayPanel.
 */
public interface OverlayRenderer {

    /**
     * g is a copy made by the caller, so rotations and hint changes made here do not reach other
     * painting. The sizes are those of the surface being painted.
     */
    void render(Graphics2D g, int containerWidth, int containerHeight);
}
