package CVS.pricing.binding;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

/**
 * Base class for titled settings sections.
 * Stacks rows vertically above a bottom glue.
 */
class SectionPanel extends TransparentPanel
{
    private Component bottomGlue;

    private SectionEventBridge l;

    /**
     * Creates new section panel with title.
     *
     * @param title the section title
     */
    public SectionPanel(String title)
    {
        TitledBorder b = BorderFactory.createTitledBorder(title);
        b.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        setBorder(b);

        // The glue always stays last. Each add method removes it, appends its rows and adds it
        // back, so rows stack at the top and spare height goes below.
        bottomGlue = Box.createVerticalGlue();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(bottomGlue);

        // One bridge serves as both sinks and the getters return the same instance, so subclasses
        // can remove exactly what they added.
        l = new SectionEventBridge(this);
    }

    @Override
    public void destroy()
    {
        if (canClose())
            return;

        // After this, getActionSink and getCheckSink return null, so subclasses must remove their
        // listeners before calling super.destroy.
        l = null;
        super.destroy();
    }

    /**
     * Adds a component with a label; right-aligns the component.
     *
     * @param label     the label text
     * @param component the component
     */
    public void addLabeledRow(String label, JComponent component)
    {
        AutoSizeLabel lb = new AutoSizeLabel(label);
        ComponentPanel p = new TransparentPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

        p.add(lb);
        p.add(Box.createHorizontalGlue());
        p.add(component);

        // Each row is 20 high and is followed by a 5 px strut.
        p.setHeight2(20);

        remove(bottomGlue);
        add(p);
        add(Box.createVerticalStrut(5));
        add(bottomGlue);
    }

    /**
     * Adds a component with specified alignment.
     *
     * @param component the component
     * @param alignment where to place the component (LEFT, CENTER, or RIGHT)
     */
    public void addAligned(JComponent component, Alignment alignment)
    {
        ComponentPanel p = new TransparentPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

        if (alignment == Alignment.LEFT)
        {
            p.add(component);
            p.add(Box.createHorizontalGlue());
        }
        else if (alignment == Alignment.RIGHT)
        {
            p.add(Box.createHorizontalGlue());
            p.add(component);
        }
        else
        {
            // CENTER
            p.add(Box.createHorizontalGlue());
            p.add(component);
            p.add(Box.createHorizontalGlue());
        }

        p.setHeight2(20);

        remove(bottomGlue);
        add(p);
        add(Box.createVerticalStrut(5));
        add(bottomGlue);
    }

    /**
     * Adds a visual separator.
     */
    public void addSeparator()
    {
        ToolsBarSeparator s = new ToolsBarSeparator(Orientation.HORIZONTAL);

        remove(bottomGlue);
        // The separator gets 9 px above it and 9 + 5 px below it, so the next row keeps the usual
        // 5 px gap.
        add(Box.createVerticalStrut(9));
        add(s);
        add(Box.createVerticalStrut(9));
        add(Box.createVerticalStrut(5));
        add(bottomGlue);
    }

    protected StringActionListener getActionSink()
    {
        return l;
    }

    protected CheckListener getCheckSink()
    {
        return l;
    }

    /**
     * These are no-op defaults. Sections override them to react to their own components.
     */
    protected void onAction(String sender)
    {
        // do nothing
    }

    protected void onCheck(String sender, boolean check)
    {
        // do nothing
    }
}
