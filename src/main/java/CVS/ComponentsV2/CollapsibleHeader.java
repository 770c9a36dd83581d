package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The clickable bar of a collapsible panel. It draws a small arrow pointing up (0), down (1), left
 * (2) or right (3) and sends its command to its listeners on each click.
 */
class CollapsibleHeader extends ComponentPanel
{
    private static final int THICKNESS = 8;

    private final String command;
    private final ObjectList listeners = new ObjectList(1);
    private final MouseAdapter clickHandler;
    private byte direction;

    CollapsibleHeader(CollapsiblePanel owner, String command) {
        super();
        this.command = command;
        this.clickHandler = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                fireAction();
            }
        };
        addMouseListener(clickHandler);
        setPreferredSize(new Dimension(THICKNESS, THICKNESS));
    }

    @Override
    public void dispose() {
        if (canClose())
            return;
        removeMouseListener(clickHandler);
        listeners.clear();
        super.dispose();
    }

    public void addActionListener(StringActionListener listener) {
        listeners.add(listener);
    }

    public void removeActionListener(StringActionListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Sets the direction of the arrow: 0 up, 1 down, 2 left, 3 right.
     */
    public void setPosition(byte direction) {
        this.direction = direction;
        repaint();
    }

    private void fireAction() {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((StringActionListener) listeners.get(i)).actionPerformed(command);
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(), "ComponentsV2/CollapsibleHeader - actionPerformed " + command);
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = getWidth();
        int h = getHeight();
        int cx = w / 2;
        int cy = h / 2;
        int s = Math.max(2, Math.min(w, h) / 2 - 1);
        int[] xs;
        int[] ys;
        switch (direction) {
            case 0:
                xs = new int[] { cx - s, cx + s, cx };
                ys = new int[] { cy + s / 2, cy + s / 2, cy - s / 2 };
                break;
            case 1:
                xs = new int[] { cx - s, cx + s, cx };
                ys = new int[] { cy - s / 2, cy - s / 2, cy + s / 2 };
                break;
            case 2:
                xs = new int[] { cx + s / 2, cx + s / 2, cx - s / 2 };
                ys = new int[] { cy - s, cy + s, cy };
                break;
            default:
                xs = new int[] { cx - s / 2, cx - s / 2, cx + s / 2 };
                ys = new int[] { cy - s, cy + s, cy };
                break;
        }
        g.setColor(Color.GRAY);
        g.fillPolygon(xs, ys, 3);
    }
}
