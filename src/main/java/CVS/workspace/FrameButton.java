package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Small title bar button. The model draws the icon and names the command sent to the listeners
 * on a left click; a set image icon is drawn instead of the model's drawing.
 */
class FrameButton extends JComponent
{
    private final FrameButtonModel model;
    private final ObjectList listeners = new ObjectList(1);
    private final ButtonMouseHandler mouseHandler = new ButtonMouseHandler(this);
    private ImageIcon icon;
    private boolean hovered;
    /**
     * The height last asked for through resize.
     */
    int requestedHeight;

    public FrameButton(FrameButtonModel model)
    {
        this.model = model;
        setName(model.getName());
        setToolTipText(model.getTooltip());
        setOpaque(false);
        setFixedSize(model.getWidth(), model.getHeight());
        addMouseListener(mouseHandler);
    }

    public FrameButtonModel getModel()
    {
        return model;
    }

    public void addListener(StringActionListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(StringActionListener listener)
    {
        listeners.removeIdentity(listener);
    }

    /**
     * Sends the model's command to every listener; a failing listener does not stop the others.
     */
    protected void fireAction()
    {
        String command = model.getName();
        for (int i = 0; i < listeners.size(); i++)
        {
            try
            {
                ((StringActionListener) listeners.get(i)).actionPerformed(command);
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "frame button action " + command);
            }
        }
    }

    public void setIcon(ImageIcon icon)
    {
        this.icon = icon;
        repaint();
    }

    public void setFixedSize(int width, int height)
    {
        Dimension d = new Dimension(width, height);
        setMinimumSize(d);
        setMaximumSize(d);
        setPreferredSize(d);
        setSize(d);
        revalidate();
    }

    /**
     * Heights of 30 or more select the large drawing; the button takes the model's size, doubled
     * less 4 pixels when large.
     */
    public void resize(int height)
    {
        requestedHeight = height;
        boolean large = (height >= 30);
        model.setLarge(large);
        int w = model.getWidth();
        int h = model.getHeight();
        if (large)
        {
            w = w * 2 - 4;
            h = (h == 0) ? 0 : h * 2 - 4;
        }
        setFixedSize(w, h);
        repaint();
    }

    protected void onEnter()
    {
        hovered = true;
        repaint();
    }

    protected void onExit()
    {
        hovered = false;
        repaint();
    }

    public void dispose()
    {
        removeMouseListener(mouseHandler);
        listeners.clear();
        icon = null;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        if (icon != null)
        {
            int x = (getWidth() - icon.getIconWidth()) / 2;
            int y = (getHeight() - icon.getIconHeight()) / 2;
            icon.paintIcon(this, g, x, y);
            return;
        }
        Color color = !isEnabled() ? Color.GRAY : (hovered ? Color.WHITE : Color.LIGHT_GRAY);
        model.paintIcon(g, color);
    }

    /**
     * Hover tracking and the left click that sends the command.
     */
    private static class ButtonMouseHandler extends MouseAdapter
    {
        private final FrameButton button;

        ButtonMouseHandler(FrameButton button)
        {
            this.button = button;
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
            button.onEnter();
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            button.onExit();
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (e.getButton() == MouseEvent.BUTTON1 && button.isEnabled())
            {
                button.fireAction();
            }
        }
    }
}
