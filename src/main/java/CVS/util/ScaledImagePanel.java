/*
 * Panel that paints one image, either centered within its preferred size or at the top-left
 * corner, and flushes images it replaces or no longer needs.
 */
package CVS.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

class ScaledImagePanel extends CVS.ComponentsV2.ComponentPanel
{
    private Image image = null;
    private ImageScaleMode scaleMode;

    public ScaledImagePanel()
    {
        scaleMode = ImageScaleMode.Scaled;
    }

    @Override
    public void dispose()
    {
        if (image != null)
        {
            image.flush();
        }
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        if (image != null)
        {

            int x = 0;
            int y = 0;
            if (scaleMode == ImageScaleMode.Scaled)
            {
                // Centering uses the preferred size, not the actual size: a preferred size of
                // 800x600 with a 400x300 image draws at (200,150), while an image larger than the
                // preferred size gets negative offsets and its edges are clipped.
                x = (getPreferredSize().width - image.getWidth(null)) / 2;
                y = (getPreferredSize().height - image.getHeight(null)) / 2;
            }

            g.clearRect(0, 0, getWidth(), getHeight());
            g.drawImage(image, x, y, this);
        }
    }

    public void setImage(Image image)
    {
        // A null image is ignored, so the current image stays; the old image is flushed only when
        // a different one replaces it.
        if (image != null)
        {
            if (this.image != null && this.image != image)
            {
                this.image.flush();
            }
            this.image = image;
            repaint();
        }
    }

    public void setScaleMode(ImageScaleMode scaleMode)
    {
        this.scaleMode = scaleMode;
    }

    public ImageScaleMode getScaleMode()
    {
        return scaleMode;
    }

    /**
     * Sets the size the panel asks of its scroll pane, so the image is shown whole at that size.
     */
    public void setDisplaySize(int width, int height)
    {
        setPreferredSize(new Dimension(width, height));
        revalidate();
    }
}
