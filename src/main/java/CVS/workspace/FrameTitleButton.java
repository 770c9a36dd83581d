package CVS.workspace;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JPanel;

/**
 * The panel on which an internal frame's title bar is drawn. Frames are dragged from it; it is
 * painted in the active caption color while highlighted or while its content has the focus.
 */
class FrameTitleButton extends JPanel
{
    final InternalFrameTitlePane owner;
    /**
     * Whether the frame's content has the focus; kept up to date by RepaintOnChangeTask.
     */
    boolean focused;
    private boolean highlighted;

    FrameTitleButton(InternalFrameTitlePane owner)
    {
        this.owner = owner;
        setOpaque(true);
    }

    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        Color color = (highlighted || focused) ? SystemColor.activeCaption : getBackground();
        g.setColor(color);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
