/*
 * Edits the basic option chain theme through a panel of color rows with a live table preview. Each
 * row is bound by name to one theme property. When a property changes, onPropertyChanged lets
 * OptionsBasicTheme re-derive the colors that depend on the four background keys, then repaints
 * the preview. createContentPanel places the odd and even row groups side by side, the highlight
 * and strike groups below them, and the preview at the bottom.
 */
package CVS.options.chain;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class OptionsBasicThemeEditor extends ThemePanel
{
    public OptionsBasicThemeEditor(final ModuleConfig theme)
    {
        super(theme);
    }

    @Override
    public String getThemeKey()
    {
        return "Options Basic";
    }

    @Override
    protected void onPropertyChanged(final Property prop)
    {
        // The config must be an OptionsBasicTheme, or this cast throws.
        final OptionsBasicTheme base = (OptionsBasicTheme) getConfig();
       
        // The names differ, so at most one of these checks matches. Any other property only leads
        // to a repaint.
        if (prop.getName().equals("Odd Background Color"))
        {
            base.setOddColors((Color)prop.getValue());
        }
        
        if (prop.getName().equals("Even Background Color"))
        {
            base.setEvenColors((Color)prop.getValue());
        }
        
        if (prop.getName().equals("Highlight Background"))
        {
            base.setHighlightColors((Color)prop.getValue());
        }
        
        if (prop.getName().equals("Strikes Background Color"))
        {
            base.setStrikeColors((Color)prop.getValue());
        }
        
        // The theme selector is cast to OptionChainPanel, and null is only checked after the cast.
        OptionChainPanel sampleTable = (OptionChainPanel)getThemeSelector();
        if (sampleTable != null)
        {
            sampleTable.repaintPreview();
        }
        
    }

    @Override
    protected JPanel createContentPanel()
    {
        final JPanel result = new JPanel();
        // One plain default font is used for every group title and for measuring the preview size.
        Font titleFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(titleFont);
        String s;
        final JPanel odd = new JPanel();        
        
        // The titledBorder field is overwritten for each group, but each panel keeps the border
        // object it was given.
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices Odd Rows Colors"));
        titledBorder.setTitleFont(titleFont);
        odd.setBorder(titledBorder);
        odd.setLayout(new BoxLayout(odd, BoxLayout.Y_AXIS));
        s = Messages.getMessage("Properties", "Background");
        odd.add(createRow(s, "Odd Background Color"));
        s = Messages.getMessage("Properties", "Foreground");
        odd.add(createRow(s, "Odd Foreground Color"));
        s = Messages.getMessage("Properties", "NC negative");
        odd.add(createRow(s, "Odd NC Negative Color"));
        s = Messages.getMessage("Properties", "NC positive");
        odd.add(createRow(s, "Odd NC Positive Color"));

        final JPanel even = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices Even Rows Colors"));
        titledBorder.setTitleFont(titleFont);
        even.setBorder(titledBorder);
        even.setLayout(new BoxLayout(even, BoxLayout.Y_AXIS));
        s = Messages.getMessage("Properties", "Background");
        even.add(createRow(s, "Even Background Color"));
        s = Messages.getMessage("Properties", "Foreground");
        even.add(createRow(s, "Even Foreground Color"));
        s = Messages.getMessage("Properties", "NC negative");
        even.add(createRow(s, "Even NC Negative Color"));
        s = Messages.getMessage("Properties", "NC positive");
        even.add(createRow(s, "Even NC Positive Color"));

        final JPanel highlight = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Highlight Colors"));
        titledBorder.setTitleFont(titleFont);
        highlight.setBorder(titledBorder);
        highlight.setLayout(new BoxLayout(highlight, BoxLayout.Y_AXIS));
        s = Messages.getMessage("Properties", "Background");
        highlight.add(createRow(s, "Highlight Background"));
        s = Messages.getMessage("Properties", "Foreground");
        highlight.add(createRow(s, "Highlight Foreground"));

        final JPanel strikes = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Strikes Colors"));
        titledBorder.setTitleFont(titleFont);
        strikes.setBorder(titledBorder);
        strikes.setLayout(new BoxLayout(strikes, BoxLayout.Y_AXIS));
        s = Messages.getMessage("Properties", "Background");
        strikes.add(createRow(s, "Strikes Background Color"));
        s = Messages.getMessage("Properties", "Foreground");
        strikes.add(createRow(s, "Strikes Foreground Color"));
        
        final ComponentPanel preview = new ComponentPanel();
        preview.setLayout(new BoxLayout(preview, BoxLayout.Y_AXIS));
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
        titledBorder.setTitleFont(titleFont);
        preview.setBorder(titledBorder);

        LayeredPreviewPanel tablePreview = getThemeSelector();
        // The preview size follows the font metrics. Example: if "Net Change" measures 60 px and
        // the line height is 15 px, the width is 60 * 7 + 10 + 90 = 520 and the height is 15 * 9 +
        // 18 = 153.
        tablePreview.setWidth2(fm
                .stringWidth("Net Change") * 7 + 10 + 90);
        tablePreview.setHeight2(fm.getHeight() * 9 + 18);
        preview.add(tablePreview);

        ComponentPanel oddEven = new ComponentPanel();
        oddEven.setLayout(new GridLayout(1, 2, 5, 5));
        oddEven.add(odd);
        oddEven.add(even);
        ComponentPanel highlightGrayOut = new ComponentPanel();
        highlightGrayOut.setLayout(new GridLayout(1, 2, 5, 5));
        highlightGrayOut.add(highlight);
        highlightGrayOut.add(strikes);

        ComponentPanel topGroup = new ComponentPanel();
        topGroup.setLayout(new BoxLayout(topGroup, BoxLayout.Y_AXIS));
        topGroup.add(oddEven);
        topGroup.add(highlightGrayOut);
        
        // The top group is matched to the preview's preferred width, so this must run after the
        // preview has been filled.
        topGroup.setWidth2(preview.getPreferredSize().width);
        result.setLayout(new BorderLayout());
        result.add(topGroup, BorderLayout.NORTH);
        result.add(preview, BorderLayout.SOUTH);

        return result;
    }
    
    /**
     * This field is only used as scratch space while createContentPanel builds the group borders.
     */
    private TitledBorder titledBorder;
}
