/*
 * Panel whose painting and sizing are handed to a VolComponent; after destroy drops that owner,
 * only the inherited background is painted.
 */
package CVS.volskew;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Graphics;

/**
 * 
 * 
 * Canvas object allowing drawing of skew series data
 * 
 */
public class SkewCanvas extends ComponentPanel {

    private VolComponent owner;

    public SkewCanvas(VolComponent aOwner) {
        super();

        owner = aOwner;
    }

    @Override
	public void destroy() {
        owner = null;
    }

    @Override
    public void paintComponent(Graphics aG) {

        super.paintComponent(aG);

        if(owner != null) {
            owner.paintFront(aG);
        }

    }

    /**
     * The owner gets the full size at origin 0,0 because it paints in the canvas's own
     * coordinates.
     */
    @Override
    public void setBounds(int aX, int aY, int aWidth, int aHeight) {

        if(owner != null) {
            owner.setBounds(0, 0, aWidth, aHeight);
        }

        super.setBounds(aX, aY, aWidth, aHeight);

    }

}
