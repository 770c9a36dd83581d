package CVS.G.f.a.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Panel used to enable the user to type the name of a completed filter.
 */
class FilterNamePanel extends ComponentPanel
{

    /** Textfield containing the name of the new filter. */
    private JTextField nameField;
    /** Label asking for the filter name. */
    private JLabel label;

    /**
     * Creates a new panel instance.
     */
    public FilterNamePanel()
    {
        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final FontMetrics metrics = FallbackFont.getMetrics(font);

        // height: font height + 5, at least 20 pixels
        int preferredHeight = Math.max(metrics.getHeight() + 5, 20);

        // width default to text. get text width (at least 150 pixels)
        final String labelText = Messages.getMessage("OrderEntry",
                "What do you want to call your filter?");

        // Field width follows the label text but is never under 150. For example, a 120-pixel
        // label gives 150 and a 200-pixel label gives 200.
        int desiredWidth = Math.max(metrics.stringWidth(labelText), 150);

        nameField = new JTextField();
        nameField.setFont(font);
        // Height is fixed at preferredHeight while max width is unbounded, so BoxLayout stretches
        // the field only sideways.
        nameField.setMinimumSize(new Dimension(desiredWidth, preferredHeight));
        nameField.setPreferredSize(new Dimension(desiredWidth, preferredHeight));
        nameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, preferredHeight));

        label = new JLabel();
        label.setFont(font);
        label.setText(labelText);
        label.setAlignmentX(CENTER_ALIGNMENT);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(20));
        add(label);
        add(Box.createVerticalStrut(10));
        add(nameField);

        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        // Panel is 200 wider than the field and tall enough for two rows plus spacing. For
        // example, a 150 width with 20 height gives 350x90.
        setPreferredSize(new Dimension(desiredWidth + 200,
                2 * preferredHeight + 50));
    }

    /**
     * Gets the filter name according to the entered text.
     *
     * @return The filter name or <code>null</code>, if the name is an empty
     * string.
     */
    public String getFilterName()
    {
        // Only exactly empty text maps to null. Whitespace-only text is returned unchanged.
        String whichName;

        // retrieve text from textfield
        if (((nameField.getText()).equals("")))
        {
            whichName = null;
        }
        else
        {
            whichName = nameField.getText();
        }
        return whichName;
    }

    /**
     * The text field keeps whatever was typed.
     */
    public void clear()
    {
        // nothing to reset
    }

}
