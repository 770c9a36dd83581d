/*
 * Draws a translucent watermark image centred in the given area, and only when the product type is
 * 35. The icon and its composite are created on first use and kept. release turns drawing off and
 * drops both.
 */
package CVS.chart;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.ProductConfig;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;

import javax.swing.ImageIcon;

class WatermarkPainter extends LifecycleObject {

    private boolean enabled = (ProductConfig.getProductType() == 35);

    private ImageIcon watermarkIcon;
    private AlphaComposite watermarkComposite;

    public WatermarkPainter() {
    }

    @Override
    public void release() {

        // A second release is a no-op.
        if (isReleased2()) {
            return;
        }

        this.enabled = false;

        this.watermarkIcon = null;
        this.watermarkComposite = null;

        super.release();
    }

    public void drawWatermark(Graphics g, InteractionMode mode, int width, int height) {

        if (!this.enabled) {
            return;
        }

        // While loading yields null, each draw tries again and then returns without painting.
        if (this.watermarkIcon == null) {
            this.watermarkIcon = IconLoader.loadFileIcon(CVSApplication.getWorkingFolder() + "settings" + File.separator + "wm.png");
        }

        if (this.watermarkIcon == null) {
            return;
        }

        int iconWidth = this.watermarkIcon.getIconWidth();
        int iconHeight = this.watermarkIcon.getIconHeight();

        // Centres the icon by halving the free space: an area width of 800 and an icon width of
        // 200 give x 300. An icon wider than the area gives a negative offset.
        int xloc = (width - iconWidth) >> 1;
        int yloc = (height - iconHeight) >> 1;

        Graphics2D g2d = (Graphics2D) g;

        Composite comp = g2d.getComposite();

        if (this.watermarkComposite == null) {
            // Rule 3 is AlphaComposite.SRC_OVER, drawn at 15% opacity.
            this.watermarkComposite = AlphaComposite.getInstance(3, 0.15F);
        }

        g2d.setComposite(this.watermarkComposite);

        g.drawImage(this.watermarkIcon.getImage(), xloc, yloc, null);

        // Restores the caller's composite so later painting is not translucent.
        g2d.setComposite(comp);
    }
}
