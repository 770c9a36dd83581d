/*
 * Draws each list row as a bold name label followed by a plain " - exchange name" label, with glue
 * on the right holding both to the left. The constructor builds both labels before it calls
 * setFont; the overridden setFont derives the bold font and then sizes the row from the font size.
 * The one panel is reused for every row, and only its text and colours change per call.
 */
package CVS.contract;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.SwingUtils2;

class ExchangeItemRenderer extends ComponentPanel implements ListCellRenderer
{
    private AutoSizeLabel codeLabel;
    private AutoSizeLabel descLabel;
	final AssetClassSuggestions owner;

    public ExchangeItemRenderer(AssetClassSuggestions owner)
    {
		this.owner = Objects.requireNonNull(owner);
        codeLabel = new AutoSizeLabel("");
        descLabel = new AutoSizeLabel("");

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        add(codeLabel);
    	add(descLabel);
        add(Box.createHorizontalGlue());
        
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // Every list value must be a SymbolOption; any other element type throws
        // ClassCastException here.
        SymbolOption pi = (SymbolOption)value;
        this.codeLabel.setText(pi.getName());
        this.descLabel.setText(" - " + pi.getExchangeName());

        // Colours are taken from the JList, so selected and unselected rows match the list's own
        // look.
        if (isSelected)
        {
            this.codeLabel.setForeground(list.getSelectionForeground());
            this.descLabel.setForeground(list.getSelectionForeground());
            this.setBackground(list.getSelectionBackground());
        }
        else
        {
            this.codeLabel.setForeground(list.getForeground());
            this.descLabel.setForeground(list.getForeground());
            this.setBackground(list.getBackground());
        }
        return this;
    }

    @Override
    public void setFont(Font font)
    {
        // Returns early while codeLabel is still unset, which holds for any call made before the
        // constructor assigns it; a null font is ignored.
        if (font == null || this.codeLabel == null) return;

        this.codeLabel.setFont(FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD));
        this.descLabel.setFont(font);

        updateSizes(font);
    }

    private void updateSizes(Font defFont)
    {
        // Row height and name-column width come from the font size through linearScale, using the
        // pairs 18/40 and 60/180; the int casts drop any fraction.
        double rowHeight = SwingUtils2.linearScale(18, 40, defFont.getSize());
        double codeWidth = SwingUtils2.linearScale(60, 180, defFont.getSize());
        // Only the name label's width is set from the scale; its heights reuse the panel's current
        // minimum and preferred heights.
        this.codeLabel.setMinimumSize(new Dimension((int)codeWidth, getMinimumSize().height));
        this.codeLabel.setPreferredSize(new Dimension((int)codeWidth, getPreferredSize().height));
        // The panel's preferred height is forced to the scaled row height, and the width comes
        // from super.getPreferredSize.
        setPreferredSize(new Dimension(super.getPreferredSize().width, (int)rowHeight));
    }
}
