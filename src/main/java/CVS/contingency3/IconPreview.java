package CVS.contingency3;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.ImageIcon;

/**
 * Shows the icon currently chosen in the chooser, centered in a fixed-size box.
 */
class IconPreview extends ComponentPanel
{
    private final IconChooserPanel chooser;

    IconPreview(IconChooserPanel chooser)
    {
        this.chooser = Objects.requireNonNull(chooser);
        setOpaque(false);
    }

    void setPreviewSize(int width, int height)
    {
        Dimension size = new Dimension(width, height);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        ContingencyTemplate data = chooser.getIconData();
        ImageIcon icon = data == null ? null : data.getIcon();
        if (icon != null)
        {
            int x = (getWidth() - icon.getIconWidth()) / 2;
            int y = (getHeight() - icon.getIconHeight()) / 2;
            icon.paintIcon(this, g, x, y);
        }
    }
}
