/*
 * Panel on a rounded background that lays out one row with GridBagLayout: a header label, a filler
 * with a gray border that takes the spare width, and a panel holding the content. Font and enabled
 * changes are passed to both the label and the content, and style refresh does nothing while the
 * style is locked.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.shapes2.Placement;
import CVS.ComponentsV2.shapes2.ShapeFactory;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.border.MatteBorder;

public class LabeledComponent extends TransparentPanel
{
    private final HeaderLabel label;
    private final JComponent content;


    public LabeledComponent(String title, JComponent content)
    {
        // The UI is set before children are added, so the rounded background paints behind them.
        setUI(new RoundedBackgroundUI());
        this.label=new HeaderLabel(title);
        this.content=content;
        layoutComponents();
        // Called after the label and content exist, so the override below forwards the font to
        // both.
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    @Override
    public void refreshStyle()
    {
        if(isStyleLocked())
        {
            return;
        }
        super.refreshStyle();
    }

    /**
     * Empty, so a look-and-feel change keeps the RoundedBackgroundUI set in the constructor.
     */
    @Override
    public void updateUI(){}

    /**
     * c1 is reused for each add; GridBagLayout keeps a copy of the constraints on each add, so
     * later changes to c1 do not affect components already added.
     */
    private void layoutComponents()
    {
        final TransparentPanel filler=new TransparentPanel();
        setLayout(new GridBagLayout());
        final TransparentPanel panel=new TransparentPanel();
        panel.setLayout(new GridBagLayout());
        final GridBagConstraints c0=new GridBagConstraints();
        panel.add(this.content,c0);
        final GridBagConstraints c1=new GridBagConstraints();
        // The label fills vertically and keeps its preferred width.
        c1.fill=GridBagConstraints.VERTICAL;
        c1.weighty=1.0;
        add(this.label,c1);
        c1.insets.left=0;
        c1.fill=GridBagConstraints.BOTH;
        // Only the filler has weightx 1, so all spare width goes to it and the content panel stays
        // pinned to the right.
        c1.weightx=1.0;
        add(filler,c1);
        // weightx is reset so the content panel takes no spare width.
        c1.weightx=0.0;
        c1.weighty=1.0;
        c1.fill=GridBagConstraints.VERTICAL;
        add(panel,c1);
        panel.setBorder(ShapeFactory.createHandle(Placement.BOTTOM_TOP_RIGHT,3,3));
        // The border has no right side, so the filler's outline runs straight into the content
        // panel's handle border.
        filler.setBorder(new MatteBorder(1,1,1,0,ThemeColors.BORDER_GRAY));
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // The label field is still null while superclass construction runs, so forwarding is
        // skipped then.
        if(null==this.label)
        {
            return;
        }
        setContentFont(font);
        setLabelFont(font);
    }

    @Override
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        // Same guard as setFont, for calls made during superclass construction.
        if(null==this.label)
        {
            return;
        }
        this.label.setEnabled(b);
        this.content.setEnabled(b);
    }

    /**
     * Sets preferred, minimum, maximum and current size together so the label keeps the given
     * size.
     */
    public void setLabelSize(Dimension dimension)
    {
        this.label.setPreferredSize(dimension);
        this.label.setMinimumSize(dimension);
        this.label.setMaximumSize(dimension);
        this.label.setSize(dimension);
    }

    public void setLabelMinimumSize(Dimension dimension)
    {
        this.label.setMinimumSize(dimension);
    }

    /**
     * Returns the bare text width, without the 50 pixels the label adds to its preferred width.
     */
    public int getLabelWidth()
    {
        return this.label.getTextWidth();
    }

    public JComponent getContent()
    {
        return this.content;
    }

    public void setLabelFont(Font font)
    {
        this.label.setFont(font);
    }

    public void setContentFont(Font font)
    {
        this.content.setFont(font);
    }
}
