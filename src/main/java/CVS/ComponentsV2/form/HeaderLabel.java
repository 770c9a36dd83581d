/*
 * Opaque gray-on-white label painted through RoundedLabelUI, with placement BOTTOM_TOP_LEFT unless
 * another is given.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.shapes2.Placement;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;

public class HeaderLabel extends JLabel
{
    private static final Color TEXT_COLOR=new Color(118,118,118);



    public HeaderLabel(String text)
    {
        this(text, Placement.BOTTOM_TOP_LEFT);
    }

    public HeaderLabel(String text, Placement placement)
    {
        super(text);
        setUI(new RoundedLabelUI(placement));
        setForeground(TEXT_COLOR);
        setBackground(Color.WHITE);
        setOpaque(true);
        // Preferred width is the text width plus 50 pixels; the preferred height is 0, so the
        // height comes from the layout.
        final int width=getFontMetrics(getFont()).stringWidth(getText())+50;
        setPreferredSize(new Dimension(width,0));
    }

    public int getTextWidth()
    {
        return getFontMetrics(getFont()).stringWidth(getText());
    }


    /**
     * Empty, so a look-and-feel change keeps the RoundedLabelUI installed in the constructor.
     */
    @Override
    public void updateUI(){}

}
