/*
 * Lays out two child components side by side or stacked, with a fixed gap of t pixels between
 * them, and splits the remaining space so that second's size divided by first's size stays close
 * to the stored ratio. The panel has a null layout, so updateLayout places the children itself; it
 * runs on first paint and on right click. A ComponentResizeListener is attached at construction
 * and detached in destroy. Each placement pins a child's minimum, maximum and preferred sizes to
 * its slot.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Thin division panel which maintains proportions between children, so as no moving divider exists, and moving children.
 */
class ProportionalSplitPanel extends ComponentPanel
{
    private Orientation orientation;
    private JComponent first;
    private JComponent second;
    private int t;
    /**
     * The constructor replaces NaN, zero and negative values with 1.0, so this is always positive
     * and the divisor 1 + ratio is always above 1.
     */
    private double ratio; // second / first
    private ComponentResizeListener l;

    /**
     * Creates a thin division panel.
     *
     * @param orientation the orientation of the panel
     * @param first       the first component
     * @param second      the second component
     * @param t           thickness in pixels
     * @param ratio       the ratio of sizes of the components
     */
    public ProportionalSplitPanel(Orientation orientation,
                                  JComponent first, JComponent second,
                                  int t, double ratio)
    {
        this.orientation = orientation;
        this.first = first;
        this.second = second;

        this.t = t;

        if (Double.isNaN(ratio) || Double.compare(ratio, 0.0d) <= 0)
            ratio = 1.0d;

        this.ratio = ratio;

        // Children start at zero size and get real bounds only once updateLayout sees a panel with
        // a non-zero size.
        placeComponent(first, 0, 0, 0, 0);
        placeComponent(second, 0, 0, 0, 0);

        setLayout(null);

        add(first);
        add(second);

        l = new ComponentResizeListener(this);
        addComponentListener(l);
    }

    @Override
    public void destroy()
    {
        if (canClose())
            return;

        removeComponentListener(l);
        super.destroy();
    }

    @Override
    protected void onFirstPaint()
    {
        updateLayout();
    }

    @Override
    protected void onRightClick()
    {
        updateLayout();
    }

    final void updateLayout()
    {
        int comW = getWidth();
        int comH = getHeight();

        // A panel with zero width or height has not been sized yet, so the children keep their
        // current bounds.
        if (comH == 0 || comW == 0)
            return;

        Insets ins = getInsets();
        comW -= ins.left + ins.right;
        comH -= ins.top + ins.bottom;

        if (orientation == Orientation.HORIZONTAL)
        {
            // The space left after the gap is split as first = (extent - t) / (1 + ratio),
            // rounded, and second takes the remainder, so the two parts plus the gap fill the
            // extent exactly. For example, width 210, t 10 and ratio 3 give first 50 and second
            // 150.
            int firstW = (int)Math.round((comW - t) / (1.0d + ratio));
            int secondW = comW - firstW - t;

            // Children are moved only when a size differs, so repeated calls at an unchanged size
            // skip the revalidate and repaint.
            if (first.getWidth() != firstW || second.getWidth() != secondW
                || first.getHeight() != comH || second.getHeight() != comH)
            {
                placeComponent(first,
                               ins.left, ins.top,
                               firstW, comH);

                placeComponent(second,
                               ins.left + firstW + t, ins.top,
                               secondW, comH);

                revalidate();
                repaint();
            }
        }
        else
        {
            int firstH = (int)Math.round((comH - t) / (1.0d + ratio));
            int secondH = comH - firstH - t;

            if (first.getHeight() != firstH || second.getHeight() != secondH
                || first.getWidth() != comW || second.getWidth() != comW)
            {
                placeComponent(first,
                               ins.left, ins.top,
                               comW, firstH);

                placeComponent(second,
                               ins.left, ins.top + firstH + t,
                               comW, secondH);

                revalidate();
                repaint();
            }
        }
    }

    private void placeComponent(JComponent c,
                                int x, int y, int w, int h)
    {
        Dimension dim = new Dimension(w, h);
        c.setMinimumSize(dim);
        c.setMaximumSize(dim);
        c.setPreferredSize(dim);
        c.setSize(dim);

        c.setBounds(x, y, w, h);

        c.doLayout();
        c.repaint();
    }
}
