package CVS.cache;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out a field row the way a border layout lays out centre and east: the first visible child
 * takes the width the others leave, and the others follow it at their preferred widths. Every
 * child gets the full inner height.
 */
public class BorderLayoutStyle implements LayoutManager
{
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        return measure(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return measure(parent, false);
    }

    /**
     * Widths add up and the height is the tallest child's, plus the parent's insets.
     */
    private Dimension measure(Container parent, boolean preferred)
    {
        int width = 0;
        int height = 0;
        for (Component c : parent.getComponents())
        {
            if (!c.isVisible())
                continue;
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            width += d.width;
            height = Math.max(height, d.height);
        }
        Insets in = parent.getInsets();
        return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
    }

    public void layoutContainer(Container parent)
    {
        Insets in = parent.getInsets();
        int height = parent.getHeight() - in.top - in.bottom;
        int available = parent.getWidth() - in.left - in.right;
        Component first = null;
        int others = 0;
        for (Component c : parent.getComponents())
        {
            if (!c.isVisible())
                continue;
            if (first == null)
                first = c;
            else
                others += c.getPreferredSize().width;
        }
        if (first == null)
            return;
        int x = in.left;
        int firstWidth = Math.max(0, available - others);
        first.setBounds(x, in.top, firstWidth, height);
        x += firstWidth;
        for (Component c : parent.getComponents())
        {
            if (c == first || !c.isVisible())
                continue;
            int w = c.getPreferredSize().width;
            c.setBounds(x, in.top, w, height);
            x += w;
        }
    }
}
